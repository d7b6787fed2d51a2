/*
 * Shows the first comment of one realty item inside a fragment. onCreate reads the item id from
 * the arguments and asks the API client for that item's comments. onCreateView inflates the layout
 * and keeps its views in fields. The callback built by createCallback writes into those same view
 * fields, filling them with the first comment or hiding them when there is none. The more button
 * opens the full comment list activity for the same id.
 */
package com.talsarix.meixin.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActRealtyCommentList;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.CommentsResponseHandler;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.RealtyComment;
import com.talsarix.meixin.agent.util.ToastHelper;

/**
 * 楼盘评论项
 */
public class CommentFragment extends BaseFragment {

    /**
     * Id of the realty item whose comments are loaded. It stays 0 when no arguments were given,
     * and the more button passes it on either way.
     */
    private int targetId;

    private RelativeLayout commentLayout;
    private TextView nameText;
    private TextView sayText;
    private ImageView avatarImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments no request is sent, so the comment views keep their layout
            // defaults.
            targetId = getArguments().getInt("id");

            // load data
            apiClient.getRealtyComments(getActivity(), createParams(), targetId, createCallback());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        commentLayout = (RelativeLayout) view.findViewById(R.id.cmt_layout);
        avatarImage = (ImageView) view.findViewById(R.id.avatar);
        sayText = (TextView) view.findViewById(R.id.say);
        nameText = (TextView) view.findViewById(R.id.name);

        view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the id under the same "id" key that onCreate reads, so the list activity
                // opens for the item this fragment shows.
                startActivity(new Intent(getActivity(), ActRealtyCommentList.class)
                        .putExtra("id", targetId));
            }
        });
        return view;
    }

    private CommentsResponseHandler createCallback() {
        return new CommentsResponseHandler() {

            @Override
            public void handleComments(Container<RealtyComment> comments) {
                // Only the first comment is displayed; a null or empty result takes the else
                // branch.
                if (comments != null && comments.size() > 0) {
                    commentLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(comments.get(0).getCreatorAvatar(), avatarImage);
                    nameText.setText(comments.get(0).getCreatorName());
                    sayText.setText(comments.get(0).getContent());
                } else {
                    avatarImage.setVisibility(View.GONE);
                    // INVISIBLE keeps the comment area's space in the layout, while GONE removes
                    // the avatar entirely.
                    commentLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void handleError(ApiException e) {
                // Only the exception's code is passed to the toast helper.
                ToastHelper.showToast(getActivity(), e.getCode());
            }
        };
    }
}

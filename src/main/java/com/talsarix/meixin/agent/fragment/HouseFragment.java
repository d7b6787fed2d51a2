/*
 * Shows one project, whose id comes from a resource, and lets the user like it. onCreate asks for
 * the project before any view exists. The answer fills the views in rootView, hands the agents and
 * the project id to a seller child fragment and the id to a comment child fragment, then asks
 * whether the user likes the project. Like answers go through createLikeCallback, which keeps
 * likeButton and likeCount in step with the server. api, createParams and userId come from
 * TokenFragment.
 */
package com.talsarix.meixin.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActHouseGalleryList;
import com.talsarix.meixin.agent.entity.Project;
import com.talsarix.meixin.agent.entity.ProjectPs;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.ProjectResponseHandler;
import com.talsarix.meixin.agent.response.SetResponseHandler;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.util.UrlBuilder;

/**
 * 房产页：一个楼盘项目（海报、名称、价格、户型价格、配套、点赞），它的经纪人和评论，以及“我的相册”入口。
 */
public class HouseFragment extends TokenFragment {
	/**
	 * Inflated once and reused, so a recreated view keeps the project already shown in it.
	 */
	private View rootView;
	private ToggleButton likeButton;
	private TextView likeCountText;

	private Project project;
	/**
	 * Starts from the project answer, then moves by one for each change a like answer confirms.
	 */
	private int likeCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The answer may come before or after onCreateView; the handler drops it while no view
		// exists.
		onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_house, container, false);
		}
		likeButton = (ToggleButton) rootView.findViewById(R.id.like_btn);
		likeCountText = (TextView) rootView.findViewById(R.id.like_count);
		// A ToggleButton flips its own state before its click listener runs, so the listener flips
		// it back and only onSet changes it. Before the project has loaded, a tap sends nothing.
		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button shows the server's answer, not the tap itself.
				likeButton.setChecked(!likeButton.isChecked());
				if (project != null) {
					api.putRealtyLike(createParams(), project.getId(), createLikeCallback(true));
				}
			}
		});
		rootView.findViewById(R.id.gallery_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ActHouseGalleryList.class));
			}
		});
		return rootView;
	}

	@Override
	public void onRefresh() {
		api.getProject(createParams(), getResources().getInteger(R.integer.house_project_id), createProjectCallback());
	}

	private ProjectResponseHandler createProjectCallback() {
		return new ProjectResponseHandler() {
			@Override
			public void handleProject(Project realty) {
				// An answer that arrives after the fragment is detached, or before its view
				// exists, is dropped, and project stays as it was.
				if (!isAdded() || rootView == null) {
					return;
				}
				project = realty;
				ImageLoader.getInstance().displayImage(UrlBuilder.getPhotoUrl(realty.getPoster()),
						(ImageView) rootView.findViewById(R.id.poster));
				((TextView) rootView.findViewById(R.id.project_name)).setText(realty.getName());
				((TextView) rootView.findViewById(R.id.price)).setText(realty.getUnitPrice() + realty.getUnit());
				StringBuilder plans = new StringBuilder();
				if (realty.getPs() != null) {
					for (ProjectPs ps : realty.getPs()) {
						// One line per plan: psK, a space, then psUp and psU run together; trim
						// drops the last newline.
						plans.append(ps.getPsK()).append(" ").append(ps.getPsUp()).append(ps.getPsU()).append("\n");
					}
				}
				((TextView) rootView.findViewById(R.id.plans)).setText(plans.toString().trim());
				((TextView) rootView.findViewById(R.id.facilities)).setText(realty.getFacilities());
				likeCount = realty.getLikeCount();
				likeCountText.setText(String.valueOf(likeCount));

				Bundle sellerArgs = new Bundle();
				sellerArgs.putSerializable("sellers", realty.getAgents());
				sellerArgs.putInt("id", realty.getId());
				HouseSellerFragment sellerFragment = new HouseSellerFragment();
				sellerFragment.setArguments(sellerArgs);
				Bundle commentArgs = new Bundle();
				commentArgs.putInt("id", realty.getId());
				CommentFragment commentFragment = new CommentFragment();
				commentFragment.setArguments(commentArgs);
				// commitAllowingStateLoss lets the child fragments go in even when the answer
				// arrives after the activity saved its state, where commit would throw.
				getChildFragmentManager().beginTransaction()
						.replace(R.id.sellers_layout, sellerFragment)
						.replace(R.id.comment_layout, commentFragment)
						.commitAllowingStateLoss();

				// Whether this user likes the project is asked only for a signed-in user.
				if (userId != 0) {
					api.getRealtyLike(getActivity(), createParams(), realty.getId(), createLikeCallback(false));
				}
			}

			@Override
			public void handleError(ApiException exc) {
				ToastHelper.showToast(getActivity(), exc.getCode());
			}
		};
	}

	/**
	 * "set" is "1" while the user likes the project. After a change the count moves by one.
	 */
	private SetResponseHandler createLikeCallback(final boolean changed) {
		return new SetResponseHandler() {
			@Override
			public void onSet(String set) {
				boolean like = "1".equals(set);
				// Only a change answer moves the count, and only when the server's state differs
				// from the button's, which still holds the state from before the tap. Count 5,
				// button off, answer "1": count 6, button on.
				if (changed && like != likeButton.isChecked()) {
					likeCount += like ? 1 : -1;
					likeCountText.setText(String.valueOf(likeCount));
				}
				likeButton.setChecked(like);
			}

			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(getActivity(), e.getCode());
			}
		};
	}
}

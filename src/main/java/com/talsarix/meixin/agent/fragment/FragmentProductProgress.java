/*
 * Shows one product's progress as a single list in which each stage row is followed by that
 * stage's progress entries. onCreate reads the product id from the arguments, onCreateView builds
 * the list, empty view and adapter, and onActivityCreated calls loadData, which requests the
 * stages for that id. The stage callback flattens the reply and either hands it to the adapter or
 * shows the empty view, while the loading indicator follows the request's start and finish.
 * Tapping a progress row opens its detail with its id and attachment; stage rows do nothing.
 */
package com.talsarix.meixin.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.ProgressAdapter;
import com.talsarix.meixin.agent.activity.ActProductProgressDetail;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.StagesResponseHandler;
import com.talsarix.meixin.agent.entity.Progresses;
import com.talsarix.meixin.agent.entity.Stage;
import com.talsarix.meixin.agent.entity.BaseEntity2;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.util.ToastHelper;

/**
 * Depends on apiClient and createParams, which are not declared here and so come from
 * BaseFragment.
 */
public class FragmentProductProgress extends BaseFragment {
    private int productId;
    private View progressView;
    private View emptyView;
    private ListView listView;
    private ProgressAdapter progressAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an "id" argument productId stays 0, and loadData then sends no request.
        setHasOptionsMenu(false);
        // Without an "id" argument productId stays 0, and loadData then sends no request.
        if (getArguments() != null) {
            /*商品id*/
            productId = getArguments().getInt("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_progress_list, container, false);
        progressView = rootView.findViewById(R.id.progress);
        emptyView = rootView.findViewById(R.id.empty_view);
        TextView emptyTip = (TextView) emptyView.findViewById(R.id.empty_tip);
        // Sets the message the empty view shows when no progress exists.
        emptyTip.setText("暂无进展");
        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row is a BaseEntity2, but only Progresses rows open a detail screen.
                BaseEntity2 item = (BaseEntity2) parent.getItemAtPosition(position);
                if (item instanceof Progresses) {
                    Progresses progress = (Progresses) item;
                    startActivity(new Intent(getActivity(), ActProductProgressDetail.class).putExtra("pid", progress.getId()).putExtra("attachment", progress.getAttachment()));
                }

            }
        });
        progressAdapter = new ProgressAdapter(getActivity());
        listView.setAdapter(progressAdapter);
        // Detaches the root from any parent before returning it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only while attached to an activity.
        if (getActivity() != null) {
            loadData();
        }
    }

    @Override
    public void loadData() {
        if (productId != 0) {
            apiClient.loadStages(createParams(), productId, createProgressCallback());
        }
    }

    private StagesResponseHandler createProgressCallback() {
        return new StagesResponseHandler() {
            @Override
            public void onFinish() {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void handleStages(Container<Stage> items) {
                // A null or empty reply shows the empty view instead of the list.
                if (items != null && items.size() > 0) {
                    // Flatten each stage followed by its progress entries into one list
                    Container<BaseEntity2> progressList = new Container<>();
                    for (Stage stage : items) {
                        Container<Progresses> sub = stage.getProgresses();
                        // Clearing the stage's own progresses leaves the stage row without
                        // children, since each child becomes its own row. Stages A with entries a1
                        // and a2, and B with none, give the rows A, a1, a2, B.
                        stage.setProgresses(null);
                        progressList.add(stage);
                        if (sub != null && sub.size() > 0) {
                            for (Progresses progress : sub) {
                                progressList.add(progress);
                            }
                        }
                    }
                    showProgressItems(progressList);
                } else {
                    showProgressItems(null);
                }
            }

            @Override
            public void handleError(ApiException e) {
                ToastHelper.showToast(getActivity(), e.getCode());
            }
        };
    }

    private void showProgressItems(Container<BaseEntity2> entities) {
        // An empty result only sets the empty view and leaves the adapter's items unchanged; a
        // non-empty one replaces them.
        if (entities == null || entities != null && entities.size() == 0) {
            listView.setEmptyView(emptyView);
        } else {
            progressAdapter.setItems(entities);
        }
    }
}

/*
 * Loads address-grouped message entries for a group or a friend from the local message store on a
 * background task and shows them in a list. The repository and ids are set up in onCreate and the
 * adapter in onActivityCreated. Every onResume starts a new load task whose non-null result is set
 * on the adapter on the main thread.
 */
package com.talsarix.meixin.agent.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.PictureGroupAdapter;
import com.talsarix.meixin.agent.database.MessageDao;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.entity.Container;

import java.util.List;

public class PictureListFragment extends BaseFragment {
    private ListView listView;
    private PictureGroupAdapter adapter;
    private MessageDao repo;
    private int groupId;
    private int friendId;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        repo = new MessageDao(database, userRole);

        // Without arguments both ids stay 0 and the friend branch runs with id 0.
        if (getArguments() != null) {
            groupId = getArguments().getInt("group_id");
            friendId = getArguments().getInt("friend_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_picture_list, container, false);
        listView = (ListView) v.findViewById(R.id.list_view);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            adapter = new PictureGroupAdapter(activity);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LoadPicturesTask task = new LoadPicturesTask();
        // A fresh task each resume, because an AsyncTask instance cannot be executed twice.
        task.execute();

    }

    private class LoadPicturesTask extends AsyncTask<Void, Void, List<Container<Message2>>> {
        private List<Container<Message2>> items = null;

        protected List<Container<Message2>> loadItems(Void... params) {
            if (groupId != 0) {
                // The flag true marks the id as a group id; with no group id the friend id is
                // passed with false.
                items = repo.listAddressGroups(groupId, true);
            } else {
                items = repo.listAddressGroups(friendId, false);
            }
            return items;
        }

        protected void showItems(List<Container<Message2>> list) {
            // A null result leaves the current rows in place; otherwise they are replaced and
            // redrawn.
            if (list != null) {
                adapter.setGroups(list);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected List<Container<Message2>> doInBackground(Void... params) {
            // Query runs on the background thread.
            return loadItems(params);
        }

        @Override
        protected void onPostExecute(List<Container<Message2>> messages) {
            showItems(messages);
        }
    }

}

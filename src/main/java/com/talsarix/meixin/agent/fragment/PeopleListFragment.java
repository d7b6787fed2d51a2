/*
 * Shows message entries grouped by sender for a group or a friend, read from the local message
 * store on a background task. onCreate builds the message repository and two extra repositories
 * and reads the ids from the arguments. onActivityCreated attaches the adapter. Every onResume
 * runs a fresh load whose non-null result is handed to the adapter on the main thread. Unlike the
 * friend list, rows have no click handling.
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
import com.talsarix.meixin.agent.adapter.PersonPictureAdapter;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.GroupMemberDao;
import com.talsarix.meixin.agent.database.MessageDao;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.entity.Container;

import java.util.List;

public class PeopleListFragment extends BaseFragment {
    private ListView listView;
    private PersonPictureAdapter adapter;
    private MessageDao repo;
    /**
     * Passed to the query only when a group id is set.
     */
    private GroupMemberDao tagRepo;
    /**
     * Passed to the query only when no group id is set.
     */
    private FriendDao categoryRepo;
    private int groupId;
    private int friendId;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        repo = new MessageDao(database, userRole);
        tagRepo = new GroupMemberDao(database);
        categoryRepo = new FriendDao(database);

        // Missing arguments leave both ids at 0, which selects the friend branch with id 0.
        if (getArguments() != null) {
            groupId = getArguments().getInt("group_id");
            friendId = getArguments().getInt("friend_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_picture_people_list, container, false);
        listView = (ListView) v.findViewById(R.id.list_view);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            adapter = new PersonPictureAdapter(activity);
            listView.setAdapter(adapter);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        LoadPeopleTask task = new LoadPeopleTask();
        // A new task on every resume, since an AsyncTask runs once; the rows are reloaded each
        // time the fragment returns.
        task.execute();
    }

    private class LoadPeopleTask extends AsyncTask<Void, Void, List<Container<Message2>>> {
        private List<Container<Message2>> items = null;

        /**
         * A nonzero group id wins: group 5 with friend 9 queries 5 with tagRepo, while group 0
         * queries friend 9 with categoryRepo.
         */
        protected List<Container<Message2>> loadItems(Void... params) {
            // Exactly one repo is passed and the other is null, matching which id is queried.
            // The preferences are passed in both cases.
            if (groupId != 0) {
                items = repo.listSenderGroups(groupId, tagRepo, null, preferences);
            } else {
                items = repo.listSenderGroups(friendId, null, categoryRepo, preferences);
            }
            return items;
        }

        protected void showItems(List<Container<Message2>> list) {
            // A null result keeps the rows already shown.
            if (list != null) {
                adapter.setGroups(list);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected List<Container<Message2>> doInBackground(Void... params) {
            // The database query runs here, off the main thread.
            return loadItems(params);
        }

        @Override
        protected void onPostExecute(List<Container<Message2>> messages) {
            // Back on the main thread, where the adapter may be updated.
            showItems(messages);
        }
    }

}

/*
 * Loads date-grouped image entries for either a group or a friend from the local message store on
 * a background task, and shows them in a list. Rows open a friend profile only when the row item
 * is a User. The ids are read from the arguments in onCreate and the adapter is created in
 * onActivityCreated. Each onResume starts a new load whose result is pushed into that adapter on
 * the main thread. A nonzero group id takes precedence; otherwise the friend id is queried.
 */
package com.talsarix.meixin.agent.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActFriendProfile;
import com.talsarix.meixin.agent.adapter.DatePictureAdapter;
import com.talsarix.meixin.agent.database.MessageDao;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.User;

import java.text.ParseException;
import java.util.List;

public class FriendListFragment extends BaseFragment {
    private ListView listView;
    private DatePictureAdapter adapter;
    private MessageDao repo;
    private int groupId;
    private int friendId;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Uses the inherited database and userRole, read after super.onCreate has run.
        repo = new MessageDao(database, userRole);

        // Without arguments both ids stay 0, so the load takes the friend branch with id 0.
        if (getArguments() != null) {
            groupId = getArguments().getInt("group_id");
            friendId = getArguments().getInt("friend_id");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new task is needed each time because an AsyncTask instance can execute only once; the
        // list is reloaded whenever the fragment resumes.
        LoadFriendsTask task = new LoadFriendsTask();
        task.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_picture_list, container, false);
        listView = (ListView) v.findViewById(R.id.list_view);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a row that is a User opens a profile; other rows are ignored.
                Object item = adapterView.getItemAtPosition(i);
                if (!(item instanceof User)) {
                    return;
                }
                User friend = (User) item;

                Intent profileIntent = new Intent(getActivity(), ActFriendProfile.class);
                profileIntent.putExtra("id", friend.getUserId());
                startActivity(profileIntent);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // onResume comes after onActivityCreated in the lifecycle, so the adapter exists by
            // the time a load result reaches showItems.
            adapter = new DatePictureAdapter(activity);
            listView.setAdapter(adapter);
        }
    }

    private class LoadFriendsTask extends AsyncTask<Void, Void, List<Container<Message2>>> {
        private List<Container<Message2>> items = null;

        protected List<Container<Message2>> loadItems(Void... params) {
            // A ParseException is only printed; items then stays null, showItems skips the update
            // and the previous rows remain.
            try {
                // A group id of 0 means no group: arguments with group_id 0 and friend_id 42 query
                // id 42 with the flag false.
                if (groupId != 0) {
                    items = repo.listImageGroupsByDate(groupId, true);
                } else {
                    items = repo.listImageGroupsByDate(friendId, false);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return items;
        }

        protected void showItems(List<Container<Message2>> list) {
            // A null result leaves the adapter untouched; otherwise the groups are set and the
            // list is redrawn.
            if (list != null) {
                adapter.setGroups(list);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected List<Container<Message2>> doInBackground(Void... params) {
            // Runs off the main thread, so only the database read happens here.
            return loadItems(params);
        }

        @Override
        protected void onPostExecute(List<Container<Message2>> messages) {
            // Runs on the main thread with the value doInBackground returned.
            showItems(messages);
        }
    }

}

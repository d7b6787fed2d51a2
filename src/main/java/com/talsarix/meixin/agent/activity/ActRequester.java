/*
 * Lists incoming friend requests and lets the user accept, answer or delete them. Each onResume
 * starts LoadContactsTask, which reads the stored requests from NewFriendDao off the main thread
 * and shows them in reverse order. Only when none are stored does it ask the server, and
 * createLoadCallback saves that answer for later loads. The adapter's confirm action goes to
 * clickListener, which either accepts a request or sends a friend request. Taps open a profile
 * screen, and long presses run DeleteContactTask, which reloads the list after a successful
 * delete.
 */
package com.talsarix.meixin.agent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.RequesterAdapter;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.NewFriendDao;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.response.UsersResponseHandler;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;

public class ActRequester extends BaseActivity {

    private ListView listView;
    private RequesterAdapter adapter;
    private FriendDao contactDao;
    private NewFriendDao requestDao;

    /**
     * Built along with the object, so it exists before initViews hands it to the adapter. Entries
     * without a contacts phone go to acceptFriendRequest. The others go to addFriend, after a
     * verification message is asked for when isNeedConfirm is set.
     */
    private RequesterAdapter.OnRequesterConfirmListener clickListener = new RequesterAdapter.OnRequesterConfirmListener() {

        @Override
        public void onConfirm(final User user) {
            if(TextUtils.isEmpty(user.getContactsPhone())){
                RequestParams params= buildTokenParams();
                params.put("friend_id",user.getUserId());
                apiService.acceptFriendRequest(params,createAcceptCallback(user));
            }else{
                if(user.isNeedConfirm()){
                    final View dialogView = LayoutInflater.from(ActRequester.this).inflate(R.layout.alert_dialog, null);
                    new AlertDialog.Builder(ActRequester.this)
                            .setTitle("对方需要验证").setView(dialogView)
                            .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty message only shows a toast. The dialog still
                                    // closes, because AlertDialog buttons dismiss it after their
                                    // listener runs, so the user has to press confirm again.
                                    if(TextUtils.isEmpty(((EditText)dialogView.findViewById(R.id.edit_text)).getText())){
                                        Toast.makeText(ActRequester.this, "验证消息不能为空", Toast.LENGTH_SHORT).show();
                                    }else{
                                        String msg = ((EditText)dialogView.findViewById(R.id.edit_text)).getText().toString();
                                        RequestParams params= buildTokenParams();
                                        params.put("friend_id",user.getUserId());
                                        params.add("verify_message", msg);
                                        apiService.addFriend(params,createVerifyCallback(user));
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel needs nothing beyond the dismissal the dialog does on its own.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                }else{
                    RequestParams params= buildTokenParams();
                    params.put("friend_id",user.getUserId());
                    apiService.addFriend(params,createVerifyCallback(user));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_common_list);
        contactDao = new FriendDao(database);
        requestDao = new NewFriendDao(database);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloading on every resume picks up changes made on the profile screens opened from this
        // list, such as a request accepted there.
        new LoadContactsTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new RequesterAdapter(this,clickListener);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Friends open ActFriendProfile. Other entries open ActRequesterProfile when they
                // have no contacts phone and ActRecommenderProfile when they do; each screen gets
                // the user id as "id".
                User user = (User) parent.getItemAtPosition(position);
                if(user.isFriend()){
                    startActivity(new Intent(ActRequester.this, ActFriendProfile.class).putExtra("id", user.getUserId()));
                }else{
                    if(TextUtils.isEmpty(user.getContactsPhone())){
                        startActivity(new Intent(ActRequester.this, ActRequesterProfile.class).putExtra("id", user.getUserId()));
                    }else{
                        startActivity(new Intent(ActRequester.this, ActRecommenderProfile.class).putExtra("id", user.getUserId()));
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Whichever item of the dialog's list is picked, the stored request is deleted.
                // Returning true consumes the long press, so the item's click listener does not
                // fire as well.
                final User user = (User) parent.getItemAtPosition(position);
                new AlertDialog.Builder(ActRequester.this).setTitle(user.getDisplayName())
                        .setItems(R.array.item_requester_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteContactTask().execute(user.getUserId());
                            }
                        }).create().show();
                return true;
            }
        });
    }

    /**
     * The server's message is shown for every code. On code 1 the request is marked as a friend in
     * NewFriendDao, the user is added through FriendDao and the friend profile opens.
     */
    private FriendRequestHandler createAcceptCallback(final User user){
        return new FriendRequestHandler() {
            @Override
            public void onResult(CodeMessage codeMessage) {
                Toast.makeText(ActRequester.this, codeMessage.getMessage(), Toast.LENGTH_SHORT).show();
                if (codeMessage.getCode()==1) {
                    user.setFriend(true);
                    requestDao.update(user);
                    contactDao.insertFriend(user);
                    startActivity(new Intent(ActRequester.this, ActFriendProfile.class).putExtra("id", user.getUserId()));
                }
            }

            @Override
            public void onError(ApiException e) {
                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Handles the reply to addFriend. Code 1 shows the message and opens the friend profile, code
     * 2 only shows the message, and any other code shows the toast ToastHelper picks for it.
     * Neither DAO is written here.
     */
    private FriendRequestHandler createVerifyCallback(final User user){
        return new FriendRequestHandler() {
            @Override
            public void onResult(CodeMessage codeMessage) {
                if(codeMessage.getCode()==1){
                    Toast.makeText(getApplicationContext(),codeMessage.getMessage(),Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ActRequester.this, ActFriendProfile.class).putExtra("id", user.getUserId()));
                }else if(codeMessage.getCode()==2){
                    Toast.makeText(getApplicationContext(),codeMessage.getMessage(),Toast.LENGTH_SHORT).show();
                }else {
                    ToastHelper.showToast(getApplicationContext(),codeMessage.getCode());
                }
            }

            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(),e.getCode());
            }
        };
    }

    /**
     * Server results are stored only when non-empty, but they always go to the adapter, so an
     * empty answer clears the list. Unlike stored rows, they are shown in the order received.
     */
    private UsersResponseHandler createLoadCallback(){
        return new UsersResponseHandler() {
            @Override
            public void handleUsers(Container<User> users) {
                if(users != null && users.size() > 0){
                    requestDao.saveAll(users);
                }
                adapter.setItems(users);
            }

            @Override
            public void handleError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(),e.getCode());
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        menu.getItem(0).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;

            case R.id.menu_add:
                startActivity(new Intent(getApplicationContext(), ActAddPerson.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Deletes one stored request by user id on a background thread, then reports on the main
     * thread. On success LoadContactsTask runs again so the list drops the row.
     */
    private class DeleteContactTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Integer ... params) {
            return deleteContact(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDeleted(result);
        }

        protected Boolean deleteContact(Integer ... params) {
            // Only the first id passed to execute is used.
            int id = params[0].intValue();
            return requestDao.deleteById(id);
        }

        protected void onDeleted(Boolean result) {

            if(result) {
                new LoadContactsTask().execute();
                Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        }

    }



    /**
     * Reads all stored requests on a background thread, then on the main thread either shows them
     * or, when there are none, falls back to the server.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Container<User>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Container<User> doInBackground(Void... args) {
            return loadContacts(args);
        }

        @Override
        protected void onPostExecute(Container<User> users) {
            onContactsLoaded(users);
        }

        protected Container<User> loadContacts(Void... args) {
            return requestDao.getAll();
        }

        protected void onContactsLoaded(Container<User> users) {
            super.onPostExecute(users);

            if(users != null && users.size() > 0) {
                // Reverses the container from getAll in place before showing it, so rows A, B, C
                // appear as C, B, A.
                Collections.reverse(users);
                adapter.setItems(users);
            }else{
                // While nothing is stored, every resume sends a new server request, until one
                // returns a non-empty list that createLoadCallback saves.
                apiService.getFriendRequests(buildTokenParams(),createLoadCallback());
            }
        }
    }
}

/*
 * Lists the groups stored on the device and opens a chosen group's message list, or, when started
 * with a "msg" extra, forwards that message to the chosen group after confirmation. Every onResume
 * loads groups from GroupDao in the background and falls back to fetching them from the server,
 * storing the result, when none are stored. A confirmed forward posts to the server and, through
 * createSendListener, saves the returned message locally before opening the group. A long press
 * deletes a group's member rows and then the group from the local database and reloads the list.
 */
package com.talsarix.meixin.agent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.GroupListAdapter;
import com.talsarix.meixin.agent.database.GroupDao;
import com.talsarix.meixin.agent.database.GroupMemberDao;
import com.talsarix.meixin.agent.database.LatestMessageDao;
import com.talsarix.meixin.agent.database.MessageDao;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Group;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.GroupListHandler;
import com.talsarix.meixin.agent.response.MessageHandler;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ActGroupList extends BaseActivity {

    private ListView listView;
    private GroupListAdapter groupListAdapter;

    private Message2 forwardMessage; //如果转发信息，得到转发的信息对象 不为空

    private GroupDao groupDao;
    /**
     * Used here only to delete a group's member rows before the group itself.
     */
    private GroupMemberDao groupDeleteDao;
    private MessageDao messageDao;
    private LatestMessageDao latestMsgDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_list);
        groupDao = new GroupDao(database);
        groupDeleteDao = new GroupMemberDao(database);
        // All DAOs share BaseActivity's database; MessageDao also takes sessionState.
        messageDao = new MessageDao(database, sessionState);
        latestMsgDao = new LatestMessageDao(database);

        if (getIntent().getExtras() != null) {
            // Without extras forwardMessage stays null and the screen only picks a group to open.
            forwardMessage = (Message2) getIntent().getExtras().get("msg");
        }

        initList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new LoadGroupsTask().execute();
        // Paired with MobclickAgent.onPause so Umeng analytics can track time on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.list_view);
        groupListAdapter = new GroupListAdapter(this);
        listView.setAdapter(groupListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Group group = (Group) adapterView.getItemAtPosition(i);

                // In forward mode a click asks for confirmation instead of opening the group.
                if (forwardMessage != null) {

                    new AlertDialog.Builder(ActGroupList.this).setTitle(
                            "确定转发到" + group.getName()).setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    RequestParams params = buildTokenParams();
                                    // receiver_type is sent as 2 alongside the group id and the id
                                    // of the message being forwarded.
                                    params.put("receiver_id", group.getGroupId());
                                    params.put("receiver_type", 2);
                                    params.put("message_id", forwardMessage.getMsgId());

                                    Message2 msg = null;

                                    // The stored copy of the original is looked up under its
                                    // conversation: the group id for group messages, the user id
                                    // otherwise.
                                    if (forwardMessage.isGroup()) {
                                        msg =
                                                messageDao.findMessage(forwardMessage.getGroupId(),
                                                        forwardMessage.isGroup(),
                                                        forwardMessage.getMsgId());
                                    } else {
                                        msg =
                                                messageDao.findMessage(forwardMessage.getUserId(),
                                                        forwardMessage.isGroup(),
                                                        forwardMessage.getMsgId());
                                    }

                                    // When the forwarded message has type 5 but its stored copy
                                    // does not, a meta field of {"type":5} is added; with no
                                    // stored copy nothing is added.
                                    if (forwardMessage.getMsgType() == 5
                                            && msg != null
                                            && msg.getMsgType() != 5) {
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("type", 5);
                                            params.put("meta", jsonObject.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The handler gets the group id and the original message so it
                                    // can complete the server's reply from the original.
                                    apiService.forwardMessage(params, createSendListener(group.getGroupId(),
                                            forwardMessage));
                                }
                            }).setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).create().show();

                } else {
                    // Outside forward mode a click opens the group's messages and closes this
                    // list.
                    Intent intent = new Intent(ActGroupList.this, ActMessageList.class);
                    intent.putExtra("group_id", group.getGroupId());
                    startActivity(intent);
                    finish();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Group group = (Group) adapterView.getItemAtPosition(i);
                // Whichever item of the dialog is chosen, the group is deleted.
                new AlertDialog.Builder(ActGroupList.this).setTitle(group.getName())
                        .setItems(R.array.item_requester_delete,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new DeleteGroupTask().execute(group.getGroupId());
                                    }
                                }).create().show();
                // Returning true consumes the long press so the item click does not also fire.
                return true;
            }
        });
    }

    private class LoadGroupsTask extends AsyncTask<Void, Integer, Container<Group>> {
        @Override
        protected Container<Group> doInBackground(Void... params) {
            // Reads only the local database; the server fetch, if needed, happens in
            // onGroupsLoaded on the UI thread.
            Container<Group> result = loadGroups();
            return result;
        }

        @Override
        protected void onPostExecute(Container<Group> result) {
            onGroupsLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Container<Group> loadGroups() {
            Container<Group> groups = groupDao.getSavedGroups();
            return groups;
        }

        protected void onGroupsLoaded(Container<Group> groups) {
            super.onPostExecute(groups);
            // Groups stored locally are shown first. The server is asked only when none are
            // stored; the list is emptied meanwhile, so a group just deleted is not shown.
            if (groups != null && groups.size() > 0) {
                groupListAdapter.setData(groups);
            } else {
                groupListAdapter.setData(groups);
                apiService.fetchGroupList(buildTokenParams(), createRefreshListener());
            }
        }
    }

    private MessageHandler createSendListener(final int group_id, final Message2 message) {
        return new MessageHandler() {
            @Override
            public void onMessage(Message2 message2) {
                // The message returned by the server is marked as the user's own: not received,
                // send state 1 and already read.
                message2.setReceived(false);
                message2.setSendState(1);
                message2.setMsgReaded(true); //自己的消息设成已读

                // Voice messages take their length and listened flag from the original message,
                // and a sent sound is played from assets.
                if (!TextUtils.isEmpty(message2.getMsgVoiceUrl())) {
                    message2.setMsgVoiceLength(message.getMsgVoiceLength());
                    message2.setVoiceMsgReaded(message.isVoiceMsgReaded());

                    try {
                        AssetManager am = getAssets();
                        AssetFileDescriptor afd = am.openFd("sound/sent_message.mp3");
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        // If setup fails the player is released and the error rethrown to the
                        // outer catch, which only prints it; the asset descriptor is closed either
                        // way.
                        try {
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                    afd.getLength());
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (Exception e) {
                            mediaPlayer.release();
                            throw e;
                        } finally {
                            afd.close();
                        }
                        // On completion the player stops if still playing and releases itself, so
                        // each forward does not keep one open.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.stop();
                                    }
                                    mediaPlayer.release();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The message is saved through both LatestMessageDao and MessageDao before the
                // group's list is opened.
                latestMsgDao.save(message2);
                messageDao.insertMessage(message2);

                Intent intent = new Intent(ActGroupList.this, ActMessageList.class);
                intent.putExtra("group_id", group_id);
                startActivity(intent);
                finish();

                // Cleared so a later click on this instance does not forward again.
                forwardMessage = null;
            }

            @Override
            public void onError(ApiException error) {
                // A failed forward shows the API error code and stays on the list, keeping
                // forwardMessage so the user can pick again.
                ToastHelper.showToast(getApplicationContext(), error.getCode());
            }
        };
    }

    private GroupListHandler createRefreshListener() {
        return new GroupListHandler() {
            @Override
            public void onGroups(Container<Group> groups) {
                // An empty or null reply leaves the list unchanged; otherwise groups are stored
                // first, so the next resume reads them from the database instead of the server.
                if (groups != null && groups.size() > 0) {
                    groupDao.insertGroups(groups);
                    groupListAdapter.setData(groups);
                }
            }

            @Override
            public void onError(ApiException error) {
                // A failed fetch shows the error code and leaves the list as it is.
                ToastHelper.showToast(getApplicationContext(), error.getCode());
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class DeleteGroupTask extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            return deleteGroup(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDeleteResult(result);
        }

        protected void onPreExecute() {

        }

        protected Boolean deleteGroup(Integer... params) {
            // Member rows go first, then the group row; only the group delete's result decides
            // success.
            groupDeleteDao.deleteGroupMembers(params[0]);
            return groupDao.deleteGroup(params[0]);
        }

        protected void onDeleteResult(Boolean result) {
            if (result) {
                // A reload after success refreshes the list, and if no groups remain it triggers
                // the server fetch in onGroupsLoaded.
                new LoadGroupsTask().execute();
                // Toasts read "deleted" and "delete failed".
                Toast.makeText(ActGroupList.this.getApplicationContext(), "删除成功",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ActGroupList.this.getApplicationContext(), "删除失败",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}

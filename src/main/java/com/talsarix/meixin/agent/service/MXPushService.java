/*
 * Keeps a WebSocket push channel open for the logged-in user, turns each server notice into an API
 * request, and writes the response into the local SQLite tables before updating the UI or raising
 * a system notification. Socket callbacks parse each frame and post it as a Message to
 * messageHandler, which dispatches on the notice type to a request. That request's response
 * handler writes through the DAOs and then acknowledges the notice with an "n_id=" frame.
 * Heartbeats go out from a Timer and from a repeating alarm that restarts the service with a ping
 * action, and onStartCommand reconnects whenever the connected flag is false. A bound UI registers
 * a MessageListener through LocalBinder, and that listener changes whether incoming messages raise
 * notifications or only vibrate.
 */
package com.talsarix.meixin.agent.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.MeixinApi;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActMessageList;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.talsarix.meixin.agent.database.DatabaseManager;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.GroupDao;
import com.talsarix.meixin.agent.database.GroupMemberDao;
import com.talsarix.meixin.agent.database.LatestMessageDao;
import com.talsarix.meixin.agent.database.MessageDao;
import com.talsarix.meixin.agent.database.NewFriendDao;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Group;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.entity.Notice;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.parser.NotificationListParser;
import com.talsarix.meixin.agent.parser.ResponseParser;
import com.talsarix.meixin.agent.response.GroupHandler;
import com.talsarix.meixin.agent.response.MessageHandler;
import com.talsarix.meixin.agent.response.MessageListHandler;
import com.talsarix.meixin.agent.response.UserResponseHandler;
import com.talsarix.meixin.agent.response.UsersResponseHandler;
import com.talsarix.meixin.agent.util.ApiLevelUtil;
import com.talsarix.meixin.agent.util.DateUtil;
import com.talsarix.meixin.agent.util.FileDownloadTask;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("NewApi")
public class MXPushService extends Service {
    private static final String TAG = MXPushService.class.getSimpleName();
    private MXApplication app;
    private MeixinApi apiClient;
    private GroupDao groupDao;
    private FriendDao friendDao;
    private GroupMemberDao groupMemberDao;
    /**
     * Despite its name, this DAO receives the friend-request and contact users saved by
     * createNoticeHandler.
     */
    private NewFriendDao userDao;
    private MessageDao messageDao;
    /**
     * Each newly stored message is also saved here, and handleMessages walks its entries to add up
     * unread counts per conversation.
     */
    private LatestMessageDao noticeDao;
    private SQLiteDatabase database;
    private SharedPreferences preferences;
    private NotificationManager notificationManager;

    /**
     * Compared with a message's sender id to mark it as sent or received; MessageDao is also built
     * with it, so it must change together with the DAOs in reopenDatabase.
     */
    private int currentUserId;
    /**
     * Message id from the most recent type 601 notice; handleMessages does not store, notify or
     * forward a synced message with this id.
     */
    private int lastSyncId;
    /**
     * Number of messages of the current page already processed, so a retry after reopening the
     * database resumes after the last finished message instead of repeating them.
     */
    private int handledMessages;
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Avatar loading shows the launcher icon while loading, for an empty URL and on failure;
     * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Returned to every binder; callers get this same service instance through getService().
     */
    private final IBinder binder = new LocalBinder();;

    /**
     * Held only while one socket frame is processed, then released and cleared at the end of
     * onMessage.
     */
    private PowerManager.WakeLock wakeLock;
    private Timer timer;
    private BeatTimerTask beatTask;
    /**
     * Replaced by a new client each time connectWebSocket runs, so any reference held elsewhere
     * can point at a closed socket.
     */
    private org.java_websocket.client.WebSocketClient webSocket;
    /**
     * Set by onOpen, cleared by onClose and onError; onStartCommand and BeatTimerTask both read it
     * to decide between reconnecting and sending.
     */
    private boolean connected = false;
    /**
     * Seconds between heartbeats, 30 until a server "flag" frame supplies another value; every
     * scheduling site multiplies it by 1000 for milliseconds.
     */
    private int heartbeatInterval = 30;
    /**
     * Null until the server sends a heartbeat text, and neither heartbeat path sends anything
     * while it is null.
     */
    private String heartbeatMessage;

    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;


    /**
     * Plain handler used only to post MessageListener callbacks back to the thread that created
     * the service.
     */
    private Handler handler;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 256) {

                Notice notice = (Notice) msg.obj;
                int noticeId = notice.getId();
                int type = notice.getType();
                // Fetches messages newer than the stored sync time, 30 per page; the sync handler
                // keeps requesting pages and acknowledges the notice at the end.
                if (type == 101) {
                    RequestParams request = createRequest();
                    request.put("message_sync_at", UserPrefs.getSyncAt(preferences));
                    request.put("size", 30);

                    apiClient.syncMessages(request,
                            createMessageSyncHandler(noticeId));

                } else if (type == 201) {
                    // Friend requests are saved as they arrive; false keeps the contact phone
                    // field untouched.
                    apiClient.getFriendRequests(createRequest(),
                            createNoticeHandler(noticeId, false));

                } else if (type == 301) {
                    RequestParams request = createRequest();
                    request.put("user_id", notice.getPersonId());
                    // Refreshes one friend's stored profile; the handler acknowledges on success
                    // and on error.
                    apiClient.getFriendProfile(request, createFriendHandler(noticeId));

                } else if (type == 302) {
                    RequestParams request = createRequest();
                    request.put("group_id", notice.getGroupId());
                    // Replaces the stored group and its member list with the server's copy.
                    apiClient.getGroupProfile(request, createGroupProfileHandler(noticeId));

                } else if (type == 401) {
                    int friendId = notice.getPersonId();
                    Log.d(TAG, "moment friend id : " + friendId);
                    // Only records the person id; no acknowledgment is sent for this type, nor for
                    // 402 and 403.
                    UserPrefs.setLastActiveCreatorId(preferences, friendId);

                } else if (type == 402){
                    // nothing to do for this notice
                } else if (type == 403){
                    // nothing to do for this notice
                } else if (type == 501) {
                    // Contact users are saved like friend requests, but with their mobile number
                    // copied into the contact phone field.
                    apiClient.getContactUsers(createRequest(),
                            createNoticeHandler(noticeId, true));
                } else if (type == 601){
                    // The id is stored before the request so handleMessages can recognise this
                    // message if it also arrives in a sync page.
                    lastSyncId = notice.getMessageId();
                    apiClient.getMessage(createRequest(),lastSyncId,createMessageHandler(noticeId));
                } else {
                    Log.d(TAG, "unknow notice id : " + type);
                    // Types without a branch are acknowledged at once and trigger no other work.
                    webSocket.send("n_id=" + noticeId);
                }
            } else if (msg.what == 257) {
                final CodeMessage codeMessage = (CodeMessage) msg.obj;
                // Only these two codes reach the UI, as the server's message text under "notice";
                // any other error code is just logged.
                if (codeMessage.getCode() == -2004
                        || codeMessage.getCode() == -2005) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                Bundle bundle = new Bundle();

                                bundle.putString("notice",
                                        codeMessage.getMessage());
                                listener.onMessage(bundle);
                            }
                        }
                    });
                } else {
                    Log.d(TAG, "error : " + codeMessage.toString());
                }
            } else if (msg.what == 258) {
                String message = (String) msg.obj;
                Log.d(TAG, "error : " + message.toString());
            } else {
                Log.d(TAG, "unknown error");
            }
            super.handleMessage(msg);
        }
    };

    private String contentText = "";
    private String senderName = "";
    private String senderAvatarUrl = "";

    /**
     * Synchronized so the setter does not race the posted runnables that read the listener;
     * passing null makes incoming messages fall back to system notifications.
     */
    public synchronized void setListener(MessageListener listener) {
        this.listener = listener;
    }

    private MessageListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Every API call starts from these parameters, so all requests carry the stored token.
     */
    protected RequestParams createRequest() {
        RequestParams request = new RequestParams();
        request.put("token", UserPrefs.getToken(preferences));
        return request;
    }

    /**
     * The three action strings are compared in onStartCommand; the open action has no branch of
     * its own, and starting with it only triggers the reconnect path when the socket is down.
     */
    public static Intent createOpenIntent(Context context) {
        Intent intent = new Intent(context, MXPushService.class);
        intent.setAction("com.talsarix.meixin.agent.service.ACTION_OPEN");
        return intent;
    }

    public static Intent createPingIntent(Context context) {
        Intent intent = new Intent(context, MXPushService.class);
        intent.setAction("com.talsarix.meixin.agent.service.ACTION_PING");
        return intent;
    }

    public static Intent createCloseIntent(Context context) {
        Intent intent = new Intent(context, MXPushService.class);
        intent.setAction("com.talsarix.meixin.agent.service.ACTION_CLOSE");
        return intent;
    }

    /**
     * Lets an in-process client call setListener and getNotificationManager directly on the
     * running service.
     */
    public class LocalBinder extends Binder {
        public MXPushService getService() {
            return MXPushService.this;
        }
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate " + this.toString());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        handler = new Handler();
        // The timer runs on a daemon thread and is cancelled in onDestroy.
        timer = new Timer(true);
        beatTask = new BeatTimerTask();

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();

        // The application object owns the preferences, API client and database; the service only
        // keeps references to them.
        app = MXApplication.getInstance();
        preferences = app.getPreferences();
        apiClient = app.getApiClient();
        database = app.getDatabase();

        currentUserId = app.getUserId();
        // DAOs must be built after the database and user id are read, since MessageDao is scoped
        // to that user.
        initDaos(database, currentUserId);

        // This only builds the client; connected stays false, so the next onStartCommand builds a
        // fresh client and calls connect().
        if (!TextUtils.isEmpty(UserPrefs.getToken(preferences))) {
            connectWebSocket();
        }
        // The period is fixed now, e.g. 30 seconds gives 30000 ms, so a later server change to
        // heartbeatInterval does not alter this timer.
        timer.schedule(beatTask, heartbeatInterval * 1000,
                heartbeatInterval * 1000);
    }
    /**
     * All six DAOs share the given handle, so they are always rebuilt together.
     */
    private void initDaos(SQLiteDatabase database, int currentUserId) {
        groupDao = new GroupDao(database);
        groupMemberDao = new GroupMemberDao(database);
        friendDao = new FriendDao(database);
        messageDao = new MessageDao(database, currentUserId);
        noticeDao = new LatestMessageDao(database);
        userDao = new NewFriendDao(database);
    }

    /**
     * Callers use it after a DAO call throws IllegalStateException, then repeat that call once on
     * the fresh DAOs.
     */
    private void reopenDatabase() {
        app.loadUserId();
        app.reopenDatabase();

        database = app.getDatabase();
        currentUserId = app.getUserId();

        initDaos(database, currentUserId);
    }
    /**
     * Each call creates a new client and overwrites webSocket without connecting it; the caller
     * must call connect().
     */
    private void connectWebSocket() {
        webSocket = new org.java_websocket.client.WebSocketClient(
                URI.create(MeixinApi.server("ws://poll.push-service.example/v1/notification/listen").replaceFirst("^http", "ws")),
                new org.java_websocket.drafts.Draft_17()) {
            @Override
            public void onOpen(org.java_websocket.handshake.ServerHandshake handshakedata) {
                connected = true;
                // The token is the first frame on every new connection, before any heartbeat or
                // acknowledgment.
                webSocket.send("token="
                        + UserPrefs.getToken(preferences));
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onMessage(final String message) {
                Log.d(TAG, "onMessage--->" + message);
                // A partial wake lock keeps the CPU running while the frame is parsed and handed
                // to messageHandler.
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                wakeLock.setReferenceCounted(true);
                wakeLock.acquire();

                JSONObject json;
                try {
                    json = new JSONObject(new JSONTokener(message));
                    // A frame without "error" or with null there is posted as raw text with what
                    // 258.
                    if (json.has("error") && !json.isNull("error")) {
                        // Non-negative error codes count as success; a frame then carries either
                        // heartbeat settings in "flag" or a notice list in "notifications".
                        if (json.getInt("error") >= 0) {
                            if (json.has("flag")
                                    && !json.isNull("flag")) {
                                JSONObject flag = json.getJSONObject("flag");
                                if (flag.has("interval")) {
                                    // Interval and text are kept for both heartbeat paths; only
                                    // alarms scheduled after this point use the new interval.
                                    heartbeatInterval = flag
                                            .getInt("interval");
                                }
                                if (flag.has("message")) {
                                    heartbeatMessage = flag.getString("message");
                                }
                            } else if (json.has("notifications")
                                    && !json.isNull("notifications")) {
                                // Each notice is posted separately, so notices are dispatched one
                                // by one in list order.
                                Container<Notice> notices = NotificationListParser.parseNotifications(json);
                                for (Notice notice : notices) {
                                    Message msg = new Message();
                                    msg.what = 256;
                                    msg.obj = notice;
                                    messageHandler.sendMessage(msg);
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = 258;
                                msg.obj =  message;
                                messageHandler.sendMessage(msg);
                            }

                            // the repeating ping alarm is only created when none exists yet
                            alarmIntent = PendingIntent.getService(
                                    getApplicationContext(), 0, createPingIntent(getApplicationContext()),
                                    PendingIntent.FLAG_NO_CREATE);
                            // With FLAG_NO_CREATE the lookup returns null when no matching ping
                            // intent exists, which is the only case where a new alarm is
                            // scheduled.
                            if (alarmIntent == null) {
                                alarmIntent = PendingIntent.getService(
                                        getApplicationContext(), 0, createPingIntent(getApplicationContext()),
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                // The first ping fires immediately and then about every
                                // heartbeatInterval seconds; RTC_WAKEUP wakes the device, so the
                                // ping reaches onStartCommand while asleep.
                                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                                        System.currentTimeMillis(),
                                        heartbeatInterval * 1000,
                                        alarmIntent);
                                Log.d(TAG, "set new alarm");
                            } else {
                                Log.d(TAG, "alarm is exist");
                            }

                        } else {
                            Message msg = new Message();
                            msg.what = 257;
                            // A negative error code is turned into a CodeMessage for the 257
                            // branch of messageHandler.
                            msg.obj = ResponseParser.parseError(json);
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 258;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Frames that are not valid JSON are forwarded as raw text, like other
                    // unrecognized frames.
                    Message msg = new Message();
                    msg.what = 258;
                    msg.obj = message;
                    messageHandler.sendMessage(msg);
                }
                // Released on every path because the JSON exception is caught above.
                wakeLock.release();
                wakeLock = null;

            }

            @Override
            public void onClose(int code, String reason, boolean flag) {
                Log.d(TAG, "code : " + code + ",reason : " + reason
                        + ",flag : " + flag);
                // Clearing the flag makes the next alarm ping or start command rebuild the socket.
                connected = false;
            }

            @Override
            public void onError(Exception error) {
                Log.d(TAG, "onError()--->" + error.getMessage());
                connected = false;
            }
        };
    }

    @SuppressLint("Wakelock")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Holds the CPU only for the length of this method.
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        lock.acquire();

        Log.d(TAG, "onStartCommand");
        // While disconnected, every intent, ping and close included, becomes a reconnect attempt
        // when a token is stored.
        if (!connected) {
            if (!TextUtils.isEmpty(UserPrefs.getToken(preferences))) {
                connectWebSocket();
                this.webSocket.connect();
                Log.d(TAG, "webSocket connect");
            }
        } else if (intent != null) {
            if ("com.talsarix.meixin.agent.service.ACTION_PING".equals(intent.getAction())) {
                // A ping before the server has sent heartbeat text sends nothing.
                if (heartbeatMessage != null) {
                    this.webSocket.send(heartbeatMessage);
                    Log.d(TAG, "webSocket sendBeatmsg : " + heartbeatMessage);
                }
            } else if ("com.talsarix.meixin.agent.service.ACTION_CLOSE".equals(intent.getAction())) {
                Log.d(TAG, "webSocket close");
                this.webSocket.close();
                // The alarm and its PendingIntent are both cancelled so the FLAG_NO_CREATE lookup
                // in onMessage returns null and schedules a fresh alarm after a later reconnect.
                PendingIntent pingIntent = PendingIntent.getService(
                        getApplicationContext(), 0, createPingIntent(getApplicationContext()),
                        PendingIntent.FLAG_NO_CREATE);
                if (pingIntent != null) {
                    alarmManager.cancel(pingIntent);
                    pingIntent.cancel();
                }
                // Heartbeat settings are cleared so a reconnect waits for new ones from the
                // server.
                heartbeatInterval = 0;
                heartbeatMessage = null;
                stopSelf();
            }
        }

        lock.release();


        return super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * Saves each returned user as a new-friend record, bumps the requester count by the list size,
     * acknowledges the notice and asks the UI to show tab 3; isBookContact marks users from the
     * contacts list.
     */
    private UsersResponseHandler createNoticeHandler(final int noticeId, final boolean isBookContact) {
        UsersResponseHandler contactsHandler = new UsersResponseHandler() {

            @Override
            public void handleUsers(Container<User> users) {
                if (users != null && users.size() > 0) {
                    for (User user : users) {
                        if (isBookContact) {
                            user.setContactsPhone(user.getMobile());
                        }

                        try{
                            // Update or insert per user; the retry after reopening covers only the
                            // user whose write failed.
                            User existingFriend = userDao.getById(user.getUserId());
                            if (existingFriend != null) {
                                userDao.update(user);
                            } else {
                                userDao.save(user);
                            }
                        } catch (IllegalStateException e) {
                            reopenDatabase();

                            User existingFriend = userDao.getById(user.getUserId());
                            if (existingFriend != null) {
                                userDao.update(user);
                            } else {
                                userDao.save(user);

                            }

                        }
                    }
                    // Counted only for a non-empty list; for example five returned users add 5.
                    UserPrefs.addRequesterCount(preferences, users.size());

                }

                // acknowledge the notice to the server
                if (noticeId != 0) {
                    webSocket.send("n_id=" + noticeId);
                }

                // Posted to the main handler; the listener is read there, so a listener cleared in
                // between is skipped.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            Bundle bundle = new Bundle();

                            bundle.putInt("tab", 3);
                            listener.onMessage(bundle);
                        }
                    }

                });

            }

            @Override
            public void handleError(ApiException error) {
                // Errors also acknowledge the notice, so the server is not left waiting for it.
                if (noticeId != 0) {
                    webSocket.send("n_id=" + noticeId);
                }
                Log.d(TAG, "getFriendListHandler--->" + error.getMessage());
            }
        };

        return contactsHandler;
    }

    /**
     * Upserts one friend profile and acknowledges the notice; it is also used with id 0 from
     * handleMessages to fill in unknown senders.
     */
    private UserResponseHandler createFriendHandler(final int noticeId) {
        UserResponseHandler friendProfileHandler = new UserResponseHandler() {

            @Override
            public void handleUser(User user) {

                try {
                    User existingFriend = friendDao.getFriend(user.getUserId());
                    if (existingFriend != null) {
                        friendDao.updateFriend(user);
                    } else {
                        friendDao.insertFriend(user);
                    }
                } catch (IllegalStateException e) {
                    reopenDatabase();

                    User existingFriend = friendDao.getFriend(user.getUserId());
                    if (existingFriend != null) {
                        friendDao.updateFriend(user);
                    } else {
                        friendDao.insertFriend(user);
                    }

                }

                if (noticeId != 0) {
                    webSocket.send("n_id=" + noticeId);
                }

            }

            @Override
            public void handleError(ApiException error) {
                if (noticeId != 0) {
                    webSocket.send("n_id=" + noticeId);
                }
                Log.d(TAG, "getFriendProfileHandler--->" + error.getMessage());
            }
        };

        return friendProfileHandler;
    }

    /**
     * Replaces one group and all its members with the server's copy; handleMessages also uses it
     * with id 0 for groups not stored yet.
     */
    private GroupHandler createGroupProfileHandler(final int noticeId) {
        GroupHandler groupRofileHandler = new GroupHandler() {

            @Override
            public void onGroup(Group group) {
                // With no open database nothing is written and the notice is not acknowledged.
                if (database != null) {
                    try {
                        // Deleting the group and its members before inserting makes the stored
                        // member list match the response exactly, dropping members who left.
                        groupDao.deleteGroup(group.getGroupId());
                        groupMemberDao.deleteGroupMembers(group.getGroupId());
                        groupDao.insertGroup(group);
                        if (group.getMembers() != null
                                && group.getMembers().size() > 0) {
                            for (User member : group.getMembers()) {
                                // Members arrive without their group id, so it is set before each
                                // insert.
                                member.setGroupId(group.getGroupId());
                                groupMemberDao.insertGroupMember(member);
                            }
                        }
                    } catch (IllegalStateException e) {
                        reopenDatabase();

                        groupDao.deleteGroup(group.getGroupId());
                        groupMemberDao.deleteGroupMembers(group.getGroupId());
                        groupDao.insertGroup(group);
                        if (group.getMembers() != null
                                && group.getMembers().size() > 0) {
                            for (User member : group.getMembers()) {
                                member.setGroupId(group.getGroupId());
                                groupMemberDao.insertGroupMember(member);
                            }
                        }
                    }

                    if (noticeId != 0) {
                        webSocket.send("n_id=" + noticeId);
                    }
                }
            }

            @Override
            public void onError(ApiException error) {
                if (noticeId != 0) {
                    webSocket.send("n_id=" + noticeId);
                }
                Log.d(TAG,
                        "getFriendGroupProfileHandler--->" + error.getMessage());
            }
        };

        return groupRofileHandler;
    }

    /**
     * Processes one page of synced messages and requests the next page until the server returns an
     * empty page or no sync time; each page gets a new handler for the same notice.
     */
    private MessageListHandler createMessageSyncHandler(final int noticeId) {
        MessageListHandler requestHandler = new MessageListHandler() {
            @Override
            public void onMessages(Container<Message2> messages) {

                if (messages != null && messages.size() > 0) {
                    // Reset before the first pass so only a retry after reopenDatabase skips
                    // messages.
                    handledMessages = 0;
                    try{
                        handleMessages(messages, noticeId);
                    } catch (IllegalStateException e) {
                        reopenDatabase();

                        handleMessages(messages, noticeId);
                    }


                    // No sync time means no further page, so the notice is acknowledged and paging
                    // stops.
                    if (messages.getSyncAt() == null) {
                        webSocket.send("n_id=" + noticeId);
                        return;
                    }
                    try {
                        // Waits one second between page requests.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // keep syncing until the server returns an empty page or no sync time
                    RequestParams request = createRequest();
                    // handleMessages has already stored this page's sync time, so the next request
                    // starts after it.
                    request.put("message_sync_at", UserPrefs.getSyncAt(preferences));
                    request.put("size", 30);

                    apiClient.syncMessages(request,
                            createMessageSyncHandler(noticeId));
                } else {
                    webSocket.send("n_id=" + noticeId);
                }
            }

            @Override
            public void onError(ApiException error) {
                // An error only logs; the notice is not acknowledged and paging stops.
                Log.d(TAG, "getMessageHandler--->" + error.getMessage());
            }
        };

        return requestHandler;
    }

    /**
     * Handles the message fetched for a type 601 notice by deleting it from the local store, then
     * always acknowledges the notice.
     */
    private MessageHandler createMessageHandler(final int noticeId){
        MessageHandler messageHandler = new MessageHandler() {
            @Override
            public void onMessage(Message2 message) {

                if (message != null){
                    try{
                        messageDao.deleteMessage(message);
                    } catch (IllegalStateException e) {
                        reopenDatabase();
                        // The delete is repeated once on the rebuilt DAOs after reopening the
                        // database.
                        messageDao.deleteMessage(message);
                    }
                }
                webSocket.send("n_id=" + noticeId);
            }
            @Override
            public void onError(ApiException error) {
                if (noticeId != 0) {
                    webSocket.send("n_id=" + noticeId);
                }
                Log.d(TAG, "getMessageHandler--->" + error.getMessage());
            }
        };
        return messageHandler;
    }

    /**
     * Stores each message of a sync page, requests unknown groups or friends, measures voice
     * clips, starts a notification task and informs the listener, then recomputes the total unread
     * count. The caller must reset handledMessages before the first pass.
     */
    private void handleMessages(Container<Message2> messages, int noticeId) {
        int index = 0;
        for (final Message2 msg : messages) {
            // For example, if the 12th of 30 messages threw, handledMessages is 11, and the retry
            // skips indices 0 to 10 and redoes the 12th.
            if (index++ < handledMessages) {
                continue;
            }
            long lastMsg = UserPrefs.getTime(preferences);
            // show the time only when more than a minute passed since the previous message
            if ((DateUtil.parseDateTimeToMillis(msg.getCreatedAt()) - lastMsg) <= (60 * 1000)){
                msg.setTimeShowState(false);
            } else {
                msg.setTimeShowState(true);
            }
            UserPrefs.setTime(preferences, DateUtil.parseDateTimeToMillis(msg.getCreatedAt()));

            msg.setSendState(1);
            // Messages written by the current user are marked as sent and are never notified.
            if (msg.getSenderId() == currentUserId) {
                msg.setReceived(false);
            } else {
                msg.setReceived(true);
            }

            if (msg.isGroup()) {
                // Unknown groups or friends are requested with notice id 0; the fetch runs
                // asynchronously, so this message's sender name may still be missing below.
                Group group = groupDao.getGroup(msg.getGroupId());
                if (group == null) {
                    RequestParams request = createRequest();
                    request.put("group_id", msg.getGroupId());
                    apiClient.getGroupProfile(request,
                            createGroupProfileHandler(0));
                }
            } else {
                User existingFriend = friendDao.getFriend(msg.getUserId());
                if (existingFriend == null) {
                    RequestParams request = createRequest();
                    request.put("user_id", msg.getUserId());
                    apiClient.getFriendProfile(request, createFriendHandler(0));
                }
            }

            if (!TextUtils.isEmpty(msg.getMsgVoiceUrl())) {
                // The clip is downloaded in the background while MediaPlayer reads its length
                // straight from the URL.
                FileDownloadTask downloadTask = new FileDownloadTask(this,
                        msg.getMsgVoiceUrl());
                downloadTask.execute();

                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(msg.getMsgVoiceUrl());
                    mp.prepare();
                    int duration = mp.getDuration();
                    if (duration != -1) {
                        // Milliseconds are rounded up to whole seconds and capped at 60: 2300 ms
                        // gives 3, and 75000 ms gives 60.
                        int seconds = (int) Math.ceil(duration / 1000f);
                        if (seconds > 60) {
                            seconds = 60;
                        }
                        msg.setMsgVoiceLength(seconds);
                    } else {
                        msg.setMsgVoiceLength(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.setMsgVoiceLength(0);
                } finally {
                    mp.release();
                }
            }

            if (msg.getMsgId() != lastSyncId){
                noticeDao.save(msg);
                if (!TextUtils.isEmpty(msg.getAtIdList())){
                    UserPrefs.setAtIdList(preferences, msg.getAtIdList());
                }

                // The lookup uses the group id for group messages and the peer id otherwise, so a
                // message already stored for that conversation is not inserted twice.
                Message2 existingMsg = messageDao.findMessage(msg.isGroup() ? msg.getGroupId() : msg.getUserId(), msg.isGroup(), msg.getMsgId());
                if (existingMsg == null) {
                    messageDao.insertMessage(msg);
                }

                if (msg.isGroup()) {
                    // Group messages take the member's name and avatar; one-to-one messages take
                    // them from the friend only when received.
                    senderName = groupMemberDao.getMemberName(msg.getSenderId());
                    senderAvatarUrl = groupMemberDao.getMemberAvatar(msg.getSenderId());
                } else {
                    if (msg.isReceived()) {
                        senderName = friendDao.getFriendName(msg.getUserId());
                        senderAvatarUrl = friendDao.getFriendAvatar(msg.getUserId());
                    }
                }

                // Types 1 to 11 with a branch get the sender name plus the message text or a fixed
                // label; any other type replaces both name and text with fixed system labels.
                if (msg.getMsgType() == 1) {
                    contentText = senderName + " : " + msg.getMsgText();
                } else if (msg.getMsgType() == 2) {
                    contentText = senderName + "发了一张图片";
                } else if (msg.getMsgType() == 3) {
                    contentText = senderName + "发了一条语音";
                } else if (msg.getMsgType() == 4) {
                    contentText = senderName + "发了一条多媒体";
                } else if (msg.getMsgType() == 5) {
                    contentText = senderName + "发了一条便签";
                } else if (msg.getMsgType() == 7) {
                    contentText = senderName + "发了一条分享";
                } else if (msg.getMsgType() == 8) {
                    contentText = senderName + "发了一条位置";
                } else if (msg.getMsgType() == 11) {
                    contentText = senderName + "发了一个文件";
                } else {
                    senderName = "星桥";
                    contentText = "系统消息";
                }
                // The current name, text and avatar are passed in, because the shared fields are
                // overwritten by the next message before the task finishes.
                MessageNotifyTask sendMessageTask = new MessageNotifyTask(msg, senderName, contentText, senderAvatarUrl);
                sendMessageTask.execute();

                // With a sync time, it is saved and the notice is acknowledged after each stored
                // message, not once per page.
                if (messages.getSyncAt() != null) {
                    UserPrefs.setSyncAt(preferences, messages.getSyncAt());
                    webSocket.send("n_id=" + noticeId);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("tab", 3);
                            // The id is the group id for group messages and the peer id otherwise,
                            // matching the conversation the UI should refresh.
                            bundle.putInt("id", msg.isGroup() ? msg.getGroupId()
                                    : msg.getUserId());
                            bundle.putSerializable("msg", msg);
                            listener.onMessage(bundle);
                        }
                    }
                });
            }
            // Counted after every message, including a skipped lastSyncId message, so a retry
            // never revisits it.
            handledMessages++;
        }
        // The sync time is saved again after the loop, which also covers a page whose messages
        // were all skipped.
        if (messages.getSyncAt() != null) {
            UserPrefs.setSyncAt(preferences, messages.getSyncAt());
        }

        // Sums unread counts over every conversation known to noticeDao and stores the total as
        // the new-message count.
        int totalUnread = 0;
        Container<Message2> latestMessages = noticeDao.loadAll();
        for (Message2 message : latestMessages) {
            if (message.isGroup()) {
                totalUnread += messageDao.countUnread(message.getGroupId(), true);
            } else {
                totalUnread += messageDao.countUnread(message.getUserId(), false);
            }
        }
        UserPrefs.setNewMsgCount(preferences, totalUnread);

    }

    /**
     * Builds and shows a notification that opens the message list for the conversation, on top of
     * the main tab activity.
     */
    private void showMessageNotification(Message2 msg, String senderName, String contentText, Bitmap bitmap) {

        final Intent messageIntent;

        messageIntent = new Intent(this,ActMessageList.class);

        // The request code is the group or peer id, so each conversation gets its own
        // PendingIntent and FLAG_CANCEL_CURRENT replaces only that conversation's previous one.
        int requestCode;

        if (msg.isGroup()) {
            messageIntent.putExtra("group_id", msg.getGroupId());

            requestCode = msg.getGroupId();
        } else {
            if(msg.isReceived()){
                messageIntent.putExtra("receiver_id", msg.getSenderId());
                messageIntent.putExtra("receiver_name", senderName);

                requestCode = msg.getSenderId();
            } else {
                messageIntent.putExtra("receiver_id", msg.getUserId());
                messageIntent.putExtra("receiver_name", senderName);

                requestCode = msg.getUserId();
            }
        }

        // The restart intent clears the task and puts the main tab activity under the message
        // list, so Back from the list lands there.
        PendingIntent pendingIntent = PendingIntent.getActivities(this,
                requestCode, new Intent[] {Intent


                        .makeRestartActivityTask(new ComponentName(this, MainTabActivity.class)),
                        messageIntent

                }, PendingIntent.FLAG_CANCEL_CURRENT);



        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(contentText)
                .setAutoCancel(true)
                .setTicker(getResources().getString(R.string.msg_notification))
                .setDefaults(
                        Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_LIGHTS)
                .setVibrate(new long[] { 0, 200, 300, 200 })
                .setSmallIcon(R.drawable.ic_stat_notify_msg)
                .setLargeIcon(bitmap)
                .setContentIntent(pendingIntent);


        // Only received messages notify; the notification id is the group or sender id, so a newer
        // message from the same conversation replaces the one shown.
        if (msg.isReceived()) {
            if (msg.isGroup()) {
                // build() exists from Jelly Bean on; older versions use the deprecated
                // getNotification().
                if (ApiLevelUtil.isJellyBeanOrLater()) {
                    notificationManager.notify(msg.getGroupId(), builder.build());
                } else {
                    notificationManager.notify(msg.getGroupId(), builder.getNotification());
                }
            } else {
                if (ApiLevelUtil.isJellyBeanOrLater()) {
                    notificationManager.notify(msg.getSenderId(), builder.build());
                } else {
                    notificationManager.notify(msg.getSenderId(), builder.getNotification());
                }
            }
        }
    }

    /**
     * While a user is still stored in preferences, the service closes its socket and starts itself
     * again; otherwise it closes the database and waits for the socket to close.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops BeatTimerTask before the socket is closed.
        timer.cancel();
        // restart while a user is still logged in
        if (UserPrefs.getUser(preferences) != null) {
            if (this.webSocket != null) {
                this.webSocket.close();
            }
            startService(createOpenIntent(getApplicationContext()));
        } else {
            DatabaseManager.getInstance(getApplicationContext()).close();
            try {
                if (this.webSocket != null) {
                    // The blocking close waits for the close handshake and may throw, so errors
                    // are only printed.
                    this.webSocket.closeBlocking();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            stopSelf();

        }

        Log.d(TAG, ("Destroying Service " + this.toString()));
    }

    /**
     * Receives bundles with "tab", "id" and "msg" for new messages or contact changes, or "notice"
     * for the two forwarded server error codes.
     */
    public static interface MessageListener {
        void onMessage(Bundle bundle);
    }

    /**
     * Sends the server's heartbeat text on the timer period fixed in onCreate, only while
     * connected and once a heartbeat text is known.
     */
    class BeatTimerTask extends TimerTask {
        @Override
        public void run() {
            if ((heartbeatMessage != null) && connected) {
                webSocket.send(heartbeatMessage);
                Log.d(TAG, "BeatTimerTask.sendBeatmsg : " + heartbeatMessage);
            }
        }
    }

    /**
     * Loads the sender avatar off the main thread, then decides on the main thread whether the
     * message raises a notification or only a vibration.
     */
    class MessageNotifyTask extends AsyncTask<Void, Void, Bitmap> {
        private Message2 message;
        // this message's own sender and text, handed in before the service moves on to the next message
        private final String senderName;
        private final String contentText;
        private final String senderAvatarUrl;

        public MessageNotifyTask(Message2 message, String senderName, String contentText, String senderAvatarUrl) {
            this.message = message;
            this.senderName = senderName;
            this.contentText = contentText;
            this.senderAvatarUrl = senderAvatarUrl;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Falls back to the launcher icon when the avatar cannot be loaded or the URL is
            // empty.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(senderAvatarUrl, displayOptions);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onAvatarLoaded(result);
        }

        /**
         * Type 6 messages never notify, and a group or friend must allow pushes. With no listener,
         * every qualifying message notifies. With a listener and a different chat open, it
         * notifies. With the same chat open or no chat id recorded, it notifies only when
         * UserPrefs.isOpen is false and vibrates otherwise.
         */
        protected void onAvatarLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                if (listener == null) {
                    if (message.isGroup()) {
                        Group group = groupDao.getGroup(message.getGroupId());
                        if (group != null && group.isPushMsgState()
                                && message.getMsgType() != 6) {
                            showMessageNotification(message, senderName,
                                    contentText, bitmap);
                        }
                    } else {
                        // With no listener, only received one-to-one messages can notify; sent
                        // ones are dropped here.
                        if (message.isReceived()) {
                            User friend = friendDao.getFriend(message
                                    .getSenderId());
                            if (friend != null
                                    && friend.canPushMessageFlag()
                                    && message.getMsgType() != 6) {
                                showMessageNotification(message, senderName,
                                        contentText, bitmap);
                            }
                        }
                    }
                } else {
                    // id of the chat currently open, prefixed with g_ for groups or p_ for persons
                    String loadId = UserPrefs.getCurrentChatId(preferences);
                    if (message.isGroup()) {
                        // The group id is compared as "g_" plus the id, e.g. group 42 matches
                        // "g_42".
                        if (!TextUtils.isEmpty(loadId)
                                && !("g_" + message.getGroupId())
                                .equals(loadId)) {
                            Group group = groupDao.getGroup(message
                                    .getGroupId());
                            if (group != null && group.isPushMsgState()
                                    && message.getMsgType() != 6) {
                                showMessageNotification(message, senderName,
                                        contentText, bitmap);
                            }
                        } else {
                            // Reached when this group's chat is open or no chat id is recorded.
                            if (!UserPrefs.isOpen(preferences)) {
                                Group group = groupDao.getGroup(message
                                        .getGroupId());
                                if (group != null && group.isPushMsgState()
                                        && message.getMsgType() != 6) {
                                    showMessageNotification(message, senderName,
                                            contentText, bitmap);
                                }
                            } else {
                                Vibrator vibrator = (Vibrator) getApplication()
                                        .getSystemService(VIBRATOR_SERVICE);
                                // A repeat index of -1 plays the vibration pattern once.
                                vibrator.vibrate(new long[] { 0, 200, 300, 200 }, -1);
                            }
                        }
                    } else {
                        if (message.isReceived()) {
                            // The sender id is compared as "p_" plus the id, so a message from the
                            // open chat's person falls to the branch below.
                            if (!TextUtils.isEmpty(loadId)
                                    && !("p_" + message.getSenderId())
                                    .equals(loadId)) {
                                User friend = friendDao.getFriend(message
                                        .getSenderId());
                                if (friend != null
                                        && friend.canPushMessageFlag()
                                        && message.getMsgType() != 6) {
                                    showMessageNotification(message, senderName,
                                            contentText, bitmap);
                                }
                            } else {
                                if (!UserPrefs.isOpen(preferences)) {
                                    User friend = friendDao.getFriend(message
                                            .getSenderId());
                                    if (friend != null
                                            && friend.canPushMessageFlag()
                                            && message.getMsgType() != 6) {
                                        showMessageNotification(message,
                                                senderName, contentText, bitmap);
                                    }
                                } else {
                                    Vibrator vibrator = (Vibrator) getApplication()
                                            .getSystemService(
                                                    VIBRATOR_SERVICE);
                                    vibrator.vibrate(new long[] { 0, 200, 300, 200 }, -1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Runs the chat screens against the test server. Messages pushed from other users are stored,
 * counted, notified and shown. Taken or picked pictures are uploaded unchanged, and a login
 * elsewhere raises the logout dialog. The long-press menu revokes, collects and forwards messages,
 * and chat pictures are grouped by day. The helpers split the work. openChat logs in and opens a
 * conversation, sendText types, sends and waits for the stored row, stored searches the local
 * message table, and call talks to the server directly as a second client. Every test logs in
 * first, since the message DAO, the token and the push binding belong to the logged-in user.
 */
package com.talsarix.meixin.agent.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActForwardSelect;
import com.talsarix.meixin.agent.activity.ActImagePreview;
import com.talsarix.meixin.agent.activity.ActLocate;
import com.talsarix.meixin.agent.activity.ActMessageList;
import com.talsarix.meixin.agent.activity.ActMsgListImages;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.MessageDao;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.fragment.FriendListFragment;
import com.talsarix.meixin.agent.util.Md5Util;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ChatTest extends ServerTest {

    /** Logs in through the app and opens the chat with the given user, the push service bound. */
    private static ActMessageList openChat(String mobile, int receiverId) {
        login(mobile, "123456");
        bindPushService();
        // setup() runs create, start and resume, so the returned chat has gone through its
        // start-up before the test touches it.
        return Robolectric.buildActivity(ActMessageList.class, new Intent().putExtra("receiver_id", receiverId)
                .putExtra("receiver_name", "对方")).setup().get();
    }

    private static MessageDao messages() {
        // A new DAO per call, bound to the current user id, so it reads what the app stored for
        // the logged-in account.
        return new MessageDao(MXApplication.getInstance().getDatabase(), MXApplication.getInstance().getUserId());
    }

    /** The stored message of the one-to-one chat whose text (or location name) is the given one. */
    private static Message2 stored(int friendId, String text) {
        // listMessages may return null, and an empty Container keeps the loop uniform; matching
        // the location name as well lets location messages be found by place.
        Container<Message2> list = messages().listMessages(friendId, false);
        for (Message2 m : list == null ? new Container<Message2>() : list) {
            if (text.equals(m.getMsgText()) || text.equals(m.getLocationName())) {
                return m;
            }
        }
        // Null means not yet stored, or removed again, which the revoke test waits for.
        return null;
    }

    private static Message2 sendText(ActMessageList chat, int receiverId, String text) {
        ((EditText) chat.findViewById(R.id.input)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        // Waits until the message is in the local table, then looks it up again to return it; with
        // duplicate texts the first match wins.
        waitFor(() -> stored(receiverId, text) != null);
        return stored(receiverId, text);
    }

    /** Long-presses the row of the last message and picks an entry of the menu it opens. */
    private static void longPressLast(ActMessageList chat, String action) {
        ListView list = chat.findViewById(R.id.list_view);
        // The row view is built fresh from the adapter, so no layout is needed; the long press
        // goes to its text view.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        row.findViewById(R.id.msg_text).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Menu items are compared with the label by equals, so they must be the label strings
        // themselves; a missing label fails with that label in the message.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (action.equals(dialog.getListView().getAdapter().getItem(i))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no " + action);
    }

    /**
     * GET carries the form in the query string, any other method sends it as a UTF-8 body;
     * getInputStream throws on an error status, so a failed call fails the test.
     */
    private static JSONObject call(String method, String path, String form) throws Exception {
        boolean get = method.equals("GET");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path + (get ? "?" + form : "")).openConnection();
        c.setRequestMethod(method);
        if (!get) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String appToken() throws Exception {
        // URL-encoded because callers concatenate it into a query string or form.
        return URLEncoder.encode(UserPrefs.getToken(MXApplication.getInstance().getPreferences()), "UTF-8");
    }

    @Test
    public void textFromAnotherUserArrivesByPushIsStoredCountedNotifiedAndShown() throws Exception {
        login("13800000002", "123456");
        bindPushService();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        FriendDao friends = new FriendDao(MXApplication.getInstance().getDatabase());
        // Waits for the server's isListening(2) and for friend 1 in the synced friend list, so a
        // message from user 1 has a known sender.
        waitFor(() -> server.isListening(2) && friends.getFriend(1) != null);
        // Umeng push registration: the device token went up to the server.
        assertEquals(PushAgent.getInstance(main).getRegistrationId(), server.seed().getAsJsonArray("users").get(1)
                .getAsJsonObject().get("device_token").getAsString());

        // User 1 logs in as a second client, and its token authorizes the sends below.
        String token1 = call("POST", "/v1/user/login", "identifier=86+13800000001&password=e14fcd72fc01736928c70c08a0328de5")
                .getString("token");
        // receiver_id=2 addresses the logged-in user; each send appends its own URL-encoded text.
        String send = "token=" + token1 + "&receiver_type=1&receiver_id=2&text=";
        call("POST", "/v1/message/send", send + URLEncoder.encode("在吗", "UTF-8"));
        // Waits for both the stored message and the unread badge notice3 reading 1.
        waitFor(() -> stored(1, "在吗") != null && "1".equals(((TextView) main.findViewById(R.id.notice3)).getText().toString()));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's PendingIntent saves a stack of intents; the second, at index 1, opens
        // the conversation with sender id 1.
        Intent target = shadowOf(notice.contentIntent).getSavedIntents()[1];
        assertEquals(ActMessageList.class.getName(), target.getComponent().getClassName());
        assertEquals(1, target.getIntExtra("receiver_id", 0));

        ActMessageList chat = Robolectric.buildActivity(ActMessageList.class, target).setup().get();
        ListView list = chat.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        // Opening the conversation marks its messages read, so the unread count for friend 1 drops
        // to 0.
        assertEquals(0, messages().countUnread(1, false));
        // While the conversation is open, the next message shows up in it.
        call("POST", "/v1/message/send", send + URLEncoder.encode("晚上见", "UTF-8"));
        // A message arriving while the chat is open is appended after the first, at position 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("晚上见", ((Message2) list.getAdapter().getItem(1)).getMsgText());
    }

    @Test
    public void messagesFromTwoSendersInOneSyncEachNotifyTheirOwnText() throws Exception {
        login("13800000001", "123456");
        bindPushService();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        FriendDao friends = new FriendDao(MXApplication.getInstance().getDatabase());
        waitFor(() -> server.isListening(1) && friends.getFriend(2) != null && friends.getFriend(4952) != null);
        settle();
        // Both are sent before the app's looper runs again, so the sync their notices start brings both.
        for (String[] sender : new String[][] {{"86+13800000002", "123456", "你好"}, {"86+4000000000", "kefu123456", "欢迎回来"}}) {
            // Each sender logs in with its password hashed by Md5Util, then sends its text to user
            // 1.
            String token = call("POST", "/v1/user/login", "identifier=" + sender[0] + "&password=" + Md5Util.md5(sender[1])).getString("token");
            call("POST", "/v1/message/send", "token=" + token + "&receiver_type=1&receiver_id=1&text=" + URLEncoder.encode(sender[2], "UTF-8"));
        }
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification texts go into a set that must contain both sender-prefixed texts, so order
        // and extra notices don't matter, but each notice must carry its own sender and text.
        waitFor(() -> shadowOf(notifications).getAllNotifications().stream().map(n -> String.valueOf(shadowOf(n).getContentText()))
                .collect(java.util.stream.Collectors.toSet()).containsAll(java.util.Arrays.asList("李四 : 你好", "美信客服 : 欢迎回来")));
    }

    /** Opens the picture preview from a chat button, as the chat starts it. */
    private static ActImagePreview preview(ActMessageList chat, int button, int source) {
        chat.findViewById(button).performClick();
        // The preview is started for a result, and its source extra must be 3 from the camera
        // button and 4 from the gallery button.
        ShadowActivity.IntentForResult preview = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(source, preview.intent.getIntExtra("source", 0));
        return Robolectric.buildActivity(ActImagePreview.class, preview.intent).setup().get();
    }

    /** Turns 发送原图 on, sends, hands the preview's result to the chat and checks the n-th upload is the photo as it is. */
    private static void sendOriginal(ActMessageList chat, ActImagePreview preview, File photo, int n) throws Exception {
        ((ToggleButton) preview.findViewById(R.id.button_toggle)).setChecked(true);
        preview.findViewById(R.id.btn_send).performClick();
        assertTrue(preview.isFinishing());
        // The preview's result is passed to the chat by hand with receiveResult, after which the
        // chat uploads the picture.
        shadowOf(chat).receiveResult(preview.getIntent(), Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        // n counts the pictures sent to user 2 so far, so each call waits for exactly one more
        // stored image path.
        waitFor(() -> messages().listImagePaths(2, false) != null && messages().listImagePaths(2, false).size() == n);
        // The stored path is a server URL; its bytes must equal the local photo, so the upload was
        // not scaled or re-encoded.
        try (InputStream in = new URL(messages().listImagePaths(2, false).get(n - 1)).openStream()) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
        }
    }

    @Test
    public void takenAndPickedPicturesAreSentAsOriginals() throws Exception {
        ActMessageList chat = openChat("13800000001", 2);
        File photo = new File(chat.getCacheDir(), "taken.png");
        // Any picture the test server serves will do; it is saved to the chat's cache as the
        // photo.
        try (InputStream in = new URL(server.baseUrl() + "/photograph/a1/a1/a1a1avatar").openStream()) {
            Files.write(photo.toPath(), in.readAllBytes());
        }
        ActImagePreview camera = preview(chat, R.id.btn_camera, 3);
        Intent capture = shadowOf(camera).getNextStartedActivity();
        // The capture intent names the output file, and the test writes the photo there itself,
        // creating its folder, before reporting success with no data.
        File taken = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        taken.getParentFile().mkdirs();
        Files.copy(photo.toPath(), taken.toPath());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        sendOriginal(chat, camera, photo, 1);

        ActImagePreview album = preview(chat, R.id.btn_gallery, 4);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The album picker's result carries the chosen paths in the "images" extra.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("images", picked));
        sendOriginal(chat, album, photo, 2);
    }

    @Test
    public void loginElsewhereWhileChattingShowsTheLogoutDialog() throws Exception {
        login("13800000001", "123456");
        bindPushService();
        // The controller is kept so the intent the chat starts can later be delivered to this same
        // main screen.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        waitFor(() -> server.isListening(1));
        ActMessageList chat = Robolectric.buildActivity(ActMessageList.class, new Intent().putExtra("receiver_id", 2)).setup().get();
        settle(); // the start's syncs are done and the chat is the service's listener
        shadowOf(chat).clearNextStartedActivities(); // the login's main screen: the one awaited is the chat's
        // A second login of the same user from outside the app.
        call("POST", "/v1/user/login", "identifier=86+13800000001&password=" + Md5Util.md5("123456"));
        // The chat answers by starting the main screen; passing that intent through newIntent to
        // the kept controller shows the dialog.
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent back = shadowOf(chat).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        main.newIntent(back);
        // among the shown dialogs: the permission hint may come after it
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "您的帐号已在别的设备登录".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
    }

    @Test
    public void revokedMessageLeavesChatAndServer() throws Exception {
        ActMessageList chat = openChat("13800000001", 2);
        sendText(chat, 2, "说错了");
        // Revoking removes the message from the local table and from the server's latest messages,
        // fetched with the app's own token.
        longPressLast(chat, "撤回");
        waitFor(() -> stored(2, "说错了") == null);
        assertFalse(call("GET", "/v1/message/latest", "token=" + appToken()).toString().contains("说错了"));
    }

    @Test
    public void collectedMessageIsInMyCollections() throws Exception {
        ActMessageList chat = openChat("13800000001", 2);
        sendText(chat, 2, "值得收藏");
        longPressLast(chat, "收藏");
        // Collection is checked on the server's list; the lambda can't throw checked exceptions,
        // so a failed call becomes an AssertionError.
        waitFor(() -> {
            try {
                return call("GET", "/v1/collection/list", "token=" + appToken()).toString().contains("值得收藏");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void forwardToAFriendOpensThatChat() {
        login("13800000001", "123456");
        bindPushService();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // The forward list needs friend 4952 synced, which building the main screen brings.
        waitFor(() -> new FriendDao(MXApplication.getInstance().getDatabase()).getFriend(4952) != null);
        ActMessageList chat = Robolectric.buildActivity(ActMessageList.class, new Intent().putExtra("receiver_id", 2)).setup().get();
        sendText(chat, 2, "转给客服");
        longPressLast(chat, "转发");
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ActForwardSelect.class.getName(), started.intent.getComponent().getClassName());

        ActForwardSelect select = Robolectric.buildActivity(ActForwardSelect.class, started.intent).setup().get();
        ListView contacts = select.findViewById(R.id.list_view);
        waitFor(() -> contacts.getAdapter().getCount() == 3);
        // row 0 is "my groups", then 李四 and 美信客服
        contacts.performItemClick(contacts.getAdapter().getView(2, null, contacts), 2, 2);
        select.findViewById(R.id.btn_selected).performClick();
        // Confirming forwards the message, which is stored locally under friend 4952 before the
        // selector finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(select::isFinishing);
        assertTrue(stored(4952, "转给客服") != null);

        // Given the selector's result, the chat starts the chosen friend's conversation and
        // finishes itself.
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(ActMessageList.class.getName(), next.getComponent().getClassName());
        assertEquals(4952, next.getIntExtra("receiver_id", 0));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void locationIsPickedFromNearbyPlacesAndSent() {
        // Sets meixin.location to a fixed latitude,longitude pair, and clears it in finally so
        // later tests never see it.
        System.setProperty("meixin.location", "31.2304,121.4737");
        try {
            ActMessageList chat = openChat("13800000001", 2);
            chat.findViewById(R.id.btn_locate).performClick();
            ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
            ActLocate locate = Robolectric.buildActivity(ActLocate.class, started.intent).setup().get();
            ListView places = locate.findViewById(R.id.listView);
            waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
            // Picking the first nearby place finishes the locate screen with that place as its
            // result.
            places.performItemClick(null, 0, 0);
            assertTrue(locate.isFinishing());

            shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(locate).getResultIntent());
            waitFor(() -> stored(2, "人民广场") != null);
            Message2 sent = stored(2, "人民广场");
            // The sent message is found by its place name and stored with type 8 and the latitude
            // set above.
            assertEquals(8, sent.getMsgType());
            assertEquals(31.2304, sent.getLocationLat(), 1e-6);
        } finally {
            System.clearProperty("meixin.location");
        }
    }

    @Test
    public void serviceChatFromWebStartsWithTheAgentsGreeting() {
        login("13800000001", "123456");
        bindPushService();
        // Opened with detail and a parent class name, the service chat is expected to hold the
        // greeting as a received message.
        Robolectric.buildActivity(ActMessageList.class, new Intent().putExtra("receiver_id", 4952)
                .putExtra("receiver_name", "在线客服").putExtra("detail", true).putExtra("ParentClassName", "ActFundingDetail")).setup();
        waitFor(() -> stored(4952, "您好，我是美信在线客服，请问有什么可以帮您？") != null);
        assertTrue(stored(4952, "您好，我是美信在线客服，请问有什么可以帮您？").isReceived());
    }

    @Test
    public void chatPicturesAreGroupedByDate() {
        login("13800000001", "123456");
        MessageDao dao = messages();
        // Three image messages for friend 2: two share one day and one falls on a later day, so
        // grouping yields two days.
        for (String at : new String[] {"2016-05-01 10:00:00", "2016-05-01 18:00:00", "2016-06-02 09:00:00"}) {
            Message2 m = new Message2();
            m.setUserId(2);
            m.setMsgType(2);
            m.setMsgOriginalImage(server.baseUrl() + "/photograph/a1/a1/a1a1avatar");
            m.setCreatedAt(at);
            dao.insertMessage(m);
        }
        ActMsgListImages pictures = Robolectric.buildActivity(ActMsgListImages.class, new Intent().putExtra("friend_id", 2))
                .setup().get();
        waitFor(() -> true);
        ListView days = null;
        // The last FriendListFragment among the activity's fragments supplies the list of days;
        // days stays null if there is none.
        for (Fragment f : pictures.getSupportFragmentManager().getFragments()) {
            days = f instanceof FriendListFragment ? (ListView) f.getView().findViewById(R.id.list_view) : days;
        }
        ListView byDate = days;
        waitFor(() -> byDate.getAdapter().getCount() == 2);
        // Row 0 holds the single later picture and row 1 the two of the earlier day, so the later
        // day is listed first; row 1's title is the earlier day.
        assertEquals(1, ((Container<?>) byDate.getAdapter().getItem(0)).size());
        assertEquals(2, ((Container<?>) byDate.getAdapter().getItem(1)).size());
        View day = byDate.getAdapter().getView(1, null, byDate);
        assertEquals("2016-05-01", ((TextView) day.findViewById(R.id.picture_title)).getText().toString());
    }
}

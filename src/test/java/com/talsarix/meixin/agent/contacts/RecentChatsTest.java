/*
 * Checks the Chat tab's recent list against a message that arrives from outside the app. With 张三
 * signed in and the tab open, the test logs in as 李四 directly through the server's HTTP API and
 * sends 张三 a text. It then waits for a row showing the sender, the text and an unread count, and
 * opens that row.
 */
package com.talsarix.meixin.agent.contacts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActMessageList;
import com.talsarix.meixin.agent.fragment.ChatFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RecentChatsTest extends ContactsTest {

    /** 李四, on another device, writes to 张三 while his Chat tab is open: the conversation comes up unread and opens. */
    @Test
    public void arrivingMessageListsItsConversationUnreadAndOpensIt() throws Exception {
        login("13800000001", "123456");
        ChatFragment chat = chatTab();
        // Waits until the server reports a listener for user 1, so the message sent next can reach
        // this session.
        waitFor(() -> server.isListening(1));
        // The token from this HTTP login lets the send below act as 李四.
        String token = post("/v1/user/login", "identifier=86+13800000002&password=e14fcd72fc01736928c70c08a0328de5").getString("token");
        // receiver_id=1 is 张三, and the text is URL-encoded as UTF-8 for the form body.
        post("/v1/message/send", "token=" + token + "&receiver_type=1&receiver_id=1&text=" + URLEncoder.encode("在吗", "UTF-8"));

        ListView latest = chat.getView().findViewById(R.id.list_view);
        waitFor(() -> latest.getCount() > 0);
        View row = latest.getAdapter().getView(0, null, latest);
        assertEquals("李四", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("在吗", ((TextView) row.findViewById(R.id.chat)).getText().toString());
        // notice_pop holds the unread count: 1, for the single message.
        assertEquals("1", ((TextView) row.findViewById(R.id.notice_pop)).getText().toString());

        click(latest, 0);
        Intent open = started(chat.getActivity(), ActMessageList.class);
        // Opening a one-to-one chat passes the sender's id 2 and name rather than a group id.
        assertEquals(2, open.getIntExtra("receiver_id", 0));
        assertEquals("李四", open.getStringExtra("receiver_name"));
    }

    /**
     * setDoOutput makes this a POST with the form as its body, and the reply is parsed as one JSON
     * object. An error status makes getInputStream throw, which fails the test.
     */
    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

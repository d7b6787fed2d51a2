/*
 * Profile-screen tests for editing the nickname and sex, uploading an avatar picked from a content
 * URI, and binding a missing email with a code. Each test logs in a seed user, acts on the screen,
 * waits until the screen shows the change, and then checks both the server's record and the stored
 * user.
 */
package com.talsarix.meixin.agent.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActUserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

/** AC8: editing one's own profile on ActUserProfile. */
public class UserProfileTest extends AccountTest {

    private static String text(Activity activity, int id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nicknameAndSexAreSavedOnTheServer() {
        login("13800000002", "123456");
        ActUserProfile profile = Robolectric.buildActivity(ActUserProfile.class).setup().get();
        assertEquals("李四", text(profile, R.id.nickname_tv));

        profile.findViewById(R.id.nickname_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("小李");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "小李".equals(text(profile, R.id.nickname_tv)));
        profile.findViewById(R.id.sex_layout).performClick();
        // Choosing item 0 in the sex list should show the asserted label and store 1 on the
        // server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "女".equals(text(profile, R.id.sex_tv)));

        assertEquals("小李", serverUser(2).get("nick_name").getAsString());
        assertEquals(1, serverUser(2).get("sex").getAsInt());
        assertEquals("小李", UserPrefs.getUser(prefs()).getNickName());
        // Any saved change sets RESULT_OK, so the screen that opened this one can refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void pickedImageIsUploadedAsTheAvatar() throws Exception {
        login("13800000001", "123456");
        ActUserProfile profile = Robolectric.buildActivity(ActUserProfile.class).setup().get();
        profile.findViewById(R.id.avatar_layout).performClick();
        // Clicking the avatar row starts a GET_CONTENT picker for a result and does not upload
        // anything yet.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        byte[] image = "picked image".getBytes("UTF-8");
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registering the bytes at this URI lets the screen read the picked image through its
        // content resolver.
        shadowOf(profile.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The old URL is captured so the wait can end once the stored avatar has changed.
        String before = serverUser(1).get("header_image_url").getAsString();
        waitFor(() -> !before.equals(UserPrefs.getUser(prefs()).getAvatar()));

        String avatar = UserPrefs.getUser(prefs()).getAvatar();
        assertEquals(avatar, serverUser(1).get("header_image_url").getAsString());
        try (InputStream in = new URL(avatar).openStream()) {
            // Downloading the new avatar URL returns exactly the uploaded bytes.
            assertArrayEquals(image, in.readAllBytes());
        }
    }

    @Test
    public void missingEmailIsBoundWithTheCodeSentToIt() {
        // Seed user 4952 has no email, so the screen shows its bind-email section.
        login("4000000000", "kefu123456");
        ActUserProfile profile = Robolectric.buildActivity(ActUserProfile.class).setup().get();
        assertEquals(profile.getString(R.string.bind_email), text(profile, R.id.bind_title));

        type(profile, R.id.bind_target, "kefu@example.com");
        profile.findViewById(R.id.send_captcha).performClick();
        waitFor(() -> server.securityCode("kefu@example.com") != null);
        type(profile, R.id.captcha, server.securityCode("kefu@example.com"));
        profile.findViewById(R.id.submit).performClick();
        // The email label updating shows that the bind reply has been applied, after which the
        // bind section is hidden.
        waitFor(() -> "kefu@example.com".equals(text(profile, R.id.email_tv)));

        assertEquals("kefu@example.com", serverUser(4952).get("email").getAsString());
        assertEquals(View.GONE, profile.findViewById(R.id.bind_layout).getVisibility());
    }
}

/*
 * Tests for the Account tab and the settings and password screens it leads to. Each test logs in
 * as a seeded user, drives the screens through Robolectric, and then checks both the app's stored
 * session and the server's live user record. Server replies arrive asynchronously, so each step
 * waits on a visible result with waitFor before asserting.
 */
package com.talsarix.meixin.agent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActModifyTradingPwd;
import com.talsarix.meixin.agent.activity.ActPasswordManage;
import com.talsarix.meixin.agent.activity.ActSetting;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.talsarix.meixin.agent.util.Md5Util;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** AC6, AC7, AC9 and SE7: the Account tab (OptionsFragment) and the screens it opens. */
public class AccountTabTest extends AccountTest {

    @Test
    public void accountTabShowsTheUserAndLogsOut() throws Exception {
        login("13800000001", "123456");
        // The token is kept so that, after logout, the server can be asked whether it still
        // accepts it.
        String token = UserPrefs.getToken(prefs());
        MXApplication app = MXApplication.getInstance();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // This must come before the main screen is built, so that its bindService call receives
        // the real service.
        bindPushService();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The push service, bound by the main screen, pings on an alarm once its socket is up.
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null && PushAgent.getInstance(app).isEnabled());
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(main.getString(R.string.tab_title_account));
        // The tab's fragment view exists only after the tab switch has run on the looper.
        waitFor(() -> main.findViewById(R.id.option_layout) != null);
        View tab = main.findViewById(R.id.option_layout).getRootView();
        // A card count of "1" and a filled account number show that the server's replies have been
        // applied, so the name checks below do not race them.
        waitFor(() -> "1".equals(text(tab, R.id.card_amount_tv)) && !text(tab, R.id.account_number_tv).isEmpty());
        assertEquals("张三", text(tab, R.id.name));
        // The mobile number is masked to its first three and last three digits: 13800000001
        // becomes "138****001".
        assertEquals("138****001", text(tab, R.id.nickname));

        // Logout needs the confirm dialog's positive button, and the logged-out layout appearing
        // marks the end of it.
        tab.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> tab.findViewById(R.id.logout_layout).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, tab.findViewById(R.id.option_layout).getVisibility());
        assertNull(UserPrefs.getUser(prefs()));
        assertFalse(PushAgent.getInstance(app).isEnabled());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        Intent service;
        // The loop drains started services until it finds the close action. It stops at null, so
        // the assert below fails if that intent was never sent.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !"com.talsarix.meixin.agent.service.ACTION_CLOSE".equals(service.getAction()));
        assertTrue(service != null);
        // Sending the old token from outside the app proves the server no longer accepts it,
        // answering with this error code.
        assertTrue(post("/v1/user/modify", "token=" + token).contains("\"error\":-2001"));
    }

    @Test
    public void verifyWhenOthersAddMeIsSavedOnTheServer() {
        login("13800000002", "123456");
        ActSetting setting = Robolectric.buildActivity(ActSetting.class).setup().get();
        View screen = setting.findViewById(R.id.layout_right).getRootView();
        // The row starts on the "need" label. Choosing dialog item 1 should switch it to "noneed",
        // both on the server and in the stored user.
        assertEquals(setting.getString(R.string.need), text(screen, R.id.right));

        setting.findViewById(R.id.layout_right).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> setting.getString(R.string.noneed).equals(text(screen, R.id.right)));

        assertFalse(serverUser(2).get("verify_when_follow").getAsBoolean());
        assertFalse(UserPrefs.getUser(prefs()).isNeedConfirm());
    }

    @Test
    public void tradingPasswordIsSetWithTheSmsCodeAfterTheCodeIsCheckedHere() {
        login("13800000001", "123456");
        ActPasswordManage manage = Robolectric.buildActivity(ActPasswordManage.class).setup().get();
        ActModifyTradingPwd trading = open(manage, R.id.modify_pwd_trading_layout, ActModifyTradingPwd.class);
        trading.findViewById(R.id.send_captcha).performClick();
        // The wait ends once the send button is disabled after being clicked.
        waitFor(() -> !trading.findViewById(R.id.send_captcha).isEnabled());
        // The server keys this mobile's code as "86 13800000001".
        String code = server.securityCode("86 13800000001");
        type(trading, R.id.new_pwd_et, "112233");
        type(trading, R.id.confirm_pwd_et, "112233");
        // Picks a code that surely differs from the real one: a real "000000" gets "000001", and
        // anything else gets "000000".
        type(trading, R.id.captcha, code.equals("000000") ? "000001" : "000000");
        trading.findViewById(R.id.submit).performClick();
        // A fixed pause is used instead of waitFor because nothing should finish, and it lets a
        // request sent by mistake come back.
        pause();
        assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
        assertFalse(trading.isFinishing());

        type(trading, R.id.captcha, code);
        trading.findViewById(R.id.submit).performClick();
        waitFor(trading::isFinishing);
        // The server stores the trading password as the MD5 of what was typed.
        assertEquals(Md5Util.md5("112233"), serverUser(1).get("paypassword").getAsString());
    }

    private static String text(View root, int id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A request to the replacement server as another client would send it. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form body goes out as UTF-8. Writing it makes the request a POST because output is
        // enabled.
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // For an HTTP status of 400 or above, getInputStream throws instead of returning the body,
        // so the test fails there.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

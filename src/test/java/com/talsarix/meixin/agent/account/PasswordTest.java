/*
 * Covers resetting a forgotten password with an emailed code, changing the login password with an
 * SMS code, and changing it with the old password. Each flow opens its screen from the login or
 * password-manage screen, reads any code straight from the server, and then checks that the
 * server's stored password is the MD5 of the new one.
 */
package com.talsarix.meixin.agent.account;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActFindPwd;
import com.talsarix.meixin.agent.activity.ActLogin;
import com.talsarix.meixin.agent.activity.ActModifyPwd;
import com.talsarix.meixin.agent.activity.ActModifyPwdOld;
import com.talsarix.meixin.agent.activity.ActPasswordManage;
import com.talsarix.meixin.agent.util.Md5Util;

import org.junit.Test;
import org.robolectric.Robolectric;

/** AC3-AC5: resetting a forgotten password and changing it by code or with the old one. */
public class PasswordTest extends AccountTest {

    private static String password(int userId) {
        // The server keeps passwords as the MD5 the app sends, so the tests compare against
        // Md5Util.md5.
        return serverUser(userId).get("password").getAsString();
    }

    @Test
    public void forgottenPasswordIsResetWithTheEmailedCode() {
        ActFindPwd find = open(Robolectric.buildActivity(ActLogin.class).setup().get(), R.id.find_pwd, ActFindPwd.class);
        ((Spinner) find.findViewById(R.id.country_spinner)).setSelection(1);
        waitFor(() -> find.findViewById(R.id.ll_register_overseas).isShown());
        type(find, R.id.email_et, "wangwu@example.com");
        find.findViewById(R.id.send_captcha).performClick();
        // The code appears on the server only once the send request has been handled.
        waitFor(() -> server.securityCode("wangwu@example.com") != null);
        type(find, R.id.captcha, server.securityCode("wangwu@example.com"));
        type(find, R.id.new_pwd, "newpass1");
        find.findViewById(R.id.submit).performClick();
        waitFor(find::isFinishing);

        assertEquals(Md5Util.md5("newpass1"), password(3));
    }

    @Test
    public void loginPasswordIsChangedWithACodeToOwnMobile() {
        login("13800000001", "123456");
        ActPasswordManage manage = Robolectric.buildActivity(ActPasswordManage.class).setup().get();
        ActModifyPwd modify = open(manage, R.id.modify_pwd_login_layout, ActModifyPwd.class);
        modify.findViewById(R.id.send_captcha).performClick();
        // The login-password code is keyed as "86 13800000001", without a plus sign.
        waitFor(() -> server.securityCode("86 13800000001") != null);
        type(modify, R.id.captcha, server.securityCode("86 13800000001"));
        type(modify, R.id.new_pwd_et, "newpass2");
        type(modify, R.id.confirm_pwd_et, "newpass2");
        modify.findViewById(R.id.submit).performClick();
        waitFor(modify::isFinishing);

        assertEquals(Md5Util.md5("newpass2"), password(1));
    }

    @Test
    public void loginPasswordIsChangedWithTheOldOne() {
        login("13800000002", "123456");
        ActPasswordManage manage = Robolectric.buildActivity(ActPasswordManage.class).setup().get();
        ActModifyPwdOld modify = open(manage, R.id.modify_pwd_old_layout, ActModifyPwdOld.class);
        // This flow needs no code, only the old password that seed user 2 logs in with.
        type(modify, R.id.old_pwd_et, "123456");
        type(modify, R.id.new_pwd_et, "newpass3");
        type(modify, R.id.confirm_pwd_et, "newpass3");
        modify.findViewById(R.id.submit).performClick();
        waitFor(modify::isFinishing);

        assertEquals(Md5Util.md5("newpass3"), password(2));
        // The stored user is updated too, so the local session keeps the new password's MD5.
        assertEquals(Md5Util.md5("newpass3"), UserPrefs.getUser(prefs()).getPassword());
    }
}

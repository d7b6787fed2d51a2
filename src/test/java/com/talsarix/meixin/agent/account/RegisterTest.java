/*
 * Registration tests for a mobile number with an SMS code and for an email after a confirm dialog.
 * Both check that the new account ends up stored as the logged-in user.
 */
package com.talsarix.meixin.agent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Spinner;

import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActRegister;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** AC2: registering on ActRegister, then being logged in. */
public class RegisterTest extends AccountTest {

    @Test
    public void chinaMobileRegistersWithTheSmsCodeAndIsLoggedIn() {
        ActRegister register = Robolectric.buildActivity(ActRegister.class).setup().get();
        // Without a country choice the screen takes a mobile number, and the server keys its code
        // as "+86 13900000009".
        type(register, R.id.phone_or_email, "13900000009");
        register.findViewById(R.id.send_captcha).performClick();
        waitFor(() -> server.securityCode("+86 13900000009") != null);
        type(register, R.id.captcha, server.securityCode("+86 13900000009"));
        type(register, R.id.pwd, "abcdef");
        register.findViewById(R.id.submit).performClick();
        waitFor(register::isFinishing);

        assertFalse(UserPrefs.getToken(prefs()).isEmpty());
        // On success the screen finishes with RESULT_OK, and the app switches to the new user's
        // id.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(UserPrefs.getUser(prefs()).getUserId(), MXApplication.getInstance().getUserId());

        // Clearing the session and logging in again proves that the server kept the account and
        // its password.
        UserPrefs.clearAll(prefs());
        login("13900000009", "abcdef");
        assertEquals("13900000009", UserPrefs.getUser(prefs()).getMobile());
    }

    @Test
    public void overseasEmailRegistersAfterTheConfirmDialog() {
        ActRegister register = Robolectric.buildActivity(ActRegister.class).setup().get();
        ((Spinner) register.findViewById(R.id.country_spinner)).setSelection(1);
        waitFor(() -> register.findViewById(R.id.ll_register_overseas).isShown());
        type(register, R.id.email_et, "newcomer@example.com");
        type(register, R.id.pwd, "abcdef");
        register.findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(register::isFinishing);

        assertEquals("newcomer@example.com", UserPrefs.getUser(prefs()).getEmail());
    }
}

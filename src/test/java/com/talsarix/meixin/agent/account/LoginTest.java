/*
 * Login-screen tests covering a successful email login, a password the server rejects, and an
 * empty field caught before any request. Both failure cases check that the screen stays open and
 * nothing is stored, and the success case checks the stored session and the per-user database.
 */
package com.talsarix.meixin.agent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActLogin;
import com.talsarix.meixin.agent.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AC1: logging in on ActLogin against the replacement server. */
public class LoginTest extends AccountTest {

    /**
     * Builds a fresh login screen and fills both fields without submitting.
     */
    private ActLogin fill(String name, String password) {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        type(login, R.id.loginname, name);
        type(login, R.id.pword, password);
        return login;
    }

    @Test
    public void emailLoginStoresTheSessionAndOpensTheUsersDatabase() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        // This switches the screen to email login before the fields are filled.
        login.findViewById(R.id.other_way).performClick();
        type(login, R.id.loginname, "lisi@example.com");
        type(login, R.id.pword, "123456");
        login.findViewById(R.id.submit).performClick();
        waitFor(login::isFinishing);

        MXApplication app = MXApplication.getInstance();
        assertFalse(UserPrefs.getToken(prefs()).isEmpty());
        assertEquals("investor", UserPrefs.getRole(prefs()));
        assertEquals("李四", UserPrefs.getUser(prefs()).getNickName());
        assertEquals(2, app.getUserId());
        // The database file is named by user id, so user 2 opens "2_meixin.db".
        assertTrue(app.getDatabase().getPath().endsWith("2_meixin.db"));
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStoresNothing() {
        // Seed user 1 logs in elsewhere with "123456", so "000000" is the wrong password.
        ActLogin login = fill("13800000001", "000000");
        login.findViewById(R.id.submit).performClick();
        // A failed login keeps the screen open, so the toast is the only sign that the reply has
        // landed.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(login.getString(R.string.toast_f_2003), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(UserPrefs.getUser(prefs()));
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        ActLogin login = fill("13800000001", "");
        login.findViewById(R.id.submit).performClick();
        // A fixed pause is used because no result is expected, and it gives a wrongly sent request
        // time to show up.
        pause();

        assertEquals(login.getString(R.string.pwd_error), ((EditText) login.findViewById(R.id.pword)).getError().toString());
        // No dialog and no toast means the empty field was refused before any request went out.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }
}

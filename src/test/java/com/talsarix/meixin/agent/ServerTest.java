package com.talsarix.meixin.agent;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.talsarix.meixin.agent.activity.ActLogin;
import com.talsarix.meixin.agent.service.MXPushService;
import com.talsarix.meixin.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: each test class gets a fresh replacement server, and the app is pointed
 * at it (meixin.server) before the application starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("meixin.server", server.baseUrl());
    }

    /**
     * Lets the replies already sent land, then closes the push sockets, so that a service left
     * behind neither acts in the next test nor is kicked by its logins.
     */
    @After
    public void closePushSockets() {
        settle();
        server.closePushSockets();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where loopj and the handlers deliver, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the replies of requests already sent land: runs the main looper until the server has
     * answered none over 15 rounds in a row (the handlers hand their result over to it, and a
     * message sync sleeps a second on it before it asks for the next page).
     */
    public static void settle() {
        int[] quiet = {0};
        waitFor(() -> (quiet[0] = server.isBusy() ? 0 : quiet[0] + 1) > 15);
    }

    /**
     * Creates the push service and hands it to bindService as Android would, so MainTabActivity
     * binds the real service (Robolectric binds nothing by itself).
     */
    public static MXPushService bindPushService() {
        MXPushService service = Robolectric.buildService(MXPushService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MXPushService.class), service.onBind(null));
        return service;
    }

    /** Logs in through the login screen as a user does (China, mobile number). */
    public static void login(String mobile, String password) {
        ActivityController<ActLogin> controller = Robolectric.buildActivity(ActLogin.class).setup();
        ActLogin activity = controller.get();
        ((EditText) activity.findViewById(R.id.loginname)).setText(mobile);
        ((EditText) activity.findViewById(R.id.pword)).setText(password);
        ((Button) activity.findViewById(R.id.submit)).performClick();
        waitFor(activity::isFinishing);
    }
}

package com.talsarix.meixin.agent.account;

import static org.robolectric.Shadows.shadowOf;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActSetting;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import android.widget.TextView;

public class ScratchTest extends AccountTest {
    @Test
    public void settings() {
        login("13800000002", "123456");
        ActSetting s = Robolectric.buildActivity(ActSetting.class).setup().get();
        System.out.println("SCRATCH version=" + ((TextView) s.findViewById(R.id.version)).getText());
        s.findViewById(R.id.check_update_layout).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        System.out.println("SCRATCH toast1=" + ShadowToast.getTextOfLatestToast());
        server.seed().getAsJsonObject("profile").addProperty("version", "2");
        s.findViewById(R.id.check_update_layout).performClick();
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).size() > 0);
        System.out.println("SCRATCH notif=" + shadowOf(nm).getAllNotifications().get(0).extras);
        s.findViewById(R.id.clear_cache_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "缓存已清空".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        System.out.println("SCRATCH cleared");
    }
}

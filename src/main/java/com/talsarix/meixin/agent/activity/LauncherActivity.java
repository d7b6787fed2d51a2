/*
 * Shows a portrait splash layout and clears this app's notifications. After 1.5 seconds, a Timer
 * thread opens MainTabActivity, passing along any launchBundle extra, then finishes this screen.
 * Leaving the screen cancels the pending launch, and coming back schedules a fresh one.
 */
package com.talsarix.meixin.agent.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.talsarix.meixin.agent.R;

import java.util.Timer;
import java.util.TimerTask;

public class LauncherActivity extends Activity {
    public SharedPreferences prefs;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_launcher);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        timer = new Timer();
        timer.schedule(new LaunchTask(), 1500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A cancelled Timer cannot take new tasks, which is why onRestart builds a new one instead
        // of reusing this.
        timer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        timer = new Timer();
        timer.schedule(new LaunchTask(), 1500);
    }

    class LaunchTask extends TimerTask {
        public void run() {
            // Cancelling from inside the task lets the timer's thread end once this run returns.
            timer.cancel();
            Intent mainIntent = new Intent(LauncherActivity.this, MainTabActivity.class);

            Bundle bundle1 = getIntent().getBundleExtra("launchBundle");
            // Forwarded only when present, so MainTabActivity sees no launchBundle extra
            // otherwise.
            if(bundle1 != null) {
                mainIntent.putExtra("launchBundle", getIntent().getBundleExtra("launchBundle"));
            }

            LauncherActivity.this.startActivity(mainIntent);
            LauncherActivity.this.finish();
        }
    }
}

/*
 * Starts or stops the push service on each broadcast, based on login state and connectivity. With
 * no stored user, or with no active network at all, it cancels the scheduled ping alarm if one
 * exists and sends the service its close intent. With a user and a connected network, it sends the
 * open intent instead. A network that exists but is not connected is only logged, and the service
 * is left as it is.
 */
package com.talsarix.meixin.agent.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.service.MXPushService;

public class NetworkReceiver extends BroadcastReceiver {
	/**
	 * Reloaded on every broadcast, so it carries no state from one call to the next.
	 */
	private SharedPreferences preferences;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("NetworkReceiver", intent.getAction());
		
		preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// getUser returns null when the uid or password is missing, and this branch treats that as
		// logged out.
		if (UserPrefs.getUser(preferences) == null) {
			Log.i("NetworkReceiver", "user logout");
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent heartbeatIntent = MXPushService
					.createPingIntent(context.getApplicationContext());
			// With FLAG_NO_CREATE, this returns the existing PendingIntent or null and never
			// creates one. It only finds the alarm if an equal ping intent was registered with
			// request code 0.
			PendingIntent operation = PendingIntent.getService(
					context.getApplicationContext(), 0, heartbeatIntent,
					PendingIntent.FLAG_NO_CREATE);
			if (operation != null) {
				Log.i("NetworkReceiver", "cancel");
				// Cancels both the alarm and the PendingIntent, so the token is released as well
				// as unscheduled.
				am.cancel(operation);
				operation.cancel();
				Toast.makeText(context, "user logout am.cancel(operation)",
						Toast.LENGTH_SHORT).show();
			}
			context.startService(MXPushService.createCloseIntent(context
					.getApplicationContext()));
		} else {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Only the CONNECTED detailed state counts as online; connecting and other
			// intermediate states fall through to the else branch.
			if (info != null
					&& info.getDetailedState() == DetailedState.CONNECTED) {
				Log.i("NetworkReceiver", "network connected");

				context.startService(MXPushService.createOpenIntent(context
						.getApplicationContext()));
			} else {
				// A non-null network that is not connected is only logged. Teardown happens only
				// when there is no active network at all.
				if (info != null) {
					Log.i("NetworkInfo state name ", info.getDetailedState()
							.name());
				} else {
					Log.i("NetworkReceiver", "network lost connection");

					AlarmManager am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					Intent heartbeatIntent = MXPushService
							.createPingIntent(context.getApplicationContext());
					PendingIntent operation = PendingIntent.getService(
							context.getApplicationContext(), 0, heartbeatIntent,
							PendingIntent.FLAG_NO_CREATE);
					if (operation != null) {
						am.cancel(operation);
						operation.cancel();
						Toast.makeText(context, "network lost connection am.cancel(operation)",
								Toast.LENGTH_SHORT).show();
					}
					context.startService(MXPushService.createCloseIntent(context
							.getApplicationContext()));
				}
			}
		}
	}
}

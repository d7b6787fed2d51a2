package com.talsarix.meixin.agent;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.LauncherActivity;
import com.talsarix.meixin.agent.database.DatabaseManager;
import com.talsarix.meixin.agent.entity.Device;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.response.DeviceHandler;
import com.talsarix.meixin.agent.response.JsonResponseHandler;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The app's process-wide state: preferences, the API client, the signed-in user's id and the
 * per-user database. On first start the device is registered, which gives the analytics events
 * their device id, and the device's A/B test group is fetched. A clicked push notice opens the app
 * at the product or post it names.
 */
public class MXApplication extends Application {

    private static MXApplication instance;

    private SharedPreferences preferences;
    private SQLiteDatabase database;
    private int userId;

    public static MXApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        loadUserId();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        if (UserPrefs.getDeviceId(preferences) == 0) {
            registerDevice();
        }
        getPushAgent().setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                // A clicked notice opens the app at what its extra fields name (type and id), which
                // LauncherActivity hands on to MainTabActivity as its launchBundle.
                Bundle launch = new Bundle();
                launch.putSerializable("launchBundle", msg.extra == null ? new HashMap<String, String>() : new HashMap<String, String>(msg.extra));
                context.startActivity(new Intent(context, LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("launchBundle", launch));
            }
        });
    }

    private void registerDevice() {
        RequestParams params = new RequestParams();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("platform", "3");
        params.put("model", Build.MODEL);
        params.put("identifier", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        getApiClient().postRegister(params, new DeviceHandler() {
            @Override
            public void onResult(Device device) {
                UserPrefs.setDeviceId(preferences, device.getDeviceId());
                getApiClient().getAbTest(new RequestParams(), "YOUR_APP_KEY", device.getDeviceId(), new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        UserPrefs.setAbTest(preferences, response.toString());
                    }
                });
            }
        });
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public MeixinApi getApiClient() {
        return MeixinApi.getInstance();
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Reads the signed-in user's id from the stored user; 0 when nobody is signed in.
     */
    public void loadUserId() {
        User user = UserPrefs.getUser(preferences);
        userId = user == null ? 0 : user.getUserId();
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = DatabaseManager.getInstance(this).open(userId);
        }
        return database;
    }

    public synchronized void reopenDatabase() {
        closeDatabase();
        getDatabase();
    }

    public synchronized void closeDatabase() {
        DatabaseManager.getInstance(this).close();
        database = null;
    }

    public int getWidthPixels() {
        return getDisplayMetrics().widthPixels;
    }

    public int getHeightPixels() {
        return getDisplayMetrics().heightPixels;
    }

    private DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public PushAgent getPushAgent() {
        return PushAgent.getInstance(this);
    }
}

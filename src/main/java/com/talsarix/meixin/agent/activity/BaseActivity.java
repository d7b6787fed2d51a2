/*
 * Serves as the common base for screens: onCreate puts a custom title view into the action bar and
 * copies shared objects (preferences, API client, database, push agent and three integers) from
 * the application singleton into fields. Helper methods build request parameter sets from those
 * preferences. The track methods assemble a one-item JSON event list and post it through the API
 * client. Subclasses must call super.onCreate before touching any of these fields, since they are
 * only filled there.
 */
package com.talsarix.meixin.agent.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.MeixinApi;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.util.DateUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public abstract class BaseActivity extends AppCompatActivity {
    public MeixinApi apiService; // web api service
    public SharedPreferences prefs;
    /**
     * Filled in onCreate: sessionState takes the application's user id, versionCode its width in
     * pixels and channelId its height in pixels.
     */
    public int sessionState;
    public int versionCode;
    public int channelId;
    protected ActionBar actionBar;
    private View actionBarView;
    public TextView titleView;
    private MXApplication app;
    protected PushAgent pushAgent;
    /**
     * Stays null until onCreate copies the application's database into it.
     */
    protected SQLiteDatabase database = null;

    protected long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup action bar
        actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme supplies no action bar, so the calls
        // below assume one is present.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with a null parent ignores the layout root's own layout parameters, which is
        // why explicit wrap-content, match-parent and centred parameters are passed to
        // setCustomView.
        actionBarView = inflater.inflate(R.layout.actionbar_home, null);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone; the
        // setters after it switch home, up and title back on, so moving this line below them would
        // hide those elements.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        titleView = (TextView)actionBarView.findViewById(R.id.title);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // From here on the fields take values held by the application singleton; the integer
        // fields are copied once and are not refreshed later.
        app = MXApplication.getInstance();

        prefs = app.getPreferences();
        apiService = app.getApiClient();
        database = app.getDatabase();
        sessionState = app.getUserId();
        versionCode = app.getWidthPixels();
        channelId = app.getHeightPixels();
        pushAgent = app.getPushAgent();
    }

    // Tool Methods
    protected RequestParams buildTokenParams() {
        // With a stored user the request carries its token; without one it identifies the device
        // instead, with device_type fixed to 2 and the hash-based id from getDeviceId2.
        RequestParams params = new RequestParams();
        if(UserPrefs.getUser(prefs) != null) {
            // User already registered
            params.put("token", UserPrefs.getToken(prefs));
        }else {
            // User not registered yet
            params.put("device_type", "2");
            params.put("device_identifier", getDeviceId2());
        }
        return params;
    }

    protected RequestParams buildAppParams() {
        RequestParams params = new RequestParams();
        params.put("platform", "3");
        // The fixed platform value 3 is sent together with the package name.
        params.put("identifier", getPackageName());
        return params;
    }

    protected RequestParams buildCommonParams() {
        RequestParams params = new RequestParams();

        params.put("app_key", "YOUR_APP_KEY");
        // getVersionName throws a RuntimeException rather than returning null, so a failed lookup
        // aborts building the parameters.
        params.put("version", getVersionName(this));
        params.put("device_id", UserPrefs.getDeviceId(prefs));

        return params;
    }

    /**
     * Sends a single event stamped with the current time, adding user_id only when a user is
     * stored; the data parameter is a JSON list holding that one map, shaped like
     * [{"event_key":key,"user_id":id,"time":formatted time}].
     */
    protected void trackEvent(String key, FriendRequestHandler handler) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("event_key", key);

        if(UserPrefs.getUser(prefs) != null) {
            User user =  UserPrefs.getUser(prefs);
            if(user != null) {
                data.put("user_id", user.getUserId());
            }
        }
        data.put("time", DateUtil.formatMillisToDateTime(System.currentTimeMillis()));

        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        dataList.add(data);

        // When the stored device id is 0 nothing is posted and the handler is never called, so
        // callers cannot rely on a callback.
        if(UserPrefs.getDeviceId(prefs) != 0) {
            RequestParams params = buildCommonParams();
            Gson gson = new Gson();
            params.put("data", gson.toJson(dataList));

            apiService.postEvents(params, handler);
        }
    }


    /**
     * Works like trackEvent but also adds an extra map whose end_time is formatted from the
     * current clock, just as time is, so both carry the moment of the call.
     */
    protected void trackEventWithEnd(String key, long endTime, FriendRequestHandler handler) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("event_key", key);

        if(UserPrefs.getUser(prefs) != null) {
            User user =  UserPrefs.getUser(prefs);
            if(user != null) {
                data.put("user_id", user.getUserId());
            }
        }
        data.put("time", DateUtil.formatMillisToDateTime(System.currentTimeMillis()));


        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("end_time", DateUtil.formatMillisToDateTime(System.currentTimeMillis()));
        data.put("extra", extra);

        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        dataList.add(data);

        if(UserPrefs.getDeviceId(prefs) != 0) {
            RequestParams params = buildCommonParams();
            Gson gson = new Gson();
            params.put("data", gson.toJson(dataList));

            apiService.postEvents(params, handler);
        }

    }


    /**
     * Adds id to extra only when activityId is nonzero, so passing 0 sends no id.
     */
    protected void trackEventWithId(String key, int activityId, long endTime, FriendRequestHandler handler) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("event_key", key);

        if(UserPrefs.getUser(prefs) != null) {
            User user =  UserPrefs.getUser(prefs);
            if(user != null) {
                data.put("user_id", user.getUserId());
            }
        }
        data.put("time", DateUtil.formatMillisToDateTime(System.currentTimeMillis()));


        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("end_time", DateUtil.formatMillisToDateTime(System.currentTimeMillis()));
        if(activityId != 0) {
            extra.put("id", activityId);
        }
        data.put("extra", extra);

        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        dataList.add(data);

        if(UserPrefs.getDeviceId(prefs) != 0) {
            RequestParams params = buildCommonParams();
            Gson gson = new Gson();
            params.put("data", gson.toJson(dataList));

            apiService.postEvents(params, handler);
        }

    }


    /**
     * groupId and topicId are each omitted from extra when 0; for groupId 5 and topicId 0 the
     * extra holds only end_time and group_id 5.
     */
    protected void trackEventWithGroup(String key, int groupId, int topicId, long endTime, FriendRequestHandler handler) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("event_key", key);

        if(UserPrefs.getUser(prefs) != null) {
            User user =  UserPrefs.getUser(prefs);
            if(user != null) {
                data.put("user_id", user.getUserId());
            }
        }
        data.put("time", DateUtil.formatMillisToDateTime(System.currentTimeMillis()));

        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("end_time", DateUtil.formatMillisToDateTime(System.currentTimeMillis()));
        if(groupId != 0) {
            extra.put("group_id", groupId);
        }
        if(topicId != 0) {
            extra.put("topic_id", topicId);
        }
        data.put("extra", extra);

        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        dataList.add(data);

        if(UserPrefs.getDeviceId(prefs) != 0) {
            RequestParams params = buildCommonParams();
            Gson gson = new Gson();
            params.put("data", gson.toJson(dataList));

            apiService.postEvents(params, handler);
        }

    }

    protected String getVersionName(Context context) {
        try {
            // Flags 0 requests no optional package details; only versionName is read.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取设备ID。
     */
    protected String getDeviceId2() {
        // String concatenation turns a null device id into the text null, so the hash below always
        // has a string to work on.
        String pseudo_id = "" + ((TelephonyManager)getBaseContext().getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        // Both halves come from the same int hash; for a hash of 1 the result is 0000000000000001
        // followed by 0000000100000001, and a negative hash sign-extends, filling the upper bits
        // of both halves with ones.
        UUID deviceUuid = new UUID(pseudo_id.hashCode(), ((long)pseudo_id.hashCode() << 32) | pseudo_id.hashCode());
        return deviceUuid.toString().replace("-", "");
    }

    /**
     * enable web cache.
     */
    protected void enableWebCache(WebView webView) {
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they have expired and only
        // goes to the network when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);   // enable web cache
    }
}

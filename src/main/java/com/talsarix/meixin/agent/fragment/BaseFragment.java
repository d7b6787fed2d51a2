/*
 * Base class for the app's fragments. onCreate copies the default preferences, API client,
 * database, push agent, user id and screen size from the MXApplication singleton into fields, so
 * subclasses must call super.onCreate before they touch any of them. Subclasses override loadData,
 * which the nested handler also calls when it gets message 0. Requests are built with createParams
 * (adds the token only when one is stored) or createCommonParams (app key, version name, device
 * id). postEvent wraps one event map in a list, turns it into JSON with Gson and posts it only
 * when a non-zero device id is stored.
 */
package com.talsarix.meixin.agent.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.MeixinApi;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.util.DateUtil;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment {

    private MXApplication application;
    protected MeixinApi apiClient;
    protected SQLiteDatabase database = null;
    protected int userRole;
    protected int screenWidth;
    protected int screenHeight;

    public FragmentHandler handler = new FragmentHandler(this);

    /**
     * Holds the fragment only through a WeakReference, so a queued message does not keep a
     * destroyed fragment reachable. Once the fragment has been collected, message 0 is dropped,
     * and any other message code is ignored.
     */
    public static class FragmentHandler extends Handler {

        WeakReference<BaseFragment> fragmentRef;

        FragmentHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case 0:
                    if (fragment != null) {
                        fragment.loadData();
                    }
                    break;
            }
        }
    }

    /**
     * Empty by default. Subclasses put their fetch here, and it runs both from their own lifecycle
     * code and from handler message 0.
     */
    public void loadData() {
    }

    /**
     * No-op hook that TokenFragment's handler calls for its subclasses to refresh.
     */
    public void onRefresh() {
    }

    /**
     * No-op hook for fragments that show the login state, such as OptionsFragment.
     */
    public void updateLoginState() {
    }

    protected SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        application = MXApplication.getInstance();
        // userRole is filled from getUserId, so it holds whatever the application reports as the
        // user id.
        userRole = application.getUserId();
        database = application.getDatabase();
        apiClient = application.getApiClient();
        screenWidth = application.getWidthPixels();
        screenHeight = application.getHeightPixels();
        pushAgent = application.getPushAgent();
    }

    protected RequestParams createParams() {
        RequestParams params = new RequestParams();
        // A missing or empty stored token leaves the params without a "token" key rather than
        // sending an empty value.
        if(!TextUtils.isEmpty(UserPrefs.getToken(preferences))) {
            params.put("token", UserPrefs.getToken(preferences));
        }
        return params;
    }

    protected RequestParams createCommonParams() {
        RequestParams params = new RequestParams();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("version", getAppVersion(getActivity()));
        params.put("device_id", UserPrefs.getDeviceId(preferences));

        return params;
    }

    /**
     * Returns this app's own versionName. NameNotFoundException is rethrown unchecked, so callers
     * such as createCommonParams get no fallback value.
     */
    protected String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected PushAgent pushAgent;
    /**
     * Builds a single-element list: {event_key, user_id when a user is stored, time, extra:
     * {end_time}}. It is sent as the JSON "data" field on top of the common params.
     */
    protected void postEvent(String eventKey, FriendRequestHandler callback) {
        Map<String, Object> event = new HashMap<>();
        event.put("event_key", eventKey);

        if (UserPrefs.getUser(preferences) != null) {
            User user = UserPrefs.getUser(preferences);
            if (user != null) {
                event.put("user_id", user.getUserId());
            }
        }
        // Both time and extra.end_time are taken from the clock while the event is being built, so
        // they differ only by the moment between the two reads.
        event.put("time", DateUtil.formatMillisToDateTime(System.currentTimeMillis()));

        Map<String, String> extra = new HashMap<String, String>();
        extra.put("end_time", DateUtil.formatMillisToDateTime(System.currentTimeMillis()));
        event.put("extra", extra);

        List<Map<String, Object>> eventsList = new ArrayList<>();
        eventsList.add(event);
        // With a stored device id of 0 nothing is sent, and postEvent never invokes callback.
        if (UserPrefs.getDeviceId(preferences) != 0) {
            RequestParams params = createCommonParams();
            params.put("data", (new Gson()).toJson(eventsList));
            apiClient.postEvents(params, callback);
        }
    }
}

/*
 * Serves as a base for fragments that send requests with the stored login token. onCreate gathers
 * the preferences, the user id, the database and the API client into fields, and createParams
 * returns parameters holding only that token. Each instance owns a handler that turns a message
 * with what 0 into a call to onRefresh through a weak reference. Here onRefresh does nothing and
 * canScrollVertically reports false.
 */
package com.talsarix.meixin.agent.fragment;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.MeixinApi;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.widget.ScrollableLayout;

import java.lang.ref.WeakReference;

public class TokenFragment extends BaseFragment implements ScrollableLayout.CanScrollVerticallyDelegate {

    private MXApplication app;
    protected int userId;
    protected SharedPreferences prefs;
    protected SQLiteDatabase database = null;
    protected MeixinApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        app = MXApplication.getInstance();
        userId = app.getUserId();
        database = app.getDatabase();
        api = app.getApiClient();
    }

    /**
     * Static, so it holds no implicit reference to the fragment; only the weak reference links
     * them, and a pending message does not keep the fragment reachable.
     */
    public static class WeakHandler extends Handler {
        WeakReference<TokenFragment> ref;

        WeakHandler(TokenFragment fragment) {
            ref = new WeakReference<TokenFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the fragment has been collected, in which case message 0 is dropped.
            TokenFragment fragment = ref.get();

            // message 0 asks the fragment to refresh, if it is still alive
            switch (msg.what) {
                case 0:
                    if (fragment != null) fragment.onRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created when the fragment is constructed, before onCreate; its messages run on the looper of
     * the thread that constructed it.
     */
    public WeakHandler handler = new WeakHandler(this);

    @Override
    protected RequestParams createParams() {
        RequestParams params = new RequestParams();
        // The token is read on each call, so a token changed in preferences is used by the next
        // request.
        params.put("token", UserPrefs.getToken(prefs));
        return params;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public boolean canScrollVertically(int i) {
        // Returns false for every direction value i.
        return false;
    }
}

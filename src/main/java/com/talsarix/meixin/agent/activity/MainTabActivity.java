/*
 * Hosts the four-tab main screen and ties it to the background push service, the push SDK, server
 * sync and in-app updates. onCreate builds the tabs, choosing the first fragment by an experiment
 * flag, and, when a login token exists, binds the push service and syncs friends, then groups,
 * then each group's profile into local DAOs. Push messages arrive through onMessage and go to
 * refreshTab, which maps tab numbers 1-4 to tab positions 0-3 and either updates badges or
 * refreshes the visible fragment. A version check can lead to downloadApk, whose ApkDownloadTask
 * and messageHandler share downloadTasks, progressBuilder and downloadedBytes to drive one
 * progress notification and then install the APK.
 */
package com.talsarix.meixin.agent.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.adhoc.adhocsdk.AdhocTracker;
import com.adhoc.adhocsdk.ExperimentFlags;
import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.GroupDao;
import com.talsarix.meixin.agent.database.GroupMemberDao;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.DownloadProgress;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.entity.Group;
import com.talsarix.meixin.agent.entity.Message2;
import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.entity.Version;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.fragment.AssetFragment;
import com.talsarix.meixin.agent.fragment.ChatFragment;
import com.talsarix.meixin.agent.fragment.HomeFragment;
import com.talsarix.meixin.agent.fragment.HouseFragment;
import com.talsarix.meixin.agent.fragment.OptionsFragment;
import com.talsarix.meixin.agent.response.CountHandler;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.response.GroupHandler;
import com.talsarix.meixin.agent.response.GroupListHandler;
import com.talsarix.meixin.agent.response.UsersResponseHandler;
import com.talsarix.meixin.agent.response.AppVersionHandler;
import com.talsarix.meixin.agent.service.MXPushService;
import com.talsarix.meixin.agent.util.ApiLevelUtil;
import com.talsarix.meixin.agent.util.DownloadTask;
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.util.PermissionUtils;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/*
 * 应用主界面
 */
public class MainTabActivity extends BaseActivity implements MXPushService.MessageListener {
    
    private static final String TAG = MainTabActivity.class.getSimpleName();

    /**
     * Set in onCreate; refreshTab finds tab fragments through it, using each tab's title string as
     * the fragment tag.
     */
    private FragmentManager fragmentManager;
    private FragmentTabHost tabHost;
    /**
     * Non-null only while the push service is connected; onNewIntent, onResume and onDestroy check
     * it before unbinding or resetting the listener.
     */
    private MXPushService pushService;
    /**
     * Holds group member rows, which createGroupInfoCallback deletes and reinserts per group. Like
     * the two stores below, it is created only when a login token exists.
     */
    private GroupMemberDao messageStore;
    private FriendDao contactStore;
    private GroupDao groupStore;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private FinishReceiver finishReceiver;
    /**
     * Download jobs keyed by URL in downloadInBackground, so a repeated request for the same URL
     * reuses the existing job instead of creating a second one.
     */
    private Map<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
    /**
     * Built by showDownloadNotification; messageHandler only updates it, so progress messages rely
     * on it having been built first.
     */
    private NotificationCompat.Builder progressBuilder;
    /**
     * Created on the first login-elsewhere notice and reused afterwards, so repeated notices lead
     * to a single dialog.
     */
    private AlertDialog kickDialog;
    /**
     * Double-back-to-exit flag: the first back press sets it, and a what 0 message 3 seconds later
     * clears it.
     */
    private boolean backPressed = false;
    
    /**
     * The house and account badges are only shown or hidden by refreshTab, while the asset and
     * chat badges show counts through updateBadge.
     */
    private TextView noticeHouse;
    private TextView noticeAsset;
    private TextView noticeChat;
    private TextView noticeAccount;

    //主界面N个Fragment
    private Class<?> tabFragments[] = {
        HouseFragment.class,
        AssetFragment.class,
        ChatFragment.class,
        OptionsFragment.class,
    };

    //对比组Fragments    
    private Class<?> tabFragmentsAlt[] = {
                        HomeFragment.class,
                        AssetFragment.class,
                        ChatFragment.class,
                        OptionsFragment.class,
                };    
    //主界面N个Fragment对应的图标
    private int tabIcons[] = {
        R.drawable.tab_house_selector,
        R.drawable.tab_asset_selector,
        R.drawable.tab_latest_selector,
        R.drawable.tab_account_selector,
    };

    //主界面N个Fragment对应的标题
    private int tabTitles[] = {
        R.string.tab_title_house,
        R.string.tab_title_asset,
        R.string.tab_title_chat,
        R.string.tab_title_account,
    };
    
    //推送服务连接
    private ServiceConnection serviceConnection = new ServiceConnection() {
            // Clears the reference so later lifecycle code neither unbinds nor calls a lost
            // service.
            @Override
            public void onServiceDisconnected(ComponentName name) {
                pushService = null;
            }
            
            // Takes the service from the local binder, runs its start command directly, and
            // registers this activity so pushes reach onMessage.
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                MXPushService.LocalBinder localBinder = (MXPushService.LocalBinder) binder;
                pushService = localBinder.getService();
                pushService.onStartCommand(null, 0, 0);
                pushService.setListener(MainTabActivity.this);
            }
        };
 
      //初始化友盟PushSDK
	private void initPushSdk() {
		// Called once from onCreate: configures notification sound on the push agent and reports
		// the app start.
		pushAgent.setNotificationPlaySound(1);
		pushAgent.onAppStart();
	}
	
    private void enablePushSdk() {
        // Called from onResume while logged in; the registration result comes back through
        // registerCallback, which uploads the device token.
        pushAgent.enable(registerCallback);
    }
    private void disablePushSdk() {
        // Disables only when the agent is enabled or the device is registered, so a logged-out
        // resume with nothing registered skips the call.
        if (pushAgent.isEnabled() || UmengRegistrar.isRegistered(this)) {
            pushAgent.disable();
        }
    }
    //友盟消息注册回调
    public IUmengRegisterCallback registerCallback = new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String token) {
                // Each successful registration uploads the registration id to the server.
                uploadDeviceToken();
            }
        };
    //上传友盟PushSDK注册成功后获取的token
    private void uploadDeviceToken() {
        // Sends the registration id along with the login token params. On error it retries exactly
        // once, with fresh params and a plain handler, so a second failure is not retried.
        RequestParams params = buildTokenParams();
        params.put("device_token", pushAgent.getRegistrationId());
        
        apiService.postDeviceToken(params, new FriendRequestHandler() {
                @Override
                public void onError(ApiException e) {
                    RequestParams params = buildTokenParams();
                    params.put("device_token", pushAgent.getRegistrationId());
                    apiService.postDeviceToken(params, new FriendRequestHandler());					
                }
            });
    }
    //启动处理缓存的消息，目前暂时只处理关联的宝贝和帖子
    private void handleLaunchBundle() {
        // Opens the detail screen that a notification launch asked for: the intent's
        // "launchBundle" bundle holds a serialized string map under the same key. CROWDFUNDING
        // opens product detail and POST opens post detail; any other type does nothing.
        Bundle bundle = getIntent().getBundleExtra("launchBundle");
        Map<String, String> msg = null;
        if (bundle != null) {
            msg = (Map<String, String>) bundle.getSerializable("launchBundle");
            
            if (msg != null && msg.size() > 0) {
              
                    // For example, {type=POST, id=12} starts post detail with post_id 12, while
                    // {type=POST} with no id starts nothing.
                    if (msg.get("type").equals("CROWDFUNDING")) {
                        Intent intent = new Intent(this, ActProductDetail.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Funding funding = new Funding();
                        if (!TextUtils.isEmpty(msg.get("id"))) {
                            // Product detail opens even without an id; the Funding then carries no
                            // id.
                            funding.setId(Integer.valueOf(msg.get("id")));
                        }
                        intent.putExtra("funding", funding);
                        startActivity(intent);
                    }
                    else if (msg.get("type").equals("POST")) {
                        Intent intent = new Intent(this, ActPostDetail.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (!TextUtils.isEmpty(msg.get("id"))) {
                            intent.putExtra("post_id", Integer.valueOf(msg.get("id")));
                            startActivity(intent);
                        }
                    }

            }
        }
    }
    //来自推送服务的消息
    @Override
    public void onMessage(Bundle b) {
        // The bundle carries a tab number (0 means no tab refresh), a sender id, an optional
        // Message2 and an optional notice text. An empty bundle is ignored.
        if (!b.isEmpty()) {
            int tabIndex = b.getInt("tab");
            int fromId = b.getInt("id");
            Message2 m = (Message2) b.getSerializable("msg");

            if (tabIndex != 0) {
                // For chat pushes the sender becomes a chat key: "p_" plus the id for a private
                // message (no message, or group id 0), "g_" plus the id otherwise. With no chat
                // open the tab refreshes fully; with another chat open only the badge updates;
                // with that same chat open nothing happens. Example: fromId 7 and group id 0 give
                // "p_7", so an open chat "p_7" skips the refresh.
                if(tabIndex==3){
                    String query;
                    if(m == null || m.getGroupId()==0){
                        query = "p_"+fromId;
                    }else{
                        query = "g_"+fromId;
                    }
                    String chatId = UserPrefs.getCurrentChatId(prefs);
                    if(TextUtils.isEmpty(chatId)){
                        refreshTab(tabIndex, true);
                    }else if(!chatId.equals(query)){
                        refreshTab(tabIndex, false);
                    }
                }else{
                refreshTab(tabIndex, true);
                
                }
            }

            // Any non-empty notice means the account logged in elsewhere, and the shared
            // kickDialog forces a logout.
            String notice = b.getString("notice");
            
            if (!TextUtils.isEmpty(notice)) {
                if (kickDialog == null) {
                    kickDialog = buildLogoutDialog("您的帐号已在别的设备登录").create();
                }
                
                // Checking isShowing keeps repeated notices from stacking dialogs.
                if (!kickDialog.isShowing()) {
                    kickDialog.show();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // a push notice that the screen in front handed on (logged in elsewhere)
        if (intent.hasExtra("notice")) {
            // Handles the notice through the same path as a push from the service.
            onMessage(intent.getExtras());
        }
        // Unbinds the old connection only when a service is known to be bound, then binds a newly
        // created connection object so the new binding is separate from the old one.
        if (pushService != null) {
            unbindService(serviceConnection);
        }
        
        serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    pushService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    MXPushService.LocalBinder localBinder = (MXPushService.LocalBinder) binder;
                    pushService = localBinder.getService();
                    pushService.onStartCommand(null, 0, 0);
                    pushService.setListener(MainTabActivity.this);
                }
            };
            
        bindService(MXPushService.createOpenIntent(getApplicationContext()), serviceConnection, Context.BIND_AUTO_CREATE);
    }
 
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
        // 124 is the request code passed to PermissionUtils.requestPermissions in onCreate; other
        // codes fall back to the default handling.
        case 124:
            PermissionUtils.showDeniedHint(this, permissions, grantResults);
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_layout);
        // startTime is reported in onDestroy as the main page duration.
        startTime = System.currentTimeMillis();
        //动态获取需要的权限
        PermissionUtils.requestPermissions(this, 124);
	    
        //启动友盟Track代码
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(true);
        //启动PushSDK
        initPushSdk();
        
        // Detail screens from the launch bundle start on top of this activity before the tabs are
        // built.
        handleLaunchBundle();
        
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(tabTitles[0]);
        actionBar.setDisplayOptions(16);
        titleView.setText("做世界的房东");
        // The push service, the DAOs and the sync only run with a saved login token; without one
        // the stores stay null and the sync callbacks are never created.
        if (!TextUtils.isEmpty(UserPrefs.getToken(prefs))) {
            bindService(MXPushService.createOpenIntent(getApplicationContext()), serviceConnection, Context.BIND_AUTO_CREATE);
            
            contactStore = new FriendDao(database);
            groupStore = new GroupDao(database);
            // The stores are created before the sync below because its callbacks write to them. A
            // stored version code that differs from the installed one starts the friends, group
            // list and group profile sync; the code is saved only after the group list arrives, so
            // a failed sync runs again on the next start.
            messageStore = new GroupMemberDao(database);
            //保存的版本号与当前版本号不一致时重新同步
        if (UserPrefs.getVCode(prefs) != getVersionCode(getApplicationContext())) {
               	 //拉取好友信息
                apiService.getFriendList(buildTokenParams(), createGroupSyncCallback());
            }
            
            // The unread count becomes the asset tab badge through createUnreadCallback.
            apiService.fetchUnreadCount(buildTokenParams(), createUnreadCallback());
        }
        
        fragmentManager = getSupportFragmentManager();
        
        // Used by the download notification code and by installApk.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Runs after fragmentManager is set, because tab change callbacks call refreshTab, which
        // looks fragments up through it.
        initTabs();
        
        // The version check runs on every start, whether or not the user is logged in.
        apiService.checkVersion(buildAppParams(), createVersionCallback());

        trackEvent("startup", new FriendRequestHandler());
        // Lets any component finish this activity by broadcasting the maintab action.
        finishReceiver = new FinishReceiver(this);
        finishReceiver.registerAction("com.talsarix.meixin.agent.maintab");
    }
    
    private void initTabs() {
        noticeHouse = (TextView) findViewById(R.id.notice1);
        noticeAsset = (TextView) findViewById(R.id.notice2);
        noticeChat = (TextView) findViewById(R.id.notice3);
        noticeAccount = (TextView) findViewById(R.id.notice4);
        
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(getApplicationContext(), getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.setBackgroundColor(getResources().getColor(R.color.chat_input_bar_bg));
        
        // The divider and tab widget background are only set on Honeycomb or later.
        if (ApiLevelUtil.isHoneycombOrLater()) {
            tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
            tabHost.getTabWidget().setBackgroundColor(getResources().getColor(R.color.chat_input_bar_bg));
        }

        // The experiment flag "testFlag" defaults to A. A uses tabFragments and B uses
        // tabFragmentsAlt, which differ only in the first tab. Both share titles and icons, so tab
        // ids match in both groups. Any other flag value adds no tabs.
        ExperimentFlags experimentFlags = AdhocTracker.getExperimentFlags(this);

       if (experimentFlags.getStringFlag("testFlag", "A").equals("A")) {
        for (int i = 0; i < tabFragments.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getResources().getString(tabTitles[i]))
                .setIndicator(createTabIndicator(i));
            tabHost.addTab(tabSpec, tabFragments[i], null);
            }
       	}else if (experimentFlags.getStringFlag("testFlag", "A").equals("B")) {
		 for (int i = 0; i < tabFragmentsAlt.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getResources().getString(tabTitles[i]))
                .setIndicator(createTabIndicator(i));
            tabHost.addTab(tabSpec, tabFragmentsAlt[i], null);
       	 }
       }
       

            
        // Tab ids are the title strings, so each branch passes the tab's position plus one to
        // refreshTab. With newData false this only redraws badges: the house and account notices
        // are hidden, and the asset and chat counts are reread from prefs.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    if (tabId.equals(getResources().getString(R.string.tab_title_house))) {
                        actionBar.setTitle(tabTitles[0]);
                        titleView.setText(tabTitles[0]);
                            refreshTab(1, false);
                    } else if (tabId.equals(getResources().getString(R.string.tab_title_asset))) {
                        actionBar.setTitle(tabTitles[1]);
                        titleView.setText(tabTitles[1]);
                        refreshTab(2, false);
                    } else if (tabId.equals(getResources().getString(R.string.tab_title_chat))) {
                        actionBar.setTitle(tabTitles[2]);
                        titleView.setText(tabTitles[2]);
                        refreshTab(3, false);
                    } else if (tabId.equals(getResources().getString(R.string.tab_title_account))) {
                        actionBar.setTitle(tabTitles[3]);
                        titleView.setText(tabTitles[3]);
                        refreshTab(4, false);
                    }
                }
            });
    }
    //自定义Tab标签视图
    private View createTabIndicator(int position) {
        // The indicator is a single TextView with the title as text and the icon drawn above it.
        TextView txtView = (TextView) View.inflate(this, R.layout.indicator_view, null);
        txtView.setText(tabTitles[position]);
        txtView.setCompoundDrawablesWithIntrinsicBounds(null,
            getResources().getDrawable(tabIcons[position]), null, null);
        return txtView;
    }
    
    private AlertDialog.Builder buildLogoutDialog(String message) {
        // Not cancelable, so the user must confirm. OK clears all prefs, cancels any existing ping
        // alarm, sends the push service its close intent, opens login and finishes this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        UserPrefs.clearAll(prefs);
                        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so
                        // only an already scheduled ping is cancelled.
                        PendingIntent pingIntent = PendingIntent.getService(
                            MainTabActivity.this,
                            0,
                            MXPushService.createPingIntent(MainTabActivity.this),
                            PendingIntent.FLAG_NO_CREATE);
                        if (pingIntent != null) {
                            am.cancel(pingIntent);
                            pingIntent.cancel();
                        }
                        startService(MXPushService.createCloseIntent(MainTabActivity.this));
                        startActivity(new Intent(MainTabActivity.this, ActLogin.class));
                        finish();
                    }
                });
        
        return builder;
    }
    
    /**
     * Tab numbers 1-4 map to tab positions 0-3. newData true either shows the notice or refreshes
     * the fragment, and the fragment is refreshed only when its tab is currently selected.
     */
    public void refreshTab(int tabIndex, boolean newData) {
        switch (tabIndex) {
        case 1:
            noticeHouse.setVisibility((newData) ? View.VISIBLE : View.GONE);
            // The instanceof check is needed because in experiment group B position 0 holds
            // HomeFragment instead.
            if (newData && tabHost.getCurrentTab() == 0 && fragmentManager.findFragmentByTag(getResources().getString(R.string.tab_title_house)) instanceof HouseFragment) {
                ((HouseFragment)
                    fragmentManager.findFragmentByTag(getResources().getString(R.string.tab_title_house))).onRefresh();
            }
            break;
        case 2:
            // The asset badge shows the trend number that createUnreadCallback saved.
            updateBadge(noticeAsset, UserPrefs.getTrendNumber(prefs));
            if (newData && tabHost.getCurrentTab() == 1) {
                ((AssetFragment)
                    fragmentManager.findFragmentByTag(getResources().getString(R.string.tab_title_asset))).onRefresh();
            }
            break;
        case 3:
            // The chat badge shows the saved new message count.
            updateBadge(noticeChat, UserPrefs.getNewMsgCount(prefs));
            if (newData && tabHost.getCurrentTab() == 2) {
                ((ChatFragment)
                    fragmentManager.findFragmentByTag(getResources().getString(R.string.tab_title_chat))).onRefresh();
            }
            break;
        case 4:
            // The account tab only toggles its notice; a refresh asks OptionsFragment to update
            // its login state.
            noticeAccount.setVisibility((newData) ? View.VISIBLE : View.GONE);
            if (newData && tabHost.getCurrentTab() == 3) {
                ((OptionsFragment)
                    fragmentManager.findFragmentByTag(getResources().getString(R.string.tab_title_account))).updateLoginState();
            }
            break;
        default:
        	break;
        }
    }
    //更新标签的未读气泡
    private void updateBadge(TextView badge, int cnt) {
        // Zero hides the badge, any other count is shown, and counts above 99 become "...".
        // Examples: 5 shows "5", 150 shows "...".
        if (cnt != 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(
                String.valueOf((cnt > 99) ? "..." : cnt));
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    private AppVersionHandler createVersionCallback() {
        return new AppVersionHandler() {
            @Override
            public void onResult(Version version) {
                // The server version string is parsed as an integer and compared with the
                // installed versionCode. Even versions go to showUpdateDialog. Odd versions show a
                // test-build dialog to a fixed list of four user ids and the normal dialog to
                // other logged-in users; logged-out users see nothing. Example: with 40 installed,
                // 42 gives the update dialog, and 43 gives the test dialog to listed ids.
                if (Integer.parseInt(version.getVersion()) >
                    getVersionCode(MainTabActivity.this)) {
                    if (Integer.parseInt(version.getVersion()) % 2 == 0) {
                        showUpdateDialog(version);
                    } else {
                    		//指定的内测用户下载测试版
                        if (UserPrefs.getUser(prefs) != null) {
                        User user = UserPrefs.getUser(prefs);
                        if (user.getUserId() == 1647 ||
                            user.getUserId() == 9 ||
                            user.getUserId() == 2516 ||
                            user.getUserId() == 13) {
                            new AlertDialog.Builder(MainTabActivity.this)
                                .setTitle("此为最新测试版，设计师们，请马上更新！")
                                .setMessage(!TextUtils.isEmpty(version.getNewFeatures()) ? version.getNewFeatures() : "此为最新测试版，设计师们，请马上更新！")
                                .setCancelable(false)
                                .setPositiveButton("下载新版", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The test-build URL replaces "Meixin" with
                                            // "MeixinTest" in the normal download URL, so a path
                                            // ending in Meixin.apk ends in MeixinTest.apk.
                                            String testUrl = version.getDownloadUrl().replace("Meixin", "MeixinTest");
                                            downloadApk(testUrl, version.getVersion());
                                        }
                                    }).show();
                        } else {
                            showUpdateDialog(version);
                        }
                        }
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                // Shows the API error code as a toast.
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }
        };
    }
    //获取未读数回调
    private CountHandler createUnreadCallback() {
        return new CountHandler() {
            @Override
            public void onCount(int count) {
                // The count is saved before refreshTab(2) because the badge reads it from prefs; a
                // zero count leaves the badge as it is.
                UserPrefs.setTrendNumber(prefs, count);

                if (count != 0) {
                    refreshTab(2, true);
                }
            }

            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }
        };
    }
    
    protected void showUpdateDialog(final Version version) {
        // mustUpdate "1" offers only the download button; any other value also adds a dismiss
        // button. Both dialogs are non-cancelable.
        if (!TextUtils.isEmpty(version.getMustUpdate()) &&
            version.getMustUpdate().equals("1")) {
            new AlertDialog.Builder(this)
                .setTitle("更新提示")
                .setMessage(!TextUtils.isEmpty(version.getNewFeatures()) ?
                    version.getNewFeatures() : "为了保持数据正常显示，建议您更新至最新版！")
                .setCancelable(false)
                .setPositiveButton("下载新版", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            downloadApk(version.getDownloadUrl(), version.getVersion());
                        }
                    }).show();
        } else {
            new AlertDialog.Builder(this)
                .setTitle("更新提示")
                .setMessage(!TextUtils.isEmpty(version.getNewFeatures()) ?
                    version.getNewFeatures() : "为了保持数据正常显示，建议您更新至最新版！")
                .setCancelable(false)
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                .setPositiveButton("下载新版", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            downloadApk(version.getDownloadUrl(), version.getVersion());
                        }
                    }).show();
        }
    }

    /**
     * Looks up the app's own package; the checked exception is rethrown as unchecked.
     */
    protected int getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private UsersResponseHandler createGroupSyncCallback() {
        return new UsersResponseHandler() {
            @Override
            public void handleUsers(Container<User> users) {
                // Updates a friend when the user id is already stored and inserts it otherwise.
                // The group list fetch follows even for an empty list, but not after an error.
                if (users != null && users.size() > 0) {
                    for (User contact : users) {
                        if (contactStore.getFriend(contact.getUserId()) != null) {
                            contactStore.updateFriend(contact);
                        } else {
                            contactStore.insertFriend(contact);
                        }
                    }
                }
                //拉取群信息
                apiService.fetchGroupList(buildTokenParams(), createGroupListCallback());
            }

            @Override
            public void handleError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }
        };
    }
    //拉取群列表回调
    private GroupListHandler createGroupListCallback() {
        return new GroupListHandler() {
            @Override
            public void onGroups(Container<Group> list) {
                // Upserts each group and requests its profile. VCode and Version are saved after
                // the loop whatever the list size, so the next start skips the sync. The profile
                // requests are asynchronous and may finish after that save.
                if (list != null && list.size() > 0) {
                    for (Group group : list) {
                        if (groupStore.getGroup(group.getGroupId()) != null) {
                            groupStore.updateGroup(group);
                        } else {
                            groupStore.insertGroup(group);
                        }
                        
                        RequestParams params = buildTokenParams();
                        params.put("group_id", group.getGroupId());
                        apiService.getGroupProfile(params, createGroupInfoCallback());
                    }
                }
                
                UserPrefs.setVCode(prefs, getVersionCode(getApplicationContext()));
                UserPrefs.setVersion(prefs, getVersionCode(getApplicationContext()));
            }
            
            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }
            
        };
    }

    private GroupHandler createGroupInfoCallback() {
        return new GroupHandler() {
            @Override
            public void onGroup(Group group) {
                // Deleting the group and its members before reinserting keeps rows from
                // duplicating and drops members the server no longer lists. Each member is tagged
                // with the group id before it is inserted.
                groupStore.deleteGroup(group.getGroupId());
                messageStore.deleteGroupMembers(group.getGroupId());
                groupStore.insertGroup(group);
                
                for (User u : group.getMembers()) {
                    u.setGroupId(group.getGroupId());
                    messageStore.insertGroupMember(u);
                }
            }

            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }
        };
    }
    
    /**
     * The cache file name comes from the version, so version 42 gives MX42.apk in the apks cache
     * dir. A missing file starts a fresh download with concurrency 4. For an existing file, a
     * nonzero recorded length below the file size counts as partial and is resumed; otherwise the
     * file is installed directly. Example: 2,000,000 of 5,000,000 bytes resumes, and a recorded 0
     * installs.
     */
    public void downloadApk(String url, String version) {
        File cacheFile = CacheDirs.getCacheFile(this,
            "apks", new File("MX" + version + ".apk").getName());
        // The database is fetched before the DownloadTask instances below use it.
        database = MXApplication.getInstance().getDatabase();

        if (!cacheFile.exists()) {
            new DownloadTask(url, database).setKey(url);
            new ApkDownloadTask().execute(new String[]{url, cacheFile.getAbsolutePath(), "4"});
        } else {
            Long fileLength = cacheFile.length();
            Integer downloaded = new DownloadTask(url, database).getDownloadedLength();
            
            if (downloaded != 0 && downloaded < fileLength) {
                new DownloadTask(url, database).setKey(url);
                new DownloadTask(url, database).close();
                new ApkDownloadTask().execute(new String[]{url, cacheFile.getAbsolutePath(), "4"});
            } else {
                if (!TextUtils.isEmpty(cacheFile.getAbsolutePath())) {
                    installApk(cacheFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * doInBackground finds or creates the URL's DownloadTask on a worker thread, and onPostExecute
     * shows the first notification on the UI thread.
     */
    class ApkDownloadTask extends AsyncTask {
        String downloadUrl = null;
        DownloadTask downloader = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showProgress((DownloadProgress) result);
        }

        protected DownloadProgress downloadInBackground(String... params) {
            // The parameter order is URL, file path, then concurrency as a string, matching
            // downloadApk.
            downloadUrl = params[0];
            String filePath = params[1];
            int concurrency = Integer.parseInt(params[2]);
            downloader = downloadTasks.get(downloadUrl);
            
            if (downloader == null) {
                downloader = new DownloadTask(downloadUrl, filePath, concurrency, MainTabActivity.this, messageHandler, database);
                downloadTasks.put(downloadUrl, downloader);
            }
            
            // Returns null when the job is already running, so a repeated request does not rebuild
            // the notification.
            return (downloader.isRunning()) ? null : downloader.getProgress();
        }

        protected void showProgress(DownloadProgress progress) {
            // release is called only when a progress was returned.
            if (progress != null) {
                showDownloadNotification(progress);
                downloader.release();
            }
        }
    }

    /**
     * Running byte total: showDownloadNotification seeds it, and each progress message adds to it.
     */
    private NotificationManager notificationManager = null;
    private int downloadedBytes = 0;
    
    /**
     * Handles two kinds of message: what 1 is download progress from the DownloadTask that
     * received this handler, and what 0 is the delayed reset from handleBackPress.
     */
    private Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	//what为1时表示下载进度
                if (msg.what == 1) {
                    // obj is the task key, arg1 the bytes just received and arg2 the total size.
                    String fpath = (String) msg.obj;
                    int incr = msg.arg1;
                    int total = msg.arg2;
                    
                    downloadedBytes += incr;

                    // Example: 2,500,000 of 10,000,000 bytes gives 0.25, formatted as "25%". A
                    // total of zero or less skips the bar update but still reposts the
                    // notification.
                    if (total > 0) {
                        NumberFormat percentFormat = NumberFormat.getPercentInstance();
                        double progress = downloadedBytes / (double) total;
                        BigDecimal percent = new BigDecimal(String.valueOf(progress));
                        progressBuilder.setProgress(total,
                            downloadedBytes, false)
                                       .setContentText("正在下载")
                                       .setContentInfo(percentFormat.format(percent));
                    }
                    //Android 4.1以上新的Notification
                    if (ApiLevelUtil.isJellyBeanOrLater()) {
                        notificationManager.notify(R.string.mx_name, progressBuilder.build());
                    } else {
                        notificationManager.notify(R.string.mx_name, progressBuilder.getNotification());
                    }
                    //下载进度达到100%
                    if (downloadedBytes == total) {
                        progressBuilder.setProgress(0, 0, false)
                            .setContentText("下载完成")
                            .setOngoing(false);
                        if (ApiLevelUtil.isJellyBeanOrLater()) {
                            notificationManager.notify(R.string.mx_name, progressBuilder.build());
                        } else {
                            notificationManager.notify(R.string.mx_name, progressBuilder.getNotification());
                        }
                        //如果下载任务没被回收掉
                        if (downloadTasks.get(fpath) != null) {
                            downloadTasks.get(fpath).setKey(fpath);
                            downloadTasks.get(fpath).close();
                            downloadTasks.remove(fpath);
                        }
                        //安装下载完毕的APK
                        String localFile = msg.getData().getString("localFile");

                        if (!TextUtils.isEmpty(localFile)) {
                            installApk(localFile);
                        }
                    }
                    //下载失败
                    if(incr == 0){
                    	progressBuilder.setProgress(0, 0, false).setOngoing(false).setContentText("下载失败");
                    	if (ApiLevelUtil.isJellyBeanOrLater()) {
                        notificationManager.notify(R.string.mx_name, progressBuilder.build());
                    	} else {
                        notificationManager.notify(R.string.mx_name, progressBuilder.getNotification());
                    	}
                    }
                } else if (msg.what == 0) {
                    // Reset 3 seconds after the first back press, so the next press needs a new
                    // confirmation.
                    backPressed = false;
                }
            }
        };

    private void showDownloadNotification(DownloadProgress progress) {
        // The id R.string.mx_name is used for every notify call, so updates replace one
        // notification and installApk can cancel it.
        PendingIntent pendingIntent =
            PendingIntent.getActivity(this, R.string.app_name, new Intent(Intent.ACTION_MAIN), PendingIntent.FLAG_UPDATE_CURRENT);
        // Seeding with the bytes already completed lets handler increments continue from a resumed
        // point.
        downloadedBytes = progress.getCompleted();
        
        progressBuilder = new NotificationCompat.Builder(this)
            .setContentTitle("talsarix.apk")
            .setOngoing(true)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setLargeIcon(BitmapFactory.decodeResource(getResources(), android.R.drawable.stat_sys_download))
            .setProgress(progress.getTotal(), progress.getCompleted(), false)
            .setContentIntent(pendingIntent);
      	//Android 4.1以上新的Notification
        if (ApiLevelUtil.isJellyBeanOrLater()) {
            notificationManager.notify(R.string.mx_name, progressBuilder.build());
        } else {
            notificationManager.notify(R.string.mx_name, progressBuilder.getNotification());
        }
    }
    
    private void installApk(String filePath) {
        // Removes the progress notification, then opens the package installer with ACTION_VIEW,
        // the APK MIME type and a file Uri.
        notificationManager.cancel(R.string.mx_name);
        Uri uri = Uri.fromFile(new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // While logged in, a bound service gets this activity as its listener again and is rebound
        // or unbound depending on isRestricted, and the push SDK is enabled; without a token the
        // SDK is disabled. The chat badge is refreshed on every resume.
        if (!TextUtils.isEmpty(UserPrefs.getToken(prefs))) {
        	//重新设置推送服务的消息监听
            if (pushService != null) {
                pushService.setListener(this);
                if (!pushService.isRestricted()) {
                    bindService(MXPushService.createOpenIntent(getApplicationContext()), serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    unbindService(serviceConnection);
                }
            }
            
            enablePushSdk();
        } else {
            disablePushSdk();
        }
        //刷新聊天标签
        refreshTab(3, true);
        //友盟页面统计代码
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the analytics call in onResume.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The listener is detached before unbinding so the service no longer calls back into a
        // destroyed activity.
        unregisterReceiver(finishReceiver);
        if (pushService != null) {
        	//移除推送服务的监听器回调
            pushService.setListener(null);
            unbindService(serviceConnection);
        }
        
        if (kickDialog != null) {
            kickDialog.dismiss();
        }
        //置空主界面对象，释放内存
        tabHost = null;
        // Reports the main page time since startTime and a shutdown event, then sets the open flag
        // in prefs.
        trackEventWithEnd(
            "main_page", startTime, new FriendRequestHandler());
        trackEvent("shutdown", new FriendRequestHandler());
        UserPrefs.setOpen(prefs, true);
        super.onDestroy();
    }
    //再按一次退出
    private void handleBackPress() {
        // The first press shows a toast and schedules a what 0 message after 3000 ms; a second
        // press within that window finishes the activity and exits the process.
        if (!backPressed) {
            backPressed = true;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            messageHandler.sendEmptyMessageDelayed(0, 3000);
        } else {
            finish();
            System.exit(0);
        }
    }
    //物理键盘“返回”处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        
        // The back key goes to handleBackPress without calling super; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        
        return ret;
    }
 
//广播退出逻辑    
    class FinishReceiver extends BroadcastReceiver {
        /**
         * self lets registerAction register this receiver instance with the given context.
         */
        FinishReceiver self;
        Context context = null;
        
        public FinishReceiver(Context context) {
            this.context = context;
            this.self = this;
        }
        
        public void registerAction(String acAction) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(acAction);
            context.registerReceiver(self, filter);
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the maintab action finishes the enclosing activity.
            if (action.equals("com.talsarix.meixin.agent.maintab")) {
                finish();
            }
        }
    }
}

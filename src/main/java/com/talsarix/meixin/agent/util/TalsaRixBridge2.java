/*
 * Native side of a WebView page bridge. Page calls open app screens through Intents, several of
 * them also bumping an analytics counter, show a dialog, or store share data. Native code answers
 * by running javascript: URLs in the same WebView. Login is asynchronous: login posts the page's
 * key, nonce and sign plus token or device fields to the API client, and its callback turns the
 * result into JSON and dispatches a TalsarixBridgeLoginReady DOM event. For the title, showTitle
 * asks the page to pass its markup back to showSource, which forwards the title through the
 * Handler.
 */
package com.talsarix.meixin.agent.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.adhoc.adhocsdk.AdhocTracker;
import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.MeixinApi;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActAttachmentDownload;
import com.talsarix.meixin.agent.activity.ActAttachmentList;
import com.talsarix.meixin.agent.activity.ActAttachmentManage;
import com.talsarix.meixin.agent.activity.ActFundingList;
import com.talsarix.meixin.agent.activity.ActLogin;
import com.talsarix.meixin.agent.activity.ActMessageList;
import com.talsarix.meixin.agent.activity.ActModifyTradingPwd;
import com.talsarix.meixin.agent.activity.ActPostDetail;
import com.talsarix.meixin.agent.activity.ActPostList;
import com.talsarix.meixin.agent.activity.ActProductDetail;
import com.talsarix.meixin.agent.activity.ActQa;
import com.talsarix.meixin.agent.activity.ActWeb;
import com.talsarix.meixin.agent.activity.ActWebShare;
import com.talsarix.meixin.agent.entity.AuthO;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.entity.Share;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.LoginCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TalsaRixBridge2 implements TalsaRixBridgeInterface {
    private Context context;
    private Share share;
    private Activity activity;
    private WebView webView;
    private SharedPreferences prefs;
    private MeixinApi client;
    private Handler handler;
    private MXApplication application;
    /**
     * Starts empty and is replaced only by the four-argument constructor; redirectShowEbookList
     * hands it to the next screen.
     */
    private ArrayList<Ebook> ebooks=new ArrayList<Ebook>();

    public TalsaRixBridge2(Context context, Handler handler, WebView webView) {
        this.application = MXApplication.getInstance();
        // The cast throws ClassCastException unless the context is an Activity; after it, activity
        // and context are the same object.
        this.activity = (Activity) context;
        this.context = context;
        this.handler = handler;
        this.webView = webView;
        this.prefs = application.getPreferences();
        this.client = application.getApiClient();
    }

    public TalsaRixBridge2(Context context, Handler handler, WebView webView, ArrayList<Ebook> ebooks) {
        this.application = MXApplication.getInstance();
        this.activity = (Activity) context;
        this.context = context;
        this.handler = handler;
        this.webView = webView;
        this.prefs = application.getPreferences();
        this.client = application.getApiClient();
        this.ebooks = ebooks;
    }

    public Share getShare() {
        return share;
    }

    /**
     * With any stored user, the request carries only the token. Otherwise it identifies the device
     * by type "2" and the hashed id from getId.
     */
    private RequestParams apiBaseParams() {
        RequestParams params = new RequestParams();
        if(UserPrefs.getUser(prefs) != null) {
            params.put("token", UserPrefs.getToken(prefs));
        } else {
            params.put("device_type", String.valueOf(2));
            params.put("device_identifier", getId());
        }

        return params;
    }

    private String getId() {
        // TelephonyManager.getDeviceId needs the phone-state permission. Concatenating with ""
        // turns a null id into the text "null" before hashing.
        TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService("phone");
        String DEVICE_ID = TelephonyMgr.getDeviceId();
        String header = "" + DEVICE_ID;
        // Both UUID halves come from the same hashCode, so equal device ids always give the same
        // string, and removing the dashes leaves 32 hex digits.
        UUID deviceUuid = new UUID(header.hashCode(), ((long)header.hashCode() << 32) | header.hashCode());
        String deviceId = deviceUuid.toString().replace("-", "");
        return  deviceId;
    }

    @Override
    public void login(String key, String nonce, String sign) {
        RequestParams params = apiBaseParams();
        params.put("key", key);
        params.put("nonce", nonce);
        params.put("sign", sign);

        // The reply arrives later in the LoginCallback from handler(); nothing reaches the page
        // until onResult runs.
        client.postOfficialAuth(params, handler());
    }
    private LoginCallback handler() {
        return new LoginCallback() {
            @Override
            public  void onResult(AuthO authO) {
                // Builds {nonce, signature, user:{id}}, taking the id from the application. Gson
                // turns this into a JSON object literal that is spliced directly into the event
                // script as its detail.
                HashMap user = new HashMap();
                user.put("nonce", authO.getNonce());
                user.put("signature", authO.getSign());
                HashMap user_info = new HashMap();
                user_info.put("id", application.getUserId());
                user.put("user", user_info);
                com.google.gson.Gson gson = new com.google.gson.Gson();
                String loginValue = gson.toJson(user);
                talsaRixBridgeLoginReady(loginValue);
            }

            @Override
            public void onError(ApiException e) {
                // A failure only shows a toast for the error code; the page receives no event.
                ToastHelper.showToast(context,e.getCode());
            }
        };
    }
    private void talsaRixBridgeLoginReady(final String login){
        // Posting to the view runs loadUrl on its UI thread, whatever thread delivers the
        // callback.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Uses CustomEvent where the page supports it; otherwise it falls back to
                // document.createEvent and sets evt.detail by hand.
                webView.loadUrl("javascript:if (window.CustomEvent) {" +
                        "(function () {var evt = new CustomEvent('TalsarixBridgeLoginReady', { detail: " + login + " });" +
                        "" + " document.dispatchEvent( evt );})();} else {(function () { var evt" + " = document.createEvent('Event'); evt.initEvent('TalsarixBridgeLoginReady'," + " true, true); evt.detail = " + login + "; document.dispatchEvent(evt);})" + "();}");
            }
        });
    }

    @Override
    public void talsaRixBridgeReady() {
        // Calls loadUrl directly, so callers must already be on the WebView's thread. The event
        // uses the same CustomEvent fallback as the login event.
        webView.loadUrl("javascript:if (window.CustomEvent) { (function () {var evt = new CustomEvent('TalsarixBridgeReady');" + "document.dispatchEvent(evt);})();} else {(function() { var evt = document.createEvent('Event');" + " evt.initEvent('TalsarixBridgeReady', true, true); document.dispatchEvent(evt);})();}");
    }
    @Override
    public void showTitle() {
        // Expects the bridge to be reachable in the page as window.TalsarixBridge. The page sends
        // back its html innerHTML wrapped in head tags, which arrives in showSource.
        webView.loadUrl("javascript:window.TalsarixBridge.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
    }

    @Override
    public void showSource(String html) {
        if(html.contains("<title>")){
            // 7 is the length of "<title>". For "<title>Home</title>", the cut runs from just
            // after the open tag to the first close tag after it, giving "Home".
            String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>", html.indexOf("<title>") + 7));
            // Message.obtain leaves what at 0, so the handler gets only the title in obj.
            Message msg = Message.obtain();
            msg.obj = title;
            handler.sendMessage(msg);
        }
    }

    @Override
    public int redirectItem(int fundingID, int state, String url) {
        // Only the id and the url, carried in the finishedAt field, reach the product screen; the
        // call always returns 1.
        Funding funding = new Funding();
        funding.setId(fundingID);
        funding.setFinishedAt(url);
        context.startActivity(new Intent(context, ActProductDetail.class).putExtra("funding", funding));
        return 1;
    }


    @Override
    public void redirectItemList() {
        context.startActivity(new Intent(context,ActFundingList.class));
        AdhocTracker.incrementStat(context, "productClickTimes", 1);
    }

    @Override
    public void redirectPostShow(int postID) {
        context.startActivity(new Intent(context, ActPostDetail.class).putExtra("post_id", postID));
        AdhocTracker.incrementStat(context, "module6ClickTimes", 1);
    }

    @Override
    public void redirectPostList() {
        context.startActivity(new Intent(context,ActPostList.class));
        AdhocTracker.incrementStat(context, "module6ClickTimes", 1);
    }

    @Override
    public void redirectEbookList() {
        context.startActivity(new Intent(context,ActAttachmentList.class));
        AdhocTracker.incrementStat(context, "ebookClickTimes", 1);
    }

    @Override
    public void redirectQaList(String url) {
        // A null or empty link opens no screen and bumps no counter.
        if(!TextUtils.isEmpty(url)) {
            context.startActivity(new Intent(context, ActQa.class).putExtra("link",url));
            AdhocTracker.incrementStat(context, "qaClickTimes", 1);
        }
    }

    @Override
    public void redirectUrl(String url, int goback) {
        if(!TextUtils.isEmpty(url)) {
            // goback 0 opens ActWeb with extra "link"; any other value opens ActWebShare with
            // extra "url", so the two screens read different keys.
            if(goback==0) {
                context.startActivity(new Intent(context, ActWeb.class).putExtra("link", url));
            }else {
                context.startActivity(new Intent(context, ActWebShare.class).putExtra("url",url));
            }
        }
    }

    @Override
    public void redirectShowEbookList(int id) {
        // Passes the list given at construction, which is empty when the three-argument
        // constructor was used.
        context.startActivity(new Intent(context, ActAttachmentManage.class).putExtra("ebooks", ebooks));
    }

    @Override
    public void downloadEbook(String name, String image, String attachment_link) {
        Ebook ebook = new Ebook();
        ebook.setLegend(name);
        ebook.setCover(image);
        ebook.setPath(attachment_link);
        context.startActivity(new Intent(context, ActAttachmentDownload.class).putExtra("ebook", ebook));
    }

    @Override
    public void getMeixinService() {
        // A non-empty stored token counts as signed in. Otherwise the login screen opens and this
        // Activity finishes.
        if (!TextUtils.isEmpty(UserPrefs.getToken(prefs))) {
            context.startActivity(new Intent(context, ActMessageList.class)
                    .putExtra("receiver_id", 4952)
                    .putExtra("receiver_name", "示例客服")
                    .putExtra("detail", true)
                    .putExtra("ParentClassName", "ActFundingDetail"));
        }else {
            context.startActivity(new Intent(context, ActLogin.class));
            activity.finish();
        }
    }

    @Override
    public void getTelService(String message) {
        // ACTION_DIAL only fills in the dialer and places no call.
        Intent tel_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: 4000 123 456"));
        context.startActivity(tel_intent);
    }

    @Override
    public void getBuyingTip(int verify_idendity, final String tip, String message) {
        // Uses the same sign-in test as getMeixinService. Signed-in users see the tip in a dialog
        // whose positive button opens the dialer with the same number as getTelService.
        if (!TextUtils.isEmpty(UserPrefs.getToken(prefs))) {
            new AlertDialog.Builder(context)
                    .setTitle("购买提示")
                    .setMessage(tip)
                    .setPositiveButton("联系销售", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent tel_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: 4000 123 456"));
                            context.startActivity(tel_intent);
                        }
                    })
                    .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }else {
            context.startActivity(new Intent(context, ActLogin.class));
            // finish() ends the host Activity, as getMeixinService does.
            finish();
        }
    }

    @Override
    public void redirectRegister() {
        context.startActivity(new Intent(context, ActLogin.class));

    }

    @Override
    public void showBigPics(int index, String[] src_array) {
        for(String item:src_array){
            System.out.println(item.toString());
        }
    }

    @Override
    public void finish() {
        activity.finish();
    }

    @Override
    public void forgetPassword() {
        context.startActivity(new Intent(context, ActModifyTradingPwd.class));
    }

    @Override
    public void wechatShare(String share_session) {
        if(!TextUtils.isEmpty(share_session)) {
            // Stores the parsed share for getShare. Empty input keeps any earlier value, and share
            // stays null until the first non-empty call.
            share=new com.google.gson.Gson().fromJson(share_session,Share.class);
        }
    }
}

/*
 * Robolectric tests of ActWeb and its JavaScript bridge object. Each test opens a server link and
 * then calls bridge methods directly, the way page scripts would. It then checks what the activity
 * did: loaded URLs, its finish and result code, and started intents. For sign-on, the bridge's
 * answer reaches the page as a loaded URL, so that URL is parsed for the nonce and signature.
 */
package com.talsarix.meixin.agent.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.activity.ActImageGallery;
import com.talsarix.meixin.agent.activity.ActPostDetail;
import com.talsarix.meixin.agent.activity.ActWeb;
import com.talsarix.meixin.agent.util.Md5Util;
import com.talsarix.meixin.agent.util.TalsaRixBridgeInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Web pages with the JS bridge: the page loads, its calls open screens, finish and sign on. */
public class WebPagesTest extends ServerTest {

    private ActWeb openWeb(String link) {
        // ActWeb reads the page address from the "link" extra.
        return Robolectric.buildActivity(ActWeb.class, new Intent().putExtra("link", link)).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private static TalsaRixBridgeInterface bridge(Activity activity) {
        // The bridge is looked up under the name page scripts use, "TalsarixBridge". It is cast to
        // the app's interface so tests can call its methods.
        return (TalsaRixBridgeInterface) web(activity).getJavascriptInterface("TalsarixBridge");
    }

    @Test
    public void webPageLoadsItsLinkAndTheBridgeFinishesItWithOk() {
        ActWeb web = openWeb(server.baseUrl() + "/m/post/2");
        // ShadowWebView records each loadUrl call, so this shows which address the WebView was
        // asked to open.
        assertEquals(server.baseUrl() + "/m/post/2", web(web).getLastLoadedUrl());

        bridge(web).finish();
        assertTrue(web.isFinishing());
        // The bridge's finish sets RESULT_OK before closing the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }

    @Test
    public void linksToAnotherSiteOpenInTheBrowser() {
        ActWeb web = openWeb(server.baseUrl() + "/m/post/2");
        WebView view = web.findViewById(R.id.webview);
        // A link on the server's own host loads inside the WebView, which moves the last loaded
        // URL to /m/post/3. The foreign link below leaves that URL unchanged and starts an
        // ACTION_VIEW intent for the browser instead.
        web(web).getWebViewClient().shouldOverrideUrlLoading(view, server.baseUrl() + "/m/post/3");
        assertEquals(server.baseUrl() + "/m/post/3", web(web).getLastLoadedUrl());
        web(web).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page");
        assertEquals(server.baseUrl() + "/m/post/3", web(web).getLastLoadedUrl());
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/page", browser.getDataString());
    }

    @Test
    public void bridgeOpensAPostByIdAndAGallery() {
        ActWeb web = openWeb(server.baseUrl() + "/m/post/2");
        // redirectPostShow takes a post id, not a URL. The started ActPostDetail builds /m/post/3
        // itself and loads it after setup, hence the wait.
        bridge(web).redirectPostShow(3);
        Intent postIntent = shadowOf(web).getNextStartedActivity();
        assertEquals(ActPostDetail.class.getName(), postIntent.getComponent().getClassName());
        ActPostDetail post = Robolectric.buildActivity(ActPostDetail.class, postIntent).setup().get();
        waitFor(() -> web(post).getLastLoadedUrl() != null);
        assertEquals(server.baseUrl() + "/m/post/3", web(post).getLastLoadedUrl());

        // The first argument is the index to start at. With two URLs, the gallery's pager has 2
        // pages and opens on page 1.
        bridge(web).showBigPics(1, new String[] {"http://a.example/1.png", "http://a.example/2.png"});
        Intent galleryIntent = shadowOf(web).getNextStartedActivity();
        ActImageGallery gallery = Robolectric.buildActivity(ActImageGallery.class, galleryIntent).setup().get();
        // The gallery puts its ViewPager as the first child of the content frame.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void signOnHandsThePageANonceAndSignOfTheUser() {
        // Logging in first gives a user id for the signature to cover; it is asserted to be 1.
        login("13800000001", "123456");
        ActWeb web = openWeb(server.baseUrl() + "/m/post/2");
        // The page proves itself with appid, nonce and md5(appid + nonce + secret), here
        // "meixin-web", "n0" and "web-secret".
        bridge(web).login("meixin-web", "n0", Md5Util.md5("meixin-web" + "n0" + "web-secret"));
        // The reply comes back as a loaded script URL that names TalsarixBridgeLoginReady.
        // String.valueOf turns a not-yet-loaded null into "null", so contains can't throw.
        waitFor(() -> String.valueOf(web(web).getLastLoadedUrl()).contains("TalsarixBridgeLoginReady"));

        String js = web(web).getLastLoadedUrl();
        Matcher nonce = Pattern.compile("\"nonce\":\"(\\w+)\"").matcher(js);
        Matcher sign = Pattern.compile("\"signature\":\"(\\w+)\"").matcher(js);
        assertTrue(nonce.find() && sign.find());
        int userId = MXApplication.getInstance().getUserId();
        assertEquals(1, userId);
        // The expected value is md5(userId + nonce + secret). The page's copy is lowercased first,
        // so the hex digits compare without regard to case.
        assertEquals(Md5Util.md5(userId + nonce.group(1) + "web-secret"), sign.group(1).toLowerCase());
    }
}

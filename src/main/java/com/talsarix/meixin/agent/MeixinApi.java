/*
 * Wraps the app's server endpoints in one shared object: most methods build a URL and hand the
 * caller's RequestParams and JsonResponseHandler to a single loopj AsyncHttpClient, so the call
 * returns at once and the result arrives later through the handler. URLs come from three helpers
 * (apiUrl, wwwUrl, legacyUrl) or a fixed address, and each one passes through server(), so one
 * system property can send every request, async or upload, to another server. The two upload
 * methods work differently: they block the calling thread, send a hand-built multipart/form-data
 * POST over HttpURLConnection, parse the reply as JSON and turn error replies into ApiException.
 * Callers reach the object through getInstance, which creates it the first time it is needed.
 */
package com.talsarix.meixin.agent;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.entity.UploadFile;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.parser.StringListParser;
import com.talsarix.meixin.agent.parser.ResponseParser;
import com.talsarix.meixin.agent.response.JsonResponseHandler;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no per-user state of its own; anything a request needs, such as credentials or ids, must
 * come in through the caller's RequestParams or the method arguments.
 */
public class MeixinApi {

    /**
     * The one async client behind every non-upload method, so the constructor's timeout, retry and
     * redirect settings apply to all of those calls at once.
     */
    private AsyncHttpClient client;


    /**
     * Reading SingletonHolder.instance loads the holder class on first use. Class initialization
     * runs once, so every caller, including concurrent first callers, gets the same object.
     */
    public static MeixinApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Private so that the holder is the only place an instance is created; a second instance would
     * mean a second client with its own pool and settings.
     */
    private MeixinApi() {

        this.client = new AsyncHttpClient() {
            // loopj hands every request one shared HttpContext, where a request can read another
            // request's connection just as that one is released, and fail with "Connection has been
            // shut down". Each request gets its own context on top of the shared one.
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                    String contentType, ResponseHandlerInterface responseHandler, Context context) {
                // BasicHttpContext with the shared context as parent reads attributes it lacks,
                // such as a cookie store, from the parent. Attributes a request sets, like its
                // connection, stay in its own child context.
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
            }
        };
        // With redirects off, a 3xx reply is not followed to a new location; the handler sees the
        // redirect response itself.
        this.client.setEnableRedirects(false);
        // Sets both the connect timeout and the socket read timeout to 30 seconds for each
        // attempt.
        this.client.setTimeout(30 * 1000);

        // Allows up to three retries after the first try, with a 30 second pause before each, when
        // loopj's retry handler treats the failure as retryable. In the worst case a request is
        // sent four times and waits through three pauses.
        this.client.setMaxRetriesAndTimeout(3, 30 * 1000);
    }


    // With the system property meixin.server set (e.g. http://127.0.0.1:8765), it replaces the url's scheme, host and port.
    public static String server(String url) {
        // Read on every call, so setting or clearing the property takes effect for the next
        // request without creating a new client.
        String s = System.getProperty("meixin.server");
        // An unset or empty property returns the url unchanged. Otherwise the regex deletes the
        // leading scheme and authority, everything up to the first slash after "://", and keeps
        // the path and query. For the submit endpoint that leaves "/v1/submit", which is appended
        // to the property value, so the property should carry no trailing slash.
        return s == null || s.isEmpty() ? url : s + url.replaceFirst("^\\w+://[^/]+", "");
    }

    /**
     * Adds the "/v1" version segment, so apiUrl("/user/login") gives the base plus
     * "/v1/user/login"; callers pass only the resource path.
     */
    private String apiUrl(String api) {
        return server("https://api.agent.example") + "/v1" + api;
    }

    /**
     * Adds no version segment, so its callers write "/api/v1/..." themselves.
     */
    private String wwwUrl(String api) {
        return server("https://www.agent.example") + api;
    }

    /**
     * Same "/v1" prefixing as apiUrl, but on a plain-http base with an explicit port.
     */
    private String legacyUrl(String api) {
        return server("http://203.0.113.10:3600") + "/v1" + api;
    }

    /**
     * Posts to a fixed full address run through server() directly rather than through one of the
     * helpers, so the property override still applies to it.
     */
    public void checkVersion(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(server("http://203.0.113.11:9100/software/profile"), params, resonseHandler);
    }


    /**
     * postEvents, postRegister and getAbTest share one host and port, so an override moves all
     * three together.
     */
    public void postEvents(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(server("http://203.0.113.12:3700/v1/submit"), params, resonseHandler);
    }

    public void postRegister(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(server("http://203.0.113.12:3700/v1/register"), params, resonseHandler);
    }

    public void getAbTest(RequestParams params, String appKey, int deviceId, JsonResponseHandler resonseHandler) {
        // The query string is built by hand after server(), and the regex only touches the start,
        // so the override keeps it. With appKey "k1" and deviceId 7 the url ends in
        // "?app_key=k1&device_id=7". appKey is not URL-encoded here, and because the url already
        // holds "?", loopj joins any extra params with "&".
        client.get(server("http://203.0.113.12:3700/v1/ab?app_key=") + appKey + "&device_id=" + deviceId, params, resonseHandler);
    }

    public void loadMyProperties(RequestParams params, JsonResponseHandler resonseHandler) {
        // The three legacy calls are GETs, so loopj writes their params into the query string
        // instead of a body.
        client.get(legacyUrl("/main"), params, resonseHandler);
    }

    public void getBills(RequestParams params, int propertyId, JsonResponseHandler resonseHandler) {
        // The property id is placed in the path; the "bill1" segment is sent exactly as written.
        client.get(legacyUrl("/property/"+propertyId+"/bill1"), params, resonseHandler);
    }

    public void getPropertyDetail(RequestParams params, int listingId, JsonResponseHandler resonseHandler) {
        client.get(legacyUrl("/property/"+listingId), params, resonseHandler);
    }

    public void resetPayPassword(RequestParams params, JsonResponseHandler resonseHandler) {
        // PUT, so loopj sends the params as the request body, as it does for POST.
        client.put(wwwUrl("/api/v1/paypassword"), params, resonseHandler);
    }

    /**
     * Builds a page address without sending any request; the server override applies here too.
     */
    public String getExpensesLink() {
        return wwwUrl("/m/withdraw/cn");
    }

    /**
     * Also returns only a URL string; nothing is sent.
     */
    public String getWithdrawFeeLink() {
        return wwwUrl("/m/withdraw/us");
    }

    public void getRegionsAndBanks(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/bankcard/option"), params, resonseHandler);
    }

    public void getCities(RequestParams params, int provinceId, JsonResponseHandler resonseHandler) {
        // The province id is the last path segment of the bank card option resource.
        client.get(wwwUrl("/api/v1/bankcard/option/province/"+provinceId), params, resonseHandler);
    }

    public void getBankCards(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/bankcard"), params, resonseHandler);
    }

    public void addBankCard(RequestParams params, JsonResponseHandler resonseHandler) {
        // The same "/api/v1/bankcard" path as getBankCards; only the HTTP method separates listing
        // from adding.
        client.post(wwwUrl("/api/v1/bankcard"), params, resonseHandler);
    }

    public void applyWithdrawCash(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(wwwUrl("/api/v1/withdraw"), params, resonseHandler);
    }

    public void getAbroadCards(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/withdraw/abroadcard"), params, resonseHandler);
    }

    public void postAbroadCard(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(wwwUrl("/api/v1/withdraw/abroadcard"), params, resonseHandler);
    }

    public void deleteCard(RequestParams params, int bankCardId, JsonResponseHandler resonseHandler) {
        // Card removal is a GET on a path ending in "/del", so any params go in the query string,
        // not a body.
        client.get(wwwUrl("/api/v1/withdraw/abroadcard/" + bankCardId + "/del"), params, resonseHandler);
    }

    public void withdrawAbroad(RequestParams params, JsonResponseHandler resonseHandler) {
        // Shares its path with getWithdrawInfo; POST starts a withdrawal and GET reads its info.
        client.post(wwwUrl("/api/v1/withdraw/usa"), params, resonseHandler);
    }

    public void getWithdrawInfo(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/withdraw/usa"), params, resonseHandler);
    }

    public void sendPayPasswordSecurityCode(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(wwwUrl("/api/v1/sms/security_code"), params, resonseHandler);
    }

    public void sendSecurityCode(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(wwwUrl("/api/v1/withdraw/security_code"), params, resonseHandler);
    }

    public void getMemberInfo(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/member"), params, resonseHandler);
    }

    public void putMember(RequestParams params, JsonResponseHandler resonseHandler) {
        client.put(wwwUrl("/api/v1/member"), params, resonseHandler);
    }

    public void recharge(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(wwwUrl("/api/v1/recharge"), params, resonseHandler);
    }

    public void loadInvestList(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/invest"), params, resonseHandler);
    }

    public void getInvestIncome(RequestParams params, int investId, JsonResponseHandler resonseHandler) {
        // The invest id sits between the base resource path and the "income" segment; the invest
        // methods below use the same layout with other suffixes.
        client.get(wwwUrl("/api/v1/invest")+"/"+investId+"/income", params, resonseHandler);
    }

    public void redeemInvest(RequestParams params, int investId, JsonResponseHandler resonseHandler) {
        client.post(wwwUrl("/api/v1/invest")+"/"+investId+"/ransom", params, resonseHandler);
    }

    public void markInvestRead(RequestParams params, int investId, JsonResponseHandler resonseHandler) {
        // A GET on the ".../trend" path of one investment; any change it causes happens on the
        // server.
        client.get(wwwUrl("/api/v1/invest")+"/"+investId+"/trend", params, resonseHandler);
    }

    public void fetchUnreadCount(RequestParams params, JsonResponseHandler resonseHandler) {
        // Unlike its neighbours it takes no id; "trendnums" takes the id's place in the path.
        client.get(wwwUrl("/api/v1/invest")+"/"+"trendnums", params, resonseHandler);
    }

    public void loadAccounts(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/account1"), params, resonseHandler);
    }

    public void getAccountFlow(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/account")+"/flow", params, resonseHandler);
    }

    public void getCrowdfundingComment(Context context, RequestParams params, int crowdfundingId, JsonResponseHandler resonseHandler) {
        // The Context argument is not passed to the client, so this request is not tied to it.
        client.get(wwwUrl("/api/v1/crowdfunding")+"/"+crowdfundingId+"/comment", params, resonseHandler);
    }

    public void getFundingList(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/crowdfunding"), params, resonseHandler);
    }

    public void getCrowdfundingById(RequestParams params, int crowdfundingId, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/crowdfunding")+"/"+crowdfundingId, params, resonseHandler);
    }

    public void postCrowdfundingOrder(RequestParams params, int crowdfundingId, JsonResponseHandler resonseHandler) {
        client.post(wwwUrl("/api/v1/crowdfunding")+"/"+crowdfundingId+"/order", params, resonseHandler);
    }

    public void postCrowdfundingOrderPay(RequestParams params, int orderId, JsonResponseHandler resonseHandler) {
        // Orders have their own id space, so the path is "/crowdfunding/order/{orderId}/pay" with
        // no crowdfunding id in it.
        client.post(wwwUrl("/api/v1/crowdfunding")+"/order"+"/"+orderId+"/pay", params, resonseHandler);
    }

    public void getHomeModules(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/crowdfunding")+"/home", params, resonseHandler);
    }

    public void loadStages(RequestParams params, int crowdfundingId, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/crowdfunding")+"/"+crowdfundingId+"/progress", params, resonseHandler);
    }

    public void getCrowdfundingProgressById(RequestParams params, int progressId, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/crowdfunding")+"/progress/"+progressId, params, resonseHandler);
    }

    public void load(RequestParams params, JsonResponseHandler resonseHandler) {
        // Reads the "/ebook" resource under crowdfunding despite the generic method name.
        client.get(wwwUrl("/api/v1/crowdfunding")+"/ebook", params, resonseHandler);
    }

    public void getGallery(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/gallery"), params, resonseHandler);
    }

    public void createGallery(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(wwwUrl("/api/v1/gallery"), params, resonseHandler);
    }

    public void postGalleryRemove(RequestParams params, int galleryId, JsonResponseHandler resonseHandler) {
        // Removal uses POST on a "/remove" path, not an HTTP DELETE.
        client.post(wwwUrl("/api/v1/gallery/"+galleryId+"/remove"), params, resonseHandler);
    }

    public void updateGallery(RequestParams params, int galleryId, JsonResponseHandler resonseHandler) {
        // Updates use POST on the gallery's own path; the add-photo and remove-photo calls below
        // use sub-paths of it.
        client.post(wwwUrl("/api/v1/gallery/"+galleryId), params, resonseHandler);
    }

    public void addGalleryPhotos(RequestParams params, int galleryId, JsonResponseHandler resonseHandler) {
        client.post(wwwUrl("/api/v1/gallery/"+galleryId+"/add-photo"), params, resonseHandler);
    }

    public void deleteGalleryPhotos(RequestParams params, int galleryId, JsonResponseHandler resonseHandler) {
        client.post(wwwUrl("/api/v1/gallery/"+galleryId+"/remove-photo"), params, resonseHandler);
    }

    public void getRealtyLike(Context context, RequestParams params, int realtyId, JsonResponseHandler resonseHandler) {
        // The only call that passes a Context to the client, with null extra headers, so loopj can
        // link this request to that Context when requests for it are cancelled.
        client.get(context, wwwUrl("/api/v1/realty")+"/"+realtyId+"/like", null, params, resonseHandler);
    }

    public void putRealtyLike(RequestParams params, int realtyId, JsonResponseHandler resonseHandler) {
        // Same path as getRealtyLike; PUT changes the like state and GET reads it.
        client.put(wwwUrl("/api/v1/realty")+"/"+realtyId+"/like", params, resonseHandler);
    }

    public void addRealtyComment(RequestParams params, int realtyId, JsonResponseHandler resonseHandler) {
        client.post(wwwUrl("/api/v1/realty")+"/"+realtyId+"/comment", params, resonseHandler);
    }

    public void getRealtyComments(Context context, RequestParams params, int realtyId, JsonResponseHandler resonseHandler) {
        // Like getCrowdfundingComment, the Context argument goes no further than this method.
        client.get(wwwUrl("/api/v1/realty")+"/"+realtyId+"/comment", params, resonseHandler);
    }

    public void getPost(RequestParams params, int postId, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/post")+"/"+postId, params, resonseHandler);
    }

    public void getPostInfoList(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/post")+"/info", params, resonseHandler);
    }

    public void getPostWorld(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/post")+"/world", params, resonseHandler);
    }

    public void getPostList(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/post"), params, resonseHandler);
    }

    public void getAgentProfile(RequestParams params, int realtyId, JsonResponseHandler resonseHandler) {
        // Sent as a POST to the realty item's "consult" path, though the name suggests a read.
        client.post(wwwUrl("/api/v1/realty/"+realtyId+"/consult"), params, resonseHandler);
    }

    public void getAreaChildren(RequestParams params, int areaId, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/area/children/"+areaId), params, resonseHandler);
    }

    public void getProject(RequestParams params, int projectId, JsonResponseHandler resonseHandler) {
        client.get(wwwUrl("/api/v1/project/"+projectId), params, resonseHandler);
    }

    public void postPeople(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(wwwUrl("/api/v1/people"), params, resonseHandler);
    }

    public void getNearbyLocations(RequestParams params, JsonResponseHandler resonseHandler) {
        // The apiUrl methods from here down form the "/v1" group on the third base host.
        client.get(apiUrl("/location"), params, resonseHandler);
    }

    public void syncMessages(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(apiUrl("/message/latest"), params, resonseHandler);
    }

    public void getMessage(RequestParams params, int messageId, JsonResponseHandler resonseHandler) {
        client.get(apiUrl("/message")+"/"+messageId, params, resonseHandler);
    }

    public void getFriendRequests(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(apiUrl("/friend/requesters"), params, resonseHandler);
    }

    public void resetPassword(RequestParams params, JsonResponseHandler resonseHandler) {
        // PUT, unlike modifyPassword below, which POSTs to "/user/changepassword".
        client.put(apiUrl("/user/resetpassword"), params, resonseHandler);
    }


    public void requestSecurityCode(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/security_code"), params, resonseHandler);
    }

    public void getFriendList(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(apiUrl("/friend/list"), params, resonseHandler);
    }

    public void fetchGroupList(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(apiUrl("/group/list"), params, resonseHandler);
    }

    public void getFriendProfile(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(apiUrl("/user/profile"), params, resonseHandler);
    }

    public void getGroupProfile(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(apiUrl("/group/profile"), params, resonseHandler);
    }

    public void login(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/user/login"), params, resonseHandler);
    }

    public void register(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/user/register"), params, resonseHandler);
    }

    public void logout(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/user/logout"), params, resonseHandler);
    }

    public void postFriendPushMessage(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/friend/setpushmessage"), params, resonseHandler);
    }

    public void postGroupPushMessage(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/group/setpushmessage"), params, resonseHandler);
    }

    public void setFollowVerify(RequestParams params, JsonResponseHandler resonseHandler) {
        // Posts to the general "/user/modify" path; the params decide which setting changes.
        client.post(apiUrl("/user/modify"), params, resonseHandler);
    }

    public void getContactUsers(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(apiUrl("/friend/recommendations"), params, resonseHandler);
    }

    public void postBindUser(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/user/bind"), params, resonseHandler);
    }

    public void modifyPassword(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/user/changepassword"), params, resonseHandler);
    }

    public void postSendMessage(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/message/send"), params, resonseHandler);
    }

    public void forwardMessage(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/message/forward"), params, resonseHandler);
    }

    public void putMessageReceipt(RequestParams params, JsonResponseHandler resonseHandler) {
        // Receipts are sent with PUT.
        client.put(apiUrl("/message/receipt"), params, resonseHandler);
    }

    public void postPredefineMessage(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/message/predefine"), params, resonseHandler);
    }

    public void acceptFriendRequest(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/friend/confirm"), params, resonseHandler);
    }

    public void addFriend(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/friend/add"), params, resonseHandler);
    }

    public void postDeleteFriend(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/friend/delete"), params, resonseHandler);
    }

    public void postSetFriendAlias(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/friend/setalias"), params, resonseHandler);
    }

    public void getSearchFriend(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(apiUrl("/friend/search"), params, resonseHandler);
    }

    public void getDefaultFriend(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(apiUrl("/friend/default"), params, resonseHandler);
    }

    public void createGroup(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/group/create"), params, resonseHandler);
    }

    public void postQuitGroup(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/group/quit"), params, resonseHandler);
    }

    public void addGroupMembers(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/group/join"), params, resonseHandler);
    }

    public void postRemoveGroup(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/group/remove"), params, resonseHandler);
    }

    public void postRenameGroup(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/group/rename"), params, resonseHandler);
    }

    public void postSaveGroup(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/group/save"), params, resonseHandler);
    }

    public void loadSendRights(RequestParams params, JsonResponseHandler resonseHandler) {
        // Reads group member permissions with GET; setSendRight below writes them with POST to the
        // matching "set" path.
        client.get(apiUrl("/group/getmemberspermission"), params, resonseHandler);
    }

    public void setSendRight(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/group/setmemberspermission"), params, resonseHandler);
    }

    public void postCreateCollection(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/collection/create"), params, resonseHandler);
    }

    public void postDeleteCollection(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/collection/delete"), params, resonseHandler);
    }

    public void getCollectionList(RequestParams params, JsonResponseHandler resonseHandler) {
        client.get(apiUrl("/collection/list"), params, resonseHandler);
    }

    public void postOfficialAuth(RequestParams params, JsonResponseHandler resonseHandler) {
        client.post(apiUrl("/official/auth"), params, resonseHandler);
    }

    public void postDeviceToken(RequestParams params, JsonResponseHandler resonseHandler) {
        // The token is posted to the "/user/registerpush" path.
        client.post(apiUrl("/user/registerpush"), params, resonseHandler);
    }

    public void putRevokeMessage(RequestParams params, JsonResponseHandler resonseHandler) {
        // Revoking is a PUT with the message identified through the params.
        client.put(apiUrl("/message/revoke"), params, resonseHandler);
    }

    /**
     * Runs on the calling thread and does network I/O, so on Android it must not run on the main
     * thread. The fields and files are sent as multipart parts, and the reply JSON must carry an
     * "error" field and a "header_image_url" field.
     */
    public String uploadHeaderImage(Map<String, String> params, Map<String, File> files) throws ApiException, IOException, JSONException {
        String ret = multipartRequest(apiUrl("/user/headerimage"), params,
                files);

        // A reply other than HTTP 200 arrives as an empty string, and parsing "" throws
        // JSONException before any of the error checks run.
        JSONObject json = new JSONObject(new JSONTokener(ret));
        // A missing or JSON-null "error" field counts as an unexpected reply; the exception then
        // holds the raw JSON text and no code.
        if (!json.has("error") || json.isNull("error")) {
            throw new ApiException("unexpired response " + json.toString());
        }

        // Only a negative code is treated as failure here, so {"error":-3,...} throws with the
        // parsed message and code, while 0 or a positive value goes on to the next check.
        if (json.getInt("error") < 0) {
            throw new ApiException(ResponseParser.parseError(json).getMessage(), ResponseParser.parseError(json).getCode());
        }

        // Even a non-negative code fails if the URL field is absent, and the message and code are
        // read from the same reply.
        if (!json.has("header_image_url")) {
            throw new ApiException(ResponseParser.parseError(json).getMessage(), ResponseParser.parseError(json).getCode());
        }


        // For {"error":0,"header_image_url":"x"} this returns "x".
        return json.getString("header_image_url");
    }

    public Container<UploadFile> uploadImages(Map<String, String> params, ArrayList<File> files) throws ApiException, IOException, JSONException {
        // Every file goes under the one field name "photograph[]"; three files give three parts
        // that share that name.
        String ret = multipartRequestList(wwwUrl("/api/v1/photograph"), "photograph[]", params,
                files);

        JSONObject json = new JSONObject(new JSONTokener(ret));
        if (!json.has("error") || json.isNull("error")) {
            throw new ApiException("unexpired response " + json.toString());
        }

        // Success here needs the code to be exactly 0, so {"error":1} throws, though that reply
        // would pass the negative-code check in uploadHeaderImage.
        if (json.getInt("error") != 0) {
            throw new ApiException(ResponseParser.parseError(json).getMessage(), ResponseParser.parseError(json).getCode());
        }

        // The whole reply object, not one field, is handed to the parser that builds the result
        // container.
        return StringListParser.parseStringList(json);
    }

    // Sends a multipart/form-data POST; returns the response body on HTTP 200, otherwise an empty string.
    private String multipartRequest(String urlTo, Map<String, String> params, Map<String, File> files) throws ApiException, IOException {
        // A random UUID serves as the part delimiter because it will almost never appear in field
        // values or file bytes. The same value must go into the Content-Type header and the body,
        // so it is passed to openMultipartConnection.
        String boundary = UUID.randomUUID().toString();
        String lineEnd = "\r\n";


        URL url = new URL(urlTo);

        // The connection is only configured here; it connects when the output stream is first
        // requested.
        HttpURLConnection connection = openMultipartConnection(url, boundary);

        StringBuilder builder = new StringBuilder();

        // params must not be null, because entrySet() on null throws. A null value is written as
        // the text "null", since StringBuilder.append turns a null String into those four
        // characters.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append("--");
            builder.append(boundary);
            builder.append("\r\n");
            builder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
            builder.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            builder.append("Content-Transfer-Encoding: 8bit" + "\r\n");
            builder.append("\r\n");
            builder.append(entry.getValue());
            builder.append("\r\n");
        }




        // The outer try makes sure disconnect runs even when writing or reading throws.
        try {
        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
        try {

        // All text parts are written before any file part, so the server reads the plain fields
        // first.
        outputStream.write(builder.toString().getBytes());



        // With a null or empty files map the body holds only the text parts and the closing
        // delimiter.
        if (files != null && files.size() > 0) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                if (entry == null) {
                    continue;
                }
                // Entries whose key or file is null are skipped, so they add no part and no
                // delimiter.
                if (entry.getKey() == null) {
                    continue;
                }
                if (entry.getValue() == null) {
                    continue;
                }

                // The filename is File.toString(), which is the path as given, so new
                // File("dir/a.jpg") sends filename "dir/a.jpg", not just "a.jpg".
                String contentDisposition = "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + entry.getValue() + "\"\r\n";
                String contentType = "Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n";

                outputStream.write(("--" + boundary + lineEnd + contentDisposition + contentType + lineEnd).getBytes());

                // The file is copied in 1024-byte chunks; a short last read writes only len bytes,
                // so no stale bytes from the previous chunk reach the body.
                FileInputStream fileInputStream = new FileInputStream(entry.getValue());
                try {
                    byte[] buf = new byte[1024];
                    int len = -1;
                    while ((len= fileInputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }
                } finally {
                    // Closing in finally releases the file handle even if a write to the
                    // connection fails partway through.
                    fileInputStream.close();
                }

                // Each part's content must end with CRLF before the next "--boundary" line, or the
                // delimiter would not be found.
                outputStream.write(lineEnd.getBytes());
            }
        }

        // The final "--boundary--" line tells the server the body is complete; without it the
        // parser sees the last part as unfinished.
        outputStream.write(("--" + boundary + "--" + lineEnd).getBytes());
        outputStream.flush();
        } finally {
        // Closes the request stream even if a write failed; the response is only read after the
        // body is fully written.
        outputStream.close();
        }

        // Blocks until the server answers, within the connection's 40 second read timeout.
        int serverResponseCode = connection.getResponseCode();


        StringBuilder retResult = new StringBuilder();

        // Only 200 gives a body back. Any other status, including other 2xx codes, returns "",
        // which the callers then fail to parse as JSON.
        if (serverResponseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // readLine drops the line endings, so a body split over several lines is joined with
            // nothing between them; JSON still parses that way.
            while ((line = rd.readLine()) != null) {
                retResult.append(line);
            }
            rd.close();
        }

        return retResult.toString();
        } finally {
        // Disconnect in finally releases the connection on every path, both return and exception.
        connection.disconnect();
        }
    }

    // Like multipartRequest, but every file is sent under the same form field name.
    private String multipartRequestList(String urlTo, String key, Map<String, String> params, ArrayList<File> files) throws ApiException, IOException {
        String boundary = UUID.randomUUID().toString();
        String lineEnd = "\r\n";


        URL url = new URL(urlTo);

        HttpURLConnection connection = openMultipartConnection(url, boundary);

        StringBuilder builder = new StringBuilder();

        // Text fields are built the same way, and the same rules apply: params must be non-null
        // and null values become "null".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append("--");
            builder.append(boundary);
            builder.append("\r\n");
            builder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
            builder.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            builder.append("Content-Transfer-Encoding: 8bit" + "\r\n");
            builder.append("\r\n");
            builder.append(entry.getValue());
            builder.append("\r\n");
        }


        try {
        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
        try {

        outputStream.write(builder.toString().getBytes());



        if (files != null && files.size() > 0) {
            // Null entries in the list are skipped; the remaining files keep their list order in
            // the body.
            for (File file : files) {
                if (file == null) {
                    continue;
                }

                // Every part uses the same key, and the filename is again the File's path string.
                String contentDisposition = "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file + "\"\r\n";
                String contentType = "Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n";

                outputStream.write(("--" + boundary + lineEnd + contentDisposition + contentType + lineEnd).getBytes());

                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    byte[] buf = new byte[1024];
                    int len = -1;
                    while ((len= fileInputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }
                } finally {
                    fileInputStream.close();
                }

                outputStream.write(lineEnd.getBytes());
            }
        }

        // Closes the body with the same final delimiter, even when no file was added.
        outputStream.write(("--" + boundary + "--" + lineEnd).getBytes());
        outputStream.flush();
        } finally {
        outputStream.close();
        }

        int serverResponseCode = connection.getResponseCode();


        StringBuilder retResult = new StringBuilder();

        // As in multipartRequest, any status other than 200 yields an empty string.
        if (serverResponseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                retResult.append(line);
            }
            rd.close();
        }

        return retResult.toString();
        } finally {
        connection.disconnect();
        }
    }

    /**
     * Used by both multipart senders, so the timeouts and headers set here apply to every upload.
     */
    private HttpURLConnection openMultipartConnection(URL url, String boundary) throws IOException {
        HttpURLConnection connection;
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        // Output must be enabled before getOutputStream is called, and that call is what sends the
        // body.
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        // The connect and read timeouts are 40 seconds each, longer than the 30 seconds the async
        // client uses, and uploads get no automatic retry.
        connection.setConnectTimeout(40000);
        connection.setReadTimeout(40000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Charsert", "UTF-8");
        // The boundary named here must match the one written in the body, or the server cannot
        // split the parts.
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        return connection;
    }

    /**
     * Loaded only when getInstance first reads the field, so the client is built on first use and
     * not when MeixinApi itself loads.
     */
    private static class SingletonHolder {
        /**
         * Set once during class initialization and never reassigned in the code shown.
         */
        private static MeixinApi instance = new MeixinApi();
    }
}

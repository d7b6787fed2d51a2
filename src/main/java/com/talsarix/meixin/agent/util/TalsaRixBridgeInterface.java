/*
 * Declares the calls a web page can make into native code, along with the native-to-page
 * notifications: navigation to app screens, login and title round trips, dialogs, dialing and
 * share handling. In TalsaRixBridge2, getShare returns whatever wechatShare last stored.
 */
package com.talsarix.meixin.agent.util;

import com.talsarix.meixin.agent.entity.Share;

public interface TalsaRixBridgeInterface {
    void showTitle();

    void login(String key, String nonce, String sign);

    void showSource(String html);

    int redirectItem(int postID, int categoryID, String postTitle);

    void downloadEbook(String name,String image,String attachment_link);

    void redirectItemList();
    void redirectPostShow(int postID);

    void redirectPostList();

    void redirectEbookList();

    void redirectQaList(String url);

    void redirectUrl(String url, int goback);

    void redirectShowEbookList(int id);

    void getMeixinService();

    void getTelService(String message);

    void getBuyingTip(int last_product_for_sale,String tip,String message);

    void forgetPassword();

    void talsaRixBridgeReady();

    void redirectRegister();

    void showBigPics(int index, String[] src_array);

    void finish();

    void wechatShare(String share_session);

    Share getShare();
}

/*
 * Stand-in for the Umeng push SDK's notification click handler, which no registry serves. The app
 * registers one on the PushAgent; when a notice of the push service is clicked, the service hands
 * it to launchApp. The stand-in receives no notices, so only a test playing the service calls it.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void launchApp(Context context, UMessage msg) {
    }
}

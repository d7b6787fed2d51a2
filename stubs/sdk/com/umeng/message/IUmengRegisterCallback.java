/*
 * Stand-in for the Umeng push SDK's registration callback, which no registry serves.
 * PushAgent (stand-in) calls it with the registration id once push is enabled.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}

/*
 * Stand-in for the Umeng push SDK's notice type, which no registry serves: a notice of the push
 * service, with the extra fields its sender set. The stand-in receives no notices by itself.
 */
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public Map<String, String> extra;
}

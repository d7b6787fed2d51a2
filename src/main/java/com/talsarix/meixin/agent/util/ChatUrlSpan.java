package com.talsarix.meixin.agent.util;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.talsarix.meixin.agent.activity.ActWeb;

/**
 * A link in a received chat message: a tap opens it in the app's own web page, ActWeb.
 */
public class ChatUrlSpan extends URLSpan {
    private final Context context;

    public ChatUrlSpan(Context context, String url) {
        super(url);
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        context.startActivity(new Intent(context, ActWeb.class).putExtra("link", getURL())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

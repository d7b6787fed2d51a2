package com.talsarix.meixin.agent.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link in a sent chat message: a tap opens it in the device's browser.
 */
public class WebUrlSpan extends URLSpan {
    private final Context context;

    public WebUrlSpan(Context context, String url) {
        super(url);
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

package com.talsarix.meixin.agent.util;

import android.view.View;
import android.view.ViewGroup;

public class ChatViewUtils {

    /**
     * Gives the view a fixed width in pixels, keeping its other layout parameters.
     */
    public static void setLayoutWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }
}

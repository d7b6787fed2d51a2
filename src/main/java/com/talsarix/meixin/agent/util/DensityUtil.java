package com.talsarix.meixin.agent.util;

import android.content.Context;

public class DensityUtil {

    /**
     * Pixels for a length in dp, rounded: 40dp at density 3 gives 120.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

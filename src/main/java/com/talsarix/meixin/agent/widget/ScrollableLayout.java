package com.talsarix.meixin.agent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout whose content may scroll; CanScrollVerticallyDelegate lets a page tell whether it can
 * still scroll.
 */
public class ScrollableLayout extends FrameLayout {

    public interface CanScrollVerticallyDelegate {
        boolean canScrollVertically(int direction);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

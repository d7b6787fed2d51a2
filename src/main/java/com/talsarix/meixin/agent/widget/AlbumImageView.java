/*
 * An ImageView that, after each measure pass, copies its measured width and height into one Point
 * that callers read through getPoint.
 */
package com.talsarix.meixin.agent.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that records its measured size.
 */
public class AlbumImageView extends ImageView {

    private Point point = new Point();

    public AlbumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        point.x = this.getMeasuredWidth();
        point.y = this.getMeasuredHeight();
    }

    /**
     * Returns the same Point instance every time, so a held reference sees later measures; it
     * holds 0,0 until the first measure runs.
     */
    public Point getPoint() {
        return point;
    }
}

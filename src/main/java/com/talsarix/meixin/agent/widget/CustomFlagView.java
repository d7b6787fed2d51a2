/*
 * Draws a filled flag, a four-sided shape whose right edge slants in by one ninth of the width at
 * the bottom, with text centred over it. The constructor reads the text, text colour and text size
 * from styled attributes and measures the text bounds once. Measurement sizes the view to those
 * bounds plus padding unless the size is exact. setText re-measures and relayouts, and
 * setBackground only repaints.
 */
package com.talsarix.meixin.agent.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talsarix.meixin.agent.R;

/**
 * Custom flag view
 */
public class CustomFlagView extends View {

    private String text;

    /**
     * 0 means unset: onDraw then fills with the orange_default colour resource.
     */
    private int backgroundColor;

    private int textColor;

    /**
     * Stays 0 when the size attribute is absent, because the 16sp default inside the constructor
     * loop is only used for attributes that are present.
     */
    private int textSize;

    /**
     * Paint for the flag shape and text
     */
    private Paint textPaint;

    /**
     * Rect of text
     */
    private Rect textBounds;

    public void setText(String text) {
        this.text = text;

        // Bounds are recomputed before requestLayout so the next measure uses the new text size.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        requestLayout();
        postInvalidate();
    }

    /**
     * Takes a colour int, separate from View.setBackground(Drawable); it changes no size, so only
     * a redraw is requested.
     */
    public void setBackground(int backgroundColor) {
        this.backgroundColor = backgroundColor;

        postInvalidate();
    }

    public CustomFlagView(Context context) {
        this(context, null);
    }

    public CustomFlagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFlagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomFlagView,
                defStyle, 0);

        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // Cases match each attribute's index within the CustomFlagView styleable array, read
            // as text, colour and dimension in that order.
            switch (attr) {

                case 0:
                    text = a.getString(attr);
                    break;

                case 1:
                    // Defaults to opaque black.
                    textColor = a.getColor(attr, 0xFF000000);
                    break;

                case 2:
                    textSize = a.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_SP, 16,
                                    getResources().getDisplayMetrics()));
                    break;
            }
        }

        a.recycle();

        if (text == null) {
            // Keeps getTextBounds below and drawText in onDraw working with a string.
            text = "";
        }

        // Created after the attribute loop so textSize is already known.
        textPaint = new Paint();
        textPaint.setTextSize(textSize);

        textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
    }

    /**
     * 测量宽度
     */
    private int measureWidth(int widthMeasureSpec) {

        ///得到类型模式
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        ///得到宽的大小
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int result = wSize;

        //如果宽的模式不是明确值
        if (wMode != MeasureSpec.EXACTLY) {
            //最后的宽=字符串的宽度+左右的padding
            int textWidth = textBounds.width();
            result = textWidth + getPaddingLeft() + getPaddingRight();

            //如果是计算的宽大于提供的，使用最小值
            if (wMode == MeasureSpec.AT_MOST) {
                // Example: AT_MOST 100, text width 80, padding 15 + 15 gives 110, clamped to 100.
                result = Math.min(result, wSize);
            }
        }
        return result;
    }

    /**
     * 测量高度
     */
    private int measureHeight(int heightMeasureSpec) {
        ///得到类型模式
        int wMode = MeasureSpec.getMode(heightMeasureSpec);
        ///得到高的大小
        int wSize = MeasureSpec.getSize(heightMeasureSpec);

        int result = wSize;

        //如果高的模式不是明确值
        if (wMode != MeasureSpec.EXACTLY) {
            //最后的高=字符串的高度+上下的padding
            int textHeight = textBounds.height();
            result = textHeight + getPaddingTop() + getPaddingBottom();

            //如果是计算的高大于提供的，使用最小值
            if (wMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, wSize);
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Replaces the size super.onMeasure set with the text-based size.
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundColor != 0) {
            textPaint.setColor(backgroundColor);
        } else {
            textPaint.setColor(getResources().getColor(R.color.orange_default));
        }

        // Example w = 90, h = 30: the top edge runs 0 to 90 and the bottom edge 0 to 80.
        Path p1 = new Path();
        p1.moveTo(0,0);
        p1.lineTo(getMeasuredWidth(), 0);
        p1.lineTo(getMeasuredWidth() - getMeasuredWidth() / 9, getMeasuredHeight());
        p1.lineTo(0, getMeasuredHeight());
        p1.lineTo(0,0);
        p1.close();

        canvas.drawPath(p1, textPaint);

        // The same paint draws the shape and the text, so its colour is switched between the two
        // draws.
        textPaint.setColor(textColor);

        // Centres the text in the unslanted width w - w/9; with w = 90 and text width 20, x = 80/2
        // - 10 = 30. The baseline sits a third of the text height below the middle.
        canvas.drawText(text, (getWidth() - getWidth() / 9) / 2 - textBounds.width() / 2,
                getHeight() / 2 + textBounds.height() / 3, textPaint);
    }
}

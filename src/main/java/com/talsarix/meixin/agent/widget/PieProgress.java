/*
 * Draws a white ring with a partly see-through sector inside it, swept clockwise from twelve
 * o'clock by the progress value in degrees. Only setProgress triggers a redraw. The running flag,
 * complemteSize, perPieProgress and currentProgress are plain state for the caller, and onDraw
 * never reads them.
 */
package com.talsarix.meixin.agent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download pie: a ring filled clockwise from the top by progress degrees (0 to 360). It also
 * keeps the bytes done (complemteSize), the bytes per degree (perPieProgress) and whether its
 * download runs, for the screen that drives it.
 */
public class PieProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private boolean running;
    private int complemteSize;
    private int perPieProgress;
    private int currentProgress;
    private int progress;

    public PieProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp converted to pixels, so on a density of 3 it is 6 px wide.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.WHITE);
        // An alpha of 200 out of 255 lets a little of what lies behind show through the pie.
        piePaint.setColor(Color.argb(200, 255, 255, 255));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        // A stroke is centred on the oval's edge, so insetting by the stroke width keeps the ring
        // from being clipped at the view's bounds.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, ringPaint);
        // The second inset keeps the pie a stroke width inside the ring. On a 100 px view with a 6
        // px stroke, the ring spans 6 to 94 and the pie spans 12 to 88.
        bounds.inset(inset, inset);
        // Start angle -90 is the top. useCenter makes a wedge, and any progress above 360 still
        // draws just a full disc.
        canvas.drawArc(bounds, -90, Math.min(progress, 360), true, piePaint);
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int getComplemteSize() {
        return complemteSize;
    }

    public void setComplemteSize(int complemteSize) {
        this.complemteSize = complemteSize;
    }

    public int getPerPieProgress() {
        return perPieProgress;
    }

    public void setPerPieProgress(int perPieProgress) {
        this.perPieProgress = perPieProgress;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The other setters do not redraw, so only a progress change reaches the screen.
        invalidate();
    }
}

/*
 * Animates by rescheduling itself. Each onDraw rotates the canvas about the centre and paints the
 * square. While running, it also adds 6 degrees and asks for another draw 16 ms later, which gives
 * roughly one turn per second.
 */
package com.base.bj.trpayjar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中：一个旋转的实心方块，stopAnimation后停止转动
 */
public class PageLoadingView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float degrees;
    private boolean running = true;

    public PageLoadingView(Context context) {
        this(context, null);
    }

    public PageLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#1E88E5"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the square's side, so for a 200×100 view cx is 100, cy is 50 and half is 25, giving
        // a 50 px square.
        float half = Math.min(cx, cy) / 2f;
        canvas.rotate(degrees, cx, cy);
        canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
        if (running) {
            degrees = (degrees + 6) % 360;
            postInvalidateDelayed(16);
        }
    }

    public void stopAnimation() {
        running = false;
    }
}

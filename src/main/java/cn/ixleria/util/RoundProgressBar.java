/*
 * Draws a circular progress indicator: a grey ring, a colored arc running clockwise from the top
 * over the progress share, and the percentage centered inside. Both setters store a value and call
 * postInvalidate, so onDraw later repaints with the new state.
 */
package cn.ixleria.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环、进度圆弧，中间显示百分比
 */
public class RoundProgressBar extends View {
    /**
     * One Paint is shared by every drawing step, so each step in onDraw must set the style and
     * color it needs before it draws.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int roundColor = Color.LTGRAY;
    private int roundProgressColor = Color.rgb(0x33, 0x99, 0xFF);
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clamped to 0..100. Safe to call from any thread.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    /**
     * 设置进度圆弧的颜色
     */
    public void setCricleProgressColor(int color) {
        roundProgressColor = color;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float roundWidth = getResources().getDisplayMetrics().density * 3;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the stroke width so the ring stays inside the view; e.g. 200x100 px at density
        // 2 gives a 6 px stroke, center (100, 50) and radius 44.
        float radius = Math.min(cx, cy) - roundWidth;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(roundProgressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90 degrees, which is twelve o'clock; progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(radius * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the text's middle sits on cy.
        canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}

/*
 * Draws a fixed 240-degree arc, a pointer rotated by pointerAngle and the speed text, recomputing
 * the geometry from the current size on every draw. Pointer and text are set independently:
 * setSpeed changes only the text, while animateTo and setPointerAngle move the pointer. Each
 * change calls invalidate to request a redraw.
 */
package com.cyvolio.vip.swjsq.speedtest;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Speed dial. Angles are measured clockwise from 12 o'clock: -120 is the zero mark, +120 full
 * scale. The current speed is written in the middle.
 */
public class SpeedTestView extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * formatSize stops at the last unit, so larger values stay in GB, e.g. 2 TB shows as "2048GB".
     */
    private static final String[] UNITS = { "B", "KB", "MB", "GB" };

    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dialRect = new RectF();

    private float pointerAngle = -120.0F;
    private long speed;
    private ValueAnimator animator;

    public SpeedTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dialPaint.setStyle(Paint.Style.STROKE);
        // Sizes are given in dp and scaled by the screen density, e.g. 8 dp is 16 px at density 2.
        dialPaint.setStrokeWidth(8 * density);
        dialPaint.setColor(Color.LTGRAY);
        pointerPaint.setStrokeWidth(3 * density);
        pointerPaint.setColor(0xFFFF7F50);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    /** Sets the pointer at once. */
    public void setPointerAngle(float angle) {
        pointerAngle = angle;
        invalidate();
    }

    /** Shows bytesPerSecond in the dial; 0 clears the text. */
    public void setSpeed(long bytesPerSecond) {
        speed = bytesPerSecond;
        invalidate();
    }

    /** Turns the pointer to rotation (0..240 from the zero mark) over durationMs. */
    public void animateTo(float rotation, long durationMs) {
        // Cancelling the running animation first stops two animators from moving the pointer at
        // once.
        if (animator != null) {
            animator.cancel();
        }
        // The new animation starts from the current angle. Rotation from the zero mark becomes a
        // view angle, e.g. rotation 120 gives 0, straight up.
        animator = ValueAnimator.ofFloat(pointerAngle, rotation - 120.0F);
        animator.setDuration(durationMs);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        setPointerAngle((Float) animation.getAnimatedValue());
    }

    /** Size in B, KB, MB or GB (steps of 1024), e.g. 1572864 with 1 digit gives "1.5MB". */
    public static String formatSize(long bytes, int fractionDigits) {
        double size = bytes;
        int unit = 0;
        // Divides until the value is below 1024 or the last unit is reached, e.g. 1536 becomes 1.5
        // and stops in KB.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        // With grouping off and Locale.US above, the text is the same on every device, e.g.
        // "2048GB" with no separator.
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(fractionDigits);
        return format.format(size) + UNITS[unit];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        // Subtracting the stroke width keeps the thick arc inside the view, since a stroke extends
        // on both sides of the circle.
        float radius = Math.min(cx, cy) - dialPaint.getStrokeWidth();
        dialRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Canvas angles start at 3 o'clock: the dial runs from -120 - 90 over 240 degrees.
        canvas.drawArc(dialRect, -210.0F, 240.0F, false, dialPaint);
        // save and restore confine the rotation to the pointer, so the text below is drawn
        // upright.
        canvas.save();
        canvas.rotate(pointerAngle, cx, cy);
        // Drawn pointing up before rotation, so angle 0 points to 12 o'clock; at 80% of the radius
        // the tip stays clear of the arc.
        canvas.drawLine(cx, cy, cx, cy - radius * 0.8F, pointerPaint);
        canvas.restore();
        if (speed > 0) {
            canvas.drawText(formatSize(speed, 1) + "/s", cx, cy + radius * 0.5F, textPaint);
        }
    }
}

/*
 * Draws a two-stage speed arc over a fixed background image and animates it from acceleration
 * callbacks through PanelMessageHandler. A 45-degree first arc in startColor starts at the left
 * end and grows or shrinks in 20 percent steps every 300 ms as upgrade availability is reported.
 * After an upgrade whose reason is "onClick", a second arc in endColor follows on from it, growing
 * 3 percent per step and shrinking 10 percent per step. drawState chooses which stage onDraw
 * paints, and the Drawn flags keep a stage from starting twice. Message codes 2, 4, 8 and 16 mean
 * grow first, grow second, shrink first and shrink second.
 */
package com.cyvolio.vip.swjsq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.cyvolio.vip.swjsq.R;
import com.cyvolio.vip.swjsq.AccelerateManager;
import com.cyvolio.vip.swjsq.AccelerationStatus;
import com.cyvolio.vip.swjsq.AccelerationCallback;

public class SpeedupPanelView extends ImageView implements AccelerationCallback {
    Paint arcPaint;
    Paint textPaint;
    private int halfSize;
    /**
     * Percent of the second stage: animation steps cap it at 90, which is 81 degrees, and
     * finishPostAnimation sets it to 100 with the full 90 degree sweep.
     */
    private int postProgress;
    /**
     * Percent of the first stage, with initSweep = 45 × initProgress / 100.
     */
    private int initProgress;

    private float labelRadius;
    private float labelOffset;

    private float angleStep = 22.5f;

    /**
     * 2 paints only the first arc, while 4 or 32 paints the full first arc plus the second; any
     * other value, including the initial 0, leaves only the background.
     */
    private int drawState;
    /**
     * Set when the first stage starts and cleared when its shrink starts; while it is set,
     * startInitAnimation only calls onFinished.
     */
    private boolean initDrawn;

    private boolean postDrawn;

    /**
     * True once the grow reaches 100; bandwidth callbacks shrink the first arc only while it is
     * set, and each shrink step clears it.
     */
    private boolean initFinished;

    private float initSweep;
    private float postSweep;

    private RectF arcRect = new RectF();

    private float insetRatio = 0.09f;
    private float paddingRatio = 0.08f;
    private float strokeRatio = 0.02f;

    private final float textSizeRatio = 0.05f;
    private final float offsetRatio = 0.03f;
    private final float textScaleRatio = 0.04f;

    private OnPanelFinishedListener listener;

    private static final String TAG = SpeedupPanelView.class.getSimpleName();
    private final int startColor = 0xffffcc00;
    private final int endColor = 0xff00cc00;

    ViewSpeedRange initRange = new ViewSpeedRange(this);
    /**
     * Splits the range into quarters with integer division: with the defaults 2 and 20, indexes
     * 1–3 give 6, 11 and 15.
     */
    private long labelSpeed(int index) {
        return initRange.minSpeed + index * (initRange.maxSpeed - initRange.minSpeed) / 4;
    }

    private Handler handler = new PanelMessageHandler(this);

    void handleAnimationMessage(Message msg) {
        switch (msg.what) {
        // Five steps of 20, one immediate and four 300 ms apart, take the arc from 0 to 45 degrees
        // in about 1.2 s; at 100 the listener is told and no further step is posted.
        case 2:
            initProgress += 20;
            if (initProgress > 100) {
                initProgress = 100;
            }
            initSweep = 45f * initProgress /100;
            Log.d(TAG, "progress = " + initProgress);
            invalidate();

            if (initProgress == 100) {
                if (listener != null) {
                    listener.onFinished();
                }
                initFinished = true;
            } else {
                handler.sendEmptyMessageDelayed(2, 300);
            }

            break;

        // From 0, thirty steps of 3 reach the cap of 90, which is 81 degrees, after about 8.7 s
        // and stop there; finishPostAnimation completes the arc.
        case 4:
            postProgress += 3;
            if (postProgress > 90) {
                postProgress = 90;
            }
            postSweep = 90f * postProgress / 100;
            Log.d(TAG, "progress = " + postProgress);
            invalidate();
            if (postProgress != 90) {
                handler.sendEmptyMessageDelayed(4, 300);
            }
            break;

        // Shrinks the first arc 20 percent per step until it reaches 0.
        case 8:
            initProgress -= 20;
            initFinished = false;
            if (initProgress < 0) {
                initProgress = 0;
            }
            initSweep = 45f * initProgress / 100;
            Log.d(TAG, "progress = " + initProgress);
            invalidate();
            if (initProgress != 0) {
                handler.sendEmptyMessageDelayed(8, 300);
            }
            break;

        // From 100, ten steps of 10 empty the arc, and reaching 0 reports a stopped state to the
        // listener.
        case 16:
            postProgress -= 10;
            if (postProgress < 0) {
                postProgress = 0;
            }
            postSweep = 90f * postProgress / 100;
            Log.d(TAG, "progress = " + postProgress);
            invalidate();

            if (postProgress == 0) {
                notifyListener(false);
            } else {
                handler.sendEmptyMessageDelayed(16, 300);
            }
            break;

        }
    }

    public SpeedupPanelView(Context context) { // available for creating from
                                               // Java code
        super(context);

        initPaints();
    }

    public SpeedupPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    /**
     * Both constructors end here, which also registers this view as the acceleration status
     * listener; stroke and text sizes are set later in onSizeChanged.
     */
    private void initPaints() {
        setImageResource(R.drawable.new_light_bg_2);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setARGB(0xff, 0x83, 0xd2, 0xf7);
        textPaint.setAntiAlias(true);

        AccelerateManager.getInstance().setStatusListener(this);
    }

    private void startInitAnimation() {
        // A repeated start does not replay the arc; the listener is told it has finished right
        // away.
        if (initDrawn) {
            if (listener != null) {
                listener.onFinished();
            }
        } else {
            Log.d(TAG, "----drawInitialAngle");
            this.initSweep = 0.f;
            // Queued shrink steps are cancelled so they cannot undo the new grow sequence.
            handler.removeMessages(8);
            drawState = 2;
            initDrawn = true;
            handler.sendEmptyMessage(2);
        }
    }

    private void notifyListener(boolean started) {
        if (listener != null) {
            listener.onStateChanged(started);
        }
    }

    private void startPostAnimation() {
        // Runs once per drawn state; unDrawPostAnimation clears postDrawn to allow the next run.
        if (!postDrawn) {
            Log.d(TAG, "----drawPostUpgradeAngle");
            this.postSweep = 0.f;
            drawState = 4;
            postDrawn = true;
            notifyListener(true);
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Jumps the second arc to its full 90 degrees after cancelling queued grow steps; postProgress
     * 100 lets a later shrink count down from the top.
     */
    private void finishPostAnimation() {
        Log.d(TAG, "----finishDrawPostUpgradeAngle");
        handler.removeMessages(4);
        drawState = 4;
        this.postSweep = 90.f;
        notifyListener(false);
        this.postProgress = 100;
        invalidate();
    }

    /**
     * Empties the second arc at once and reports both onFinished and a stopped state.
     */
    private void finishUndrawAnimation() {
        Log.d(TAG, "----finishUndrawPostUpgradeAngle");

        handler.removeMessages(16);
        drawState = 4;
        this.postSweep = 0.f;
        postProgress = 0;
        invalidate();

        if (listener != null) {
            listener.onFinished();
        }
        notifyListener(false);
    }

    private void unDrawInitAnimation() {
        Log.d(TAG, "----unDrawInitAngle");

        handler.removeMessages(2);
        // Sets drawState back to 2 so onDraw paints only the first arc while it shrinks.
        drawState = 2;
        initDrawn = false;
        handler.sendEmptyMessage(8);
    }

    private void unDrawPostAnimation() {
        Log.d(TAG, "----unDrawPostAngle");

        // Cancels growth and shrinks the second arc from its current progress; the listener hears
        // started now and stopped when case 16 reaches 0.
        handler.removeMessages(4);
        drawState = 4;
        notifyListener(true);
        postDrawn = false;
        handler.sendEmptyMessage(16);
    }

    @Override
    public void onRecoverStart() {
        unDrawPostAnimation();
    }

    @Override
    public void onBandwidthInfo(AccelerationStatus info) {
        if (info == null) {
            if (initFinished) {
                unDrawInitAnimation();
            }
        } else {
            long minBand = info.bandwidth.downstream;
            long maxBand = info.maxBandwidth.downstream;

            // A zero downstream value falls back to 2 and a zero maximum to 20; non-zero values
            // are divided by 1024, so 10240 gives 10.
            if (minBand != 0) {
                initRange.minSpeed = minBand / 1024;
            } else {
                initRange.minSpeed = 2;
            }

            if (maxBand != 0) {
                initRange.maxSpeed = maxBand / 1024;
            } else {
                initRange.maxSpeed = 20;
            }

            if (info.canUpgrade()) {
                startInitAnimation();
                initDrawn = true;
            } else {
                // When no upgrade is possible, the first arc shrinks only if it had fully grown.
                if (initFinished) {
                    unDrawInitAnimation();
                }
            }
        }
    }

    @Override
    public void onUpgradeStart(String reason) {
        // Only the reason "onClick" starts the second stage, while SpeedupPanelLayout ignores only
        // "auto".
        if (reason != null && reason.equals("onClick"))
            startPostAnimation();
    }

    @Override
    public void onUpgradeChanged(boolean canUpgrade) {
        // Any change in upgrade state empties the second arc at once, whatever value canUpgrade
        // has.
        finishUndrawAnimation();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // true completes the second arc at full length, and false shrinks it.
        if (connected) {
            finishPostAnimation();
        } else {
            unDrawPostAnimation();
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawState == 2) {
            canvas.save();
            canvas.translate(0, halfSize);
            canvas.drawText("0M", 0, 0, textPaint);
            canvas.restore();

            arcPaint.setColor(startColor);
            canvas.drawArc(arcRect, 180, initSweep, false, arcPaint);

            canvas.save();
            // The minimum label appears only when the first arc is exactly 45 degrees, which 45 ×
            // 100 / 100 gives exactly at full progress.
            if (45 == initSweep) {
                canvas.translate(halfSize, halfSize);
                canvas.rotate(-45);
                canvas.translate(-labelOffset, labelRadius - halfSize);
                canvas.drawText(initRange.minSpeed + "M", 0, 0, textPaint);
            }
            canvas.restore();
        }

        // In the second stage the first arc is drawn in full, and the second starts where the
        // first ends, at 180 + 45 = 225 degrees.
        if (drawState == 4 || drawState == 32) {
            canvas.save();
            canvas.translate(0, halfSize);
            arcPaint.setColor(Color.WHITE);
            canvas.drawText("0M", 0, 0, textPaint);
            canvas.restore();

            arcPaint.setColor(startColor);
            canvas.drawArc(arcRect, 180, 45, false, arcPaint);

            canvas.save();
            canvas.translate(halfSize, halfSize);
            canvas.rotate(-45);
            canvas.translate(-labelOffset, labelRadius - halfSize);
            canvas.drawText(initRange.minSpeed + "M", 0, 0, textPaint);
            canvas.restore();

            arcPaint.setColor(endColor);
            canvas.drawArc(arcRect, 180 + 45, postSweep, false, arcPaint);

            // Labels are drawn every 22.5 degrees strictly inside the sweep. At 81 degrees,
            // indexes 1–3 appear at 22.5, 45 and 67.5. At 90 the loop stops before 90, and the max
            // label is drawn separately.
            int index = 1;
            float currentAngle = angleStep;
            while (currentAngle < postSweep) {
                canvas.save();
                canvas.translate(halfSize, halfSize);
                canvas.rotate(currentAngle - 45);
                canvas.translate(-labelOffset, labelRadius - halfSize);
                canvas.drawText(labelSpeed(index) + "M", 0, 0, textPaint);
                canvas.restore();

                currentAngle += angleStep;
                index++;
            }

            if (90 == postSweep) {
                canvas.save();
                canvas.translate(halfSize, halfSize);
                canvas.rotate(postSweep + 45 - 90);
                canvas.translate(-labelOffset, labelRadius - halfSize);
                canvas.drawText(initRange.maxSpeed + "M", 0, 0, textPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // halfSize comes from the width, but onDraw also uses it as the vertical centre.
        halfSize = w / 2;

        // For w = 400: arc inset 36, padding 32, stroke 8, text size 16, label radius 20 and label
        // offset 12.
        float borderSize = (insetRatio * w);
        int paddingSize = (int)(paddingRatio * w);

        arcRect.left = borderSize;
        arcRect.right = w - borderSize;
        arcRect.top = borderSize;
        arcRect.bottom = h - borderSize;

        setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

        arcPaint.setStrokeWidth(strokeRatio * w);
        textPaint.setTextSize(textScaleRatio * w);

        labelRadius = textSizeRatio * w ;
        labelOffset = offsetRatio * w;
    }

    /**
     * The listener receives onFinished and onStateChanged; null turns notifications off.
     */
    public void setOnPanelFinishedListener(OnPanelFinishedListener listener) {
        this.listener = listener;
    }
}

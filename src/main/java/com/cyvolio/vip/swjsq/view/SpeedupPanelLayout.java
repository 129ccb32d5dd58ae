/*
 * Renders a speedometer-style panel registered as the acceleration status listener. A bandwidth
 * report sets a speed range, with downstream values divided by 1024, and parks the needle at its
 * starting angle. An upgrade start runs a ticking animation through LayoutProgressHandler, and
 * connection changes finish or abort that animation. setProgress maps 0–100 to needle and
 * decoration rotations, and onDraw writes speed labels along the arc up to the needle. Children
 * are clipped to the upper half, and the needle image is added to the parent rather than to this
 * layout once the size is known.
 */
package com.cyvolio.vip.swjsq.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvolio.vip.swjsq.R;
import com.cyvolio.vip.swjsq.AccelerateManager;
import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.AccelerationStatus;
import com.cyvolio.vip.swjsq.AccelerationCallback;

public class SpeedupPanelLayout extends RelativeLayout implements
        AccelerationCallback {
    private final String TAG = SpeedupPanelLayout.class.getSimpleName();
    /**
     * Null until the first bandwidth report and again after reset; while it is null, onDraw draws
     * only the zero label.
     */
    private LayoutSpeedRange bandwidth;
    /**
     * Needle position on a 0–100 scale where 100 equals 180 degrees of rotation.
     */
    private float progressAngle;

    private int textSize;
    private int labelRadius;
    private int labelOffset;

    private ImageView panelImage;
    private ImageView needleImage;
    private ImageView decoImage;
    private Paint paint;

    /**
     * Set by startProgressTicker and cleared only by abortProgressTicker and reset;
     * onBandwidthInfo ignores reports while it is set.
     */
    private boolean animating;
    private boolean panelShown;

    final LayoutProgressHandler handler;

    private final float minRatio = 0.0f;
    private final float paddingRatio = 0.1f;
    private final float textSizeRatio = 0.05f;
    private final float marginRatio = 0.08f;
    private final float strokeRatio = 0.025f;
    private final float angleStep = 22.5f;
    private final int initialProgress = 25;

    /**
     * Splits the range into fifths with integer division: for min 2 and max 20, index 1 gives 2 +
     * 18/5 = 5 and index 3 gives 2 + 54/5 = 12.
     */
    private long labelSpeed(int index) {
        return bandwidth.minSpeed + index * (bandwidth.maxSpeed - bandwidth.minSpeed) / 5;
    }

    public SpeedupPanelLayout(Context context) {

        super(context);

        handler = new LayoutProgressHandler(this);
        initViews(context);
    }

    public SpeedupPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedupPanelLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        handler = new LayoutProgressHandler(this);
        initViews(context);

        // Index 0 feeds the panel image, 1 the needle and 2 the decoration; an absent drawable
        // leaves that image unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpeedupPanelLayout, defStyle, 0);
        Drawable panelDrawable = a.getDrawable(0);
        if (panelDrawable != null) {
            panelImage.setImageDrawable(panelDrawable);
        }
        Drawable needleDrawable = a.getDrawable(1);
        if (needleDrawable != null) {
            needleImage.setImageDrawable(needleDrawable);
        }

        Drawable decoDrawable = a.getDrawable(2);
        if (decoDrawable != null) {
            decoImage.setImageDrawable(decoDrawable);
        }
        a.recycle();
    }

    private void initViews(Context context) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        // A ViewGroup skips onDraw by default, and without this call the speed labels would never
        // be painted.
        this.setWillNotDraw(false);

        panelImage = new ImageView(context);
        needleImage = new ImageView(context);
        panelImage.setId(291);

        decoImage = new ImageView(context);

        Utils.logDebugWithTag(TAG, "---panel = " + panelImage + ", needle = " + needleImage + ", deco = " + decoImage);

        LayoutParams panelParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The panel and the decoration share full-size params; the decoration stays hidden until a
        // progress value is applied.
        this.addView(panelImage, panelParams);
        this.addView(decoImage, panelParams);
        decoImage.setVisibility(View.INVISIBLE);

        // Registers with the AccelerateManager singleton to receive the AccelerationCallback
        // methods below.
        AccelerateManager.getInstance().setStatusListener(this);
    }

    /**
     * With initialProgress 25, the needle turns 25 × 180 / 100 = 45 degrees and the decoration 45
     * − 180 = −135 degrees, half a turn behind the needle.
     */
    private void applyInitialProgress() {
        progressAngle = initialProgress;
        float needleInitAngle = 0.f + progressAngle * 180.f / 100;
        float decoInitAngle = progressAngle * 180.f / 100 - 180.f;
        needleImage.setRotation(needleInitAngle);
        decoImage.setRotation(decoInitAngle);
        decoImage.setVisibility(View.VISIBLE);
        panelShown = true;
    }

    /**
     * Package-private so LayoutProgressHandler can call it on ABORT; it clears the range, hides
     * the decoration, returns the needle to 0 and clears animating.
     */
    final void reset() {
        bandwidth = null;
        progressAngle = 0.f;

        decoImage.setRotation(0.f);
        decoImage.setVisibility(View.INVISIBLE);
        needleImage.setRotation(0.f);
        panelShown = false;

        animating = false;
    }

    /**
     * The first step arrives after 500 ms, and the handler then reposts itself until progress
     * reaches 90.
     */
    private void startProgressTicker() {
        animating = true;
        Message msg = handler.obtainMessage();
        msg.what = LayoutProgressHandler.PROGRESS_START;
        handler.sendMessageDelayed(msg, 500);
    }

    private void stopProgressTicker() {
        // Queued steps are removed first, because a step running after END, which resets
        // progressValue to 0, would pull the needle back to 10.
        handler.removeMessages(LayoutProgressHandler.PROGRESS_START);
        Message msg = handler.obtainMessage();
        msg.what = LayoutProgressHandler.PROGRESS_END;
        handler.sendMessage(msg);
    }

    private void abortProgressTicker() {
        animating = false;
        // Cancelling queued steps before ABORT keeps the ticker from moving the needle again after
        // the panel is reset.
        handler.removeMessages(LayoutProgressHandler.PROGRESS_START);
        Message msg = handler.obtainMessage();
        msg.what = LayoutProgressHandler.PROGRESS_ABORT;
        handler.sendMessage(msg);
    }

    /**
     * Copies the values into this layout's own range object instead of keeping band, then parks
     * the needle at its start.
     */
    private void setBandwidthInfo(LayoutSpeedRange band) {
        if (bandwidth == null) {
            bandwidth = new LayoutSpeedRange(this);
        }

        bandwidth.minSpeed = band.minSpeed;
        bandwidth.maxSpeed = band.maxSpeed;

        applyInitialProgress();
    }

    @Override
    public void onRecoverStart() {
    }

    @Override
    public void onBandwidthInfo(AccelerationStatus info) {
        if (!animating) {
            if (info != null) {
                LayoutSpeedRange band = new LayoutSpeedRange(this);
                // Integer division by 1024, so 5120 becomes 5; the minimum comes from the current
                // bandwidth and the maximum from maxBandwidth.
                band.minSpeed = info.bandwidth.downstream / 1024;
                band.maxSpeed = info.maxBandwidth.downstream / 1024;

                setBandwidthInfo(band);

                // When no upgrade is possible, the needle goes straight to the end: 100 × 112.5 /
                // 180 + 25 = 87.5, which is 157.5 degrees.
                if (!info.canUpgrade()) {
                    setProgress(100);
                }
            } else {
                reset();
            }
        }
    }

    @Override
    public void onUpgradeStart(String reason) {
        // A null reason, or any value except "auto", starts the ticker.
        if (reason == null || !reason.equals("auto"))
            startProgressTicker();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // true finishes the run with END and leaves the needle at full; false aborts the run and
        // resets the panel.
        if (connected) {
            stopProgressTicker();
        } else {
            abortProgressTicker();
        }

    }

    @Override
    public void onUpgradeChanged(boolean canUpgrade) {
        // Any change in upgrade state clears the panel, whatever value is passed.
        reset();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are clipped to the top half plus 5 pixels, so only the upper half of the panel
        // and decoration images shows.
        Rect panelRect = new Rect();
        panelRect.set(0, 0, getWidth(), getHeight() / 2 + 5);

        canvas.clipRect(panelRect);
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setTextSize(textSize);

        canvas.save();
        canvas.translate(0, getHeight() / 2);
        // The zero label sits at the left edge on the horizontal centre line and is drawn even
        // when no range is known.
        canvas.drawText("0M", 0, 0, paint);
        canvas.restore();

        // Range labels need a known range and a progress in (0, 100]; setProgress itself yields
        // only 25 to 87.5.
        if (progressAngle < 0 || progressAngle > 100 || progressAngle == 0 || bandwidth == null)
            return;

        // Labels run from 45 degrees, where min sits, to 45 + 5 × 22.5 = 157.5 degrees, where max
        // sits; 157.5 is also the needle angle at setProgress(100).
        float lightStartAngle = 45;

        canvas.save();
        // Each label moves to the centre, rotates to its angle minus 90, shifts along the rotated
        // y axis by labelRadius − height/2, and is drawn labelOffset to the left.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.rotate(lightStartAngle - 90);
        canvas.translate(0, labelRadius - getHeight() / 2 );
        canvas.drawText(bandwidth.minSpeed + "M", -labelOffset, 0, paint);
        canvas.restore();

        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.rotate(lightStartAngle + 22.5f * 5 - 90);
        canvas.translate(0, labelRadius - getHeight() / 2 );
        canvas.drawText(bandwidth.maxSpeed + "M", -labelOffset, 0, paint);
        canvas.restore();

        // Intermediate labels are drawn every 22.5 degrees while below the needle. At 45 none
        // appear. At 157.5, indexes 1–4 appear at 67.5, 90, 112.5 and 135, and 157.5 is left out
        // because the test is strict.
        float needleAngle = 0.f + progressAngle * 180.f / 100;
        float currentAngle = lightStartAngle + angleStep;
        int i = 1;
        while (currentAngle < needleAngle) {
            canvas.save();
            canvas.translate(getWidth() / 2, getHeight() / 2);
            canvas.rotate(currentAngle - 90);
            canvas.translate(0, labelRadius - getHeight() / 2);
            canvas.drawText(labelSpeed(i) + "M", -labelOffset, 0, paint);
            canvas.restore();

            currentAngle += angleStep;
            i++;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent may be null here, and the needle is added only when one exists.
        ViewGroup parent = (ViewGroup) this.getParent();

        // Every size scales with the width: for w = 400, padding is 40, text size 20, label radius
        // 32 and label offset 10.
        int padding = (int) (w * paddingRatio);
        textSize = (int) (w * textSizeRatio);
        labelRadius = (int)(marginRatio * w);
        labelOffset = (int)(strokeRatio * w);

        setPadding(padding, padding, padding, padding);

        // Adds the needle to the parent only once, since its getParent() is set afterwards. It is
        // sized to this view minus padding and top-aligned by this view's id, and the rules apply
        // only when the parent is a RelativeLayout.
        if (parent != null && needleImage.getParent() == null) {
            LayoutParams needleParams = new LayoutParams(w - 2 * padding, h - 2 * padding);
            needleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            needleParams.addRule(RelativeLayout.ALIGN_TOP, this.getId());
            needleParams.setMargins(0, padding, 0, 0);
            parent.addView(needleImage, needleParams);
        }
    }

    /**
     * Ignores values outside 0–100 and maps 0–100 onto 25–87.5: for example 40 gives 40 × 112.5 /
     * 180 + 25 = 50, a 90 degree needle and a −90 degree decoration.
     */
    public void setProgress(int newProgress) {
        if (newProgress < 0 || newProgress > 100)
            return;

        progressAngle = newProgress * angleStep * 5 / 180.f + initialProgress;
        float needleInitAngle = 0.f + progressAngle * 180.f / 100;
        float decoInitAngle = progressAngle * 180.f / 100 - 180.f;
        needleImage.setRotation(needleInitAngle);
        decoImage.setRotation(decoInitAngle);
        decoImage.setVisibility(View.VISIBLE);
        if (progressAngle == 0) {
            decoImage.setVisibility(View.INVISIBLE);
        }

        // Reruns onDraw so the labels follow the needle.
        invalidate();
    }
}

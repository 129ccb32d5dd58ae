/*
 * Builds a checkable price tile for list rows. A centred row holds a price label and a month
 * label, and an optional image and an extra caption are created on first use. Checking switches
 * both labels between two text colours and adds state_checked to the drawable state, so a
 * state-list background reacts to it. setChecked ignores a value equal to the current one.
 */
package com.cyvolio.vip.swjsq.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.vip.swjsq.R;
import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.log.ViewUtil;

public class PriceTagLayout extends RelativeLayout implements Checkable {
    /**
     * Merged into the drawable state while the tile is checked; onCreateDrawableState reserves one
     * extra slot for it.
     */
    private static final int CHECKED_STATE[] = {android.R.attr.state_checked };

    public PriceTagLayout(Context context) {
        super(context);

        // AbsListView params make the tile fill its cell in both directions when it is used as a
        // list row.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        initViews(context);
        // setBackgroundImage and setExtraTagText do nothing while this field is null, so they take
        // effect only after construction completes.
        this.context = context;
    }

    private final String TAG = PriceTagLayout.class.getSimpleName();

    private ImageView backgroundImage;
    private TextView priceView, monthView;
    private TextView extraTagView;
    private LinearLayout tagContainer;

    private final int priceTextSize = 17;
    private final int monthTextSize = 12;
    private final int extraTextSize = 10;

    private void initViews(Context context) {
        tagContainer = new LinearLayout(context);

        priceView = new TextView(context);
        priceView.setTextSize(priceTextSize);

        monthView = new TextView(context);
        monthView.setTextSize(monthTextSize);

        tagContainer.addView(priceView);
        tagContainer.addView(monthView);
        monthView.setPadding(5, 0, 0, 0);

        // The id lets setExtraTagText place its caption BELOW this container within the
        // RelativeLayout.
        tagContainer.setId(291);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.addView(tagContainer, params);
        ((LayoutParams)tagContainer.getLayoutParams()).addRule(CENTER_IN_PARENT);

        // The initial colours match the unchecked look, which setChecked(false) restores.
        ViewUtil.setBackground(this, getResources().getDrawable(R.drawable.shape_per_user_select));
        priceView.setTextColor(getResources().getColor(R.color.text_checked_gray_color));
        monthView.setTextColor(getResources().getColor(R.color.text_checked_gray_color));
    }

    private Context context;

    private Drawable stateDrawable;

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (stateDrawable != null) {
            final int[] myDrawableState = getDrawableState();
            stateDrawable.setState(myDrawableState);
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    private boolean checked;

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for state_checked when the tile
        // is checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }

        return drawableState;
    }

    public void setBackgroundImage(Drawable drawable) {
        if (context != null) {
            // The ImageView is created only for the first non-null drawable, and later calls reuse
            // it, so passing null afterwards clears the image but keeps the view.
            if (drawable != null && backgroundImage == null) {
                backgroundImage = new ImageView(context);
                this.addView(backgroundImage);
            }

            if (backgroundImage != null) {
                backgroundImage.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // return if the status does not change
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;
        if (this.checked) {
            priceView.setTextColor(getResources().getColor(R.color.ContentText));
            monthView.setTextColor(getResources().getColor(R.color.ContentText));
        } else {
            priceView.setTextColor(getResources().getColor(R.color.text_checked_gray_color));
            monthView.setTextColor(getResources().getColor(R.color.text_checked_gray_color));
        }
        // Reruns onCreateDrawableState so the background gains or drops state_checked.
        refreshDrawableState();
    }

    public void setExtraTagText(String text) {
        if (context != null) {
            // Created once, below the price row and centred horizontally; later calls only replace
            // its text.
            if (extraTagView == null) {
                extraTagView = new TextView(context);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, tagContainer.getId());
                params.addRule(CENTER_HORIZONTAL);
                extraTagView.setTextSize(extraTextSize);
                this.addView(extraTagView, params);
            }

            Utils.logDebugWithTag(TAG, "-----extraTag setText");
            extraTagView.setText(text);
        }
    }

    public void setMonth(String month) {
        monthView.setText(month);
    }

    public void setPrice(String price) {
        priceView.setText(price);
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the colours and the drawable state change together.
        setChecked(!checked);
    }

}

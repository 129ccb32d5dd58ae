/*
 * Fills VipPageActivityNew's plan grid, taking each cell's price from priceLabels and its plan
 * name from planNames; getCount follows priceLabels. Every call to getView creates a new
 * PriceTagLayout. The cell at the last planNames index gets the highlighted background, plus a tip
 * naming monthlyPrice when that string is non-empty. Width and height are half of what the grid
 * has left after its padding and one spacing gap.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cyvolio.vip.swjsq.R;
import com.cyvolio.vip.swjsq.log.ViewUtil;
import com.cyvolio.vip.swjsq.view.PriceTagLayout;

class PriceAdapterNew extends BaseAdapter {
  final VipPageActivityNew activity;

  PriceAdapterNew(VipPageActivityNew activity) {
    this.activity = activity;
  }
  
  @Override
  public int getCount() {
    return this.activity.priceLabels.length;
  }
  
  @Override
  public Object getItem(int position) {
    // No item objects exist; cell data comes straight from the activity's arrays.
    return null;
  }
  
  @Override
  public long getItemId(int position) {
    return 0L;
  }
  
  @Override
  @SuppressLint({"NewApi"})
  public View getView(int position, View convertView, ViewGroup parent) {
    // convertView is ignored, so recycled cells are rebuilt with the current prices and grid size.
    PriceTagLayout priceTagLayout = new PriceTagLayout(this.activity);
    priceTagLayout.setPrice(this.activity.priceLabels[position]);
    priceTagLayout.setMonth(this.activity.planNames[position]);
    // Uses planNames for the last index, so this matches the final cell only when planNames and
    // priceLabels are equally long.
    if (position == this.activity.planNames.length - 1) {
      priceTagLayout.setBackgroundImage(this.activity.getResources().getDrawable(R.drawable.price_tag_best));
      if ((this.activity.monthlyPrice != null) && (!this.activity.monthlyPrice.equals(""))) {
        priceTagLayout.setExtraTagText(String.format(this.activity.getResources().getString(R.string.cheapest_tips), new Object[] { this.activity.monthlyPrice }));
      }
    }
    int paddingHorizontal = this.activity.planGrid.getPaddingLeft() + this.activity.planGrid.getPaddingRight();
    int paddingVertical = this.activity.planGrid.getPaddingTop() + this.activity.planGrid.getPaddingBottom();
    int horizontalSpacing;
    int verticalSpacing;
    // Before Jelly Bean the grid's spacing cannot be queried, so 10 dp is used for both
    // directions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      horizontalSpacing = this.activity.planGrid.getHorizontalSpacing();
      verticalSpacing = this.activity.planGrid.getVerticalSpacing();
    } else {
      verticalSpacing = ViewUtil.dpToPx(this.activity, 10.0F);
      horizontalSpacing = verticalSpacing;
    }
    // Example: a grid 600 px tall with 10 px top and bottom padding and 20 px vertical spacing
    // gives cells (600 - 20 - 20) / 2 = 280 px high.
    int usedWidth = horizontalSpacing + paddingHorizontal;
    int usedHeight = verticalSpacing + paddingVertical;
    // each cell fills a quarter of the grid: two columns, two rows
    priceTagLayout.setLayoutParams(new AbsListView.LayoutParams((this.activity.planGrid.getWidth() - usedWidth) / 2, (this.activity.planGrid.getHeight() - usedHeight) / 2));
    return priceTagLayout;
  }
}

/*
 * Feeds the login activity's item list into a list-style view. Each entry gets one fixed-size row,
 * and rows are reused through a ViewHolder stored in each row's tag. Count, items and row contents
 * all index into activity.loginItems, so adapter positions map straight onto that list.
 */
package com.cyvolio.vip.swjsq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.vip.swjsq.log.ViewUtil;

/**
 * Reads activity.loginItems on every call, so list changes show once the adapter is notified.
 */
class LoginItemAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  private Context context;
  private final LoginActivity activity;

  public LoginItemAdapter(LoginActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return activity.loginItems.size();
  }

  @Override
  public Object getItem(int position) {
    return activity.loginItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an id stays stable only while the list order does not
    // change.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    // A fresh row is inflated only when no recycled view is offered; the holder stored as its tag
    // spares later findViewById lookups.
    if (convertView == null) {
      viewHolder = new ViewHolder(this);
      convertView = inflater.inflate(R.layout.activity_login_item, null);
      // Rows get a fixed 90 by 55 dp size converted to pixels, because inflating with a null
      // parent keeps no layout params from the layout file.
      convertView.setLayoutParams(new AbsListView.LayoutParams(
              ViewUtil.dpToPx(context, 90.0f), ViewUtil.dpToPx(context, 55.0f)));
      viewHolder.icon = (ImageView) convertView.findViewById(R.id.login_img);
      viewHolder.label = (TextView) convertView.findViewById(R.id.login_txt);
      convertView.setTag(viewHolder);
    } else {
      // A recycled row must carry the ViewHolder set above as its tag, or this cast fails.
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // Icon and caption are rebound on every call, because a recycled row still shows the entry it
    // last displayed.
    viewHolder.icon.setImageResource(activity.loginItems.get(position).iconRes);
    viewHolder.label.setText(activity.loginItems.get(position).label);
    return convertView;
  }
}

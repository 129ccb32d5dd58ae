/*
 * List adapter that draws the user info settings menu from the activity's parallel iconIds and
 * labelIds arrays, one row per icon.
 */
package com.cyvolio.vip.swjsq;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class SettingsMenuAdapter extends BaseAdapter {
    final UserInfoActivity activity;

    SettingsMenuAdapter(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The row count comes from iconIds alone, so labelIds needs at least as many entries or
        // getView throws.
        return activity.iconIds.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are exposed; SettingsItemClickListener reads iconIds by position
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the recycled convertView is ignored.
        convertView = LayoutInflater.from(activity)
                .inflate(R.layout.layout_setting_item, null);
        ((ImageView) convertView.findViewById(R.id.icon_im))
                .setImageResource(activity.iconIds[position]);
        ((TextView) convertView.findViewById(R.id.label_tv))
                .setText(activity.labelIds[position]);
        return convertView;
    }
}

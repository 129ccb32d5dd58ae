/*
 * Backs a list view with the activity's aboutItems array. The array is read afresh on every call,
 * so count, items and rows always follow its current contents. Each row reuses a recycled view
 * when one is given and otherwise inflates the platform's single-line list item.
 */
package com.cyvolio.vip.swjsq;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the About list: one text row per entry of aboutItems.
 */
class AboutListAdapter extends BaseAdapter {
    final AboutAppActivity activity;

    AboutListAdapter(AboutAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.aboutItems.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.aboutItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the array order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the layout, so only its text is replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(activity.aboutItems[position]);
        return convertView;
    }
}

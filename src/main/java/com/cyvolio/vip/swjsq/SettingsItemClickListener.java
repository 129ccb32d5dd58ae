/*
 * Handles taps in the user info screen's settings list by mapping the tapped row's icon resource
 * to the screen it opens.
 */
package com.cyvolio.vip.swjsq;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    final UserInfoActivity activity;

    SettingsItemClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // Rows are matched by icon id rather than by position, so the order of iconIds can change
        // without touching this switch. An icon with no case does nothing.
        switch (activity.iconIds[position]) {
        case R.drawable.ic_welfare:
            intent = new Intent();
            intent.setClass(activity, AccountBoundActivity.class);
            // This path sends the 02 unbundling value, while UnbindClickListener on the bandwidth
            // screen sends 01. Request code 102 routes the result back to the user info activity.
            intent.putExtra("swjs_android_unbundling", "swjs_android_unbundling02");
            activity.startActivityForResult(intent, 102);
            break;

        case R.drawable.ic_feedback:
            intent = new Intent();
            // Feedback and About start plainly, with no result expected.
            intent.setClass(activity, FeedBackActivity.class);
            activity.startActivity(intent);
            break;

        case R.drawable.ic_about:
            intent = new Intent();
            intent.setClass(activity, AboutAppActivity.class);
            activity.startActivity(intent);
            break;

        default:
            break;
        }

    }
}

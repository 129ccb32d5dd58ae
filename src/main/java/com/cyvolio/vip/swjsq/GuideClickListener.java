/*
 * A click listener that leaves the guide by calling skipToMain on the owning GuideActivity,
 * whichever view was clicked.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

/**
 * Leaves the guide when clicked.
 */
class GuideClickListener implements View.OnClickListener {

    final GuideActivity owner;
    
    GuideClickListener(GuideActivity guideActivity) {
        owner = guideActivity;
    }

    @Override
    public void onClick(View v) {
        owner.skipToMain();
    }
}

package com.cyvolio.vip.swjsq;

import android.view.View;

/**
 * {@link android.view.View.OnClickListener} for views, which invokes
 * {@link android.app.Activity#finish()} when clicked.
 */
class FinishOnClickListener implements View.OnClickListener {
    
    final AbstractBarActivity owner;
    
    /**
     * Constructor.
     * 
     * @param activity bind activity
     */
    FinishOnClickListener(AbstractBarActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        // Closes the bound activity whichever view was clicked.
        owner.finish();
    }
}

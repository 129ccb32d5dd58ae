/*
 * Closes the login screen through finishWithResult on any click on the view it is attached to.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

class ThreeLoginCloseClickListener implements View.OnClickListener
{
    final ThreeLoginActivity activity;

    ThreeLoginCloseClickListener(ThreeLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finishWithResult();
    }
}

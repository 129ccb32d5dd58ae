/*
 * Click handler on the bandwidth screen that opens the instruction screen through
 * InstructionActivity.launch.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

class InstructionClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    InstructionClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InstructionActivity.launch(activity);
    }
}

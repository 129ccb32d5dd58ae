/*
 * Countdown listener for the trial upgrade. Each tick posts the remaining time to the activity's
 * handler for display, and finishing marks the trial and upgrade as ended before posting the
 * ready-state update.
 */
package com.cyvolio.vip.swjsq;

import android.text.format.Time;

class BandwidthTryListener implements CountdownListener {
    final BandwidthActivity activity;

    BandwidthTryListener(BandwidthActivity bandwidthActivity) {
        this.activity = bandwidthActivity;
    }

    @Override
    public void onTimerFinished(long millisUntilFinished) {
        this.activity.applyTrialPhase(TrialPhase.tryEnd);
        this.activity.applyUpgradeStatus(UpgradeStatus.notVipUpgradeEnd);
        this.activity.handler.post(new BandwidthFinishRunnable(this));
    }

    @Override
    public void onTimerTick(long millisUntilFinished) {
        // GMT treats the millisecond count as a plain duration with no zone offset; for example,
        // 90,000 ms gives 00:01:30, shown as " 01:30".
        Time time = new Time("GMT");
        time.set(millisUntilFinished);
        String format = time.hour == 0 ? time.format(" %M:%S") : time.format(" %H:%M:%S");
        this.activity.handler.post(new TryTimeTextRunnable(this, format));
        // Only the tick at 0 hours, lastRequestTime minus 1 minutes and 30 seconds applies
        // tryBegin; for example, a lastRequestTime of 10 triggers at 09:30.
        if (time.minute != UserSessionManager.getInstance().getLastRequestTime() - 1 || time.hour != 0 || time.second != 30) {
            return;
        }
        this.activity.applyTrialPhase(TrialPhase.tryBegin);
    }
}

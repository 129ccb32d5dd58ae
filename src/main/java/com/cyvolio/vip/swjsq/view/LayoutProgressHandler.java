/*
 * Animates a SpeedupPanelLayout on the thread that creates it, using PROGRESS_START steps that
 * raise progressValue by 10 every 500 ms up to 90, PROGRESS_END to jump to 100, and PROGRESS_ABORT
 * to reset the panel. The layout is held weakly, so messages that arrive after it is gone are
 * dropped.
 */
package com.cyvolio.vip.swjsq.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class LayoutProgressHandler extends Handler {
    private WeakReference<SpeedupPanelLayout> layoutRef;
    int progressValue = 0;

    public LayoutProgressHandler(SpeedupPanelLayout layout) {
        layoutRef = new WeakReference<SpeedupPanelLayout>(layout);
    }

    final static int PROGRESS_START = 1;
    final static int PROGRESS_END = 2;
    final static int PROGRESS_ABORT = 4;

    @Override
    public void handleMessage(Message msg) {
        SpeedupPanelLayout layout = layoutRef.get();
        if (layout == null) {
            return;
        }

        switch (msg.what) {
        case PROGRESS_START:
            // This check ends the chain at 90: starting from 0, nine ticks take about 4.5 s, and
            // the value then waits for END or ABORT.
            if (progressValue < 90) {
                progressValue += 10;
                layout.setProgress(progressValue);

                sendEmptyMessageDelayed(PROGRESS_START, 500);
            }
            break;

        case PROGRESS_END:
            progressValue = 100;
            layout.setProgress(100);

            progressValue = 0;
            break;

        case PROGRESS_ABORT:
            progressValue = 0;
            layout.reset();
            break;
        }
    }
}

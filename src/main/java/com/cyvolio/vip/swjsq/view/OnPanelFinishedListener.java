package com.cyvolio.vip.swjsq.view;

public interface OnPanelFinishedListener {

    /**
     * Fires when the first arc finishes growing, is already drawn, or is cleared.
     */
    public void onFinished();

    /**
     * Reports whether the panel's arc animation is running.
     * @param drawn true when an arc animation starts, false when it has finished.
     */
    public void onStateChanged(boolean drawn);
}

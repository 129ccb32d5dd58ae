package com.cyvolio.vip.swjsq;

/**
 * Refreshes the feedback through the activity's feedback agent.
 */
class FeedBackRefreshTask implements Runnable {

    /**
     * The activity's feedback agent must be set before this runs.
     */
    final FeedBackActivity owner;

    FeedBackRefreshTask(FeedBackActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        owner.feedbackAgent.updateUserInfo();
    }
}

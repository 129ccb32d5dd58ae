package com.cyvolio.vip.swjsq;

import android.view.View;
import android.widget.Toast;

/**
 * Shows the web view and reloads the unbind page only when the network is available. Otherwise
 * it asks the user to check the network.
 */
final class RetryClickListener implements View.OnClickListener {
  private final AccountBoundActivity activity;

  RetryClickListener(AccountBoundActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    if (activity.isNetworkAvailable()) {
      activity.webView.setVisibility(View.VISIBLE);
      activity.unboundLayout.setVisibility(View.GONE);
      activity.openUnbindPage();
    } else {
      Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT).show();
    }
  }
}

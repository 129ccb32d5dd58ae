/*
 * Caches a row's icon and caption views so LoginItemAdapter can rebind recycled rows without
 * looking the views up again.
 */
package com.cyvolio.vip.swjsq;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
  ImageView icon;
  TextView label;
  final LoginItemAdapter adapter;

  ViewHolder(LoginItemAdapter adapter) {
    this.adapter = adapter;
  }
}

/*
 * Plain holder for one login-list entry: a drawable resource id and a caption, tied to the owning
 * activity.
 */
package com.cyvolio.vip.swjsq;

/**
 * 列表项数据
 */
class LoginItem {
  public int iconRes;
  public String label;
  final LoginActivity activity;

  LoginItem(LoginActivity activity) {
    this.activity = activity;
  }
}

package com.cyvolio.vip.swjsq;

/**
 * memberInfo is null after logout. UserSessionManager holds listeners only weakly.
 */
public abstract interface UserChangeListener {
  public abstract void onUserChanged(MemberInfo memberInfo);
}

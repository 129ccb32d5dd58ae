package com.cyvolio.vip.swjsq;

/**
 * Logout result. onSuccess comes only after the session and saved credentials are cleared.
 */
public abstract interface LogoutCallback {
  public abstract void onSuccess();

  public abstract void onError(MemberException error);
}

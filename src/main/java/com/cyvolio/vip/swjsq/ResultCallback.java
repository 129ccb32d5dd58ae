/*
 * Reports whether a registration request succeeded, or gives the failure as a MemberException.
 */
package com.cyvolio.vip.swjsq;

public abstract interface ResultCallback {
  public abstract void onSuccess();

  public abstract void onError(MemberException error);
}

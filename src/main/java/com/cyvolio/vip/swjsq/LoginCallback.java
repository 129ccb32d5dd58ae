/*
 * Receives the outcome of a login: the loaded member on success, or the failure wrapped in a
 * MemberException.
 */
package com.cyvolio.vip.swjsq;

public abstract interface LoginCallback {
  public abstract void onSuccess(MemberInfo memberInfo);

  public abstract void onError(MemberException error);
}

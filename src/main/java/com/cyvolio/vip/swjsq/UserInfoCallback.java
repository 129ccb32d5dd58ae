/*
 * Receives a member's loaded details, or the failure as a MemberException, which can be null.
 */
package com.cyvolio.vip.swjsq;

public abstract interface UserInfoCallback {
  public abstract void onSuccess(MemberInfo memberInfo);

  public abstract void onError(MemberException error);
}

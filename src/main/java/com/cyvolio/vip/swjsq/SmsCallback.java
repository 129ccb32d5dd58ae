/*
 * Receives SMS results: type is 1 for the send result and 2 for an accepted verify code.
 */
package com.cyvolio.vip.swjsq;

public abstract interface SmsCallback {
  public abstract void onSuccess(int type, String message);

  public abstract void onError(int type,
      MemberException error);
}

package com.cyvolio.vip.swjsq;

/**
 * onVerifyCode hands over the image bytes plus the key and type that registerWithDetails takes.
 */
public abstract interface VerifyCodeCallback {
  public abstract void onVerifyCode(byte[] picData,
                                    String verifyKey, String verifyType);

  public abstract void onError(MemberException error);
}

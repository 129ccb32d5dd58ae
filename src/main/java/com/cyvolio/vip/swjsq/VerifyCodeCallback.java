package com.cyvolio.vip.swjsq;

/**
 * onVerifyCode hands over the image bytes plus the key and code that loginWithPhone takes.
 */
public abstract interface VerifyCodeCallback {
  public abstract void onVerifyCode(byte[] picData,
                                    String xlVerifyKey, String xlVerifyCode);

  public abstract void onError(MemberException error);
}

/*
 * Checked exception for member and registration failures that keeps a numeric result code beside
 * the message. The code stays 0 unless the two-argument constructor sets it, and the three checks
 * below compare it with 6, 3 and 2.
 */
package com.cyvolio.vip.swjsq;

public class MemberException extends Exception {
  private int code = 0;

  public MemberException() {

  }

  public MemberException(int code, String message) {
    // The message is prefixed with the code in parentheses, so code 2 with "msg" becomes "(2)msg".
    super("(" + String.valueOf(code) + ")" + message);
    this.code = code;
  }

  public MemberException(String message) {
    super(message);
  }

  public int getCode() {
    return this.code;
  }

  public boolean needVerifyUser() {
    return getCode() == 6;
  }

  public boolean isPasswordError() {
    return getCode() == 3;
  }

  public boolean isAccountNotExists() {
    return getCode() == 2;
  }
}

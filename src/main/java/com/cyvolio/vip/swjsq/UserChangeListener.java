/*
 * Told of each current-user change: the new MemberInfo, or null after a logout.
 */
package com.cyvolio.vip.swjsq;

public interface UserChangeListener {
  public void onUserChanged(MemberInfo memberInfo);
}

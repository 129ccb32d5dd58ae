// Stand-in for the maker's sign-in SDK: the listener that receives every MemberManager answer.
package com.cyvolio.common.member;

import java.util.List;

public interface UserListener {
    boolean onUserStateChanged(int state);

    boolean onUserSessionLogin(int code, UserInfo info, int i2, Object userData, String msg, int i3);

    boolean onUserLogout(int code, UserInfo info, Object userData, int i2);

    boolean onUserLogin(int code, UserInfo info, Object userData, String msg, int i2);

    boolean onUserOperationResult(int code, Object userData, String msg, int i2);

    boolean onUserParamLogin(int code, String msg, UserInfo info, Object userData, int i2);

    boolean onUserInfoObtained(int code, List keys, UserInfo info, Object userData, int i2);

    boolean onUserTokenChanged(int code);

    boolean onUserInfoModified(int code, UserInfo info, Object userData, String msg, int i2);

    boolean onUserSessionRefreshed(int code, UserInfo info, Object userData, String msg, int i2);
}

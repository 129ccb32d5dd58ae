// Stand-in for the maker's sign-in SDK: read access to an account's details.
package com.cyvolio.common.member;

public interface UserInfoData {
    String getStringValue(UserInfoKey key);

    int getIntValue(UserInfoKey key);
}

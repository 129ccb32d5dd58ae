// Stand-in for the maker's sign-in SDK: the details of a signed-in account, as one answer gave them.
package com.cyvolio.common.member;

import java.util.EnumMap;
import java.util.Map;

public class UserInfo implements UserInfoData {
    private final Map<UserInfoKey, String> values = new EnumMap<UserInfoKey, String>(UserInfoKey.class);

    UserInfo() {
    }

    void put(UserInfoKey key, Object value) {
        values.put(key, String.valueOf(value));
    }

    @Override
    public String getStringValue(UserInfoKey key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    @Override
    public int getIntValue(UserInfoKey key) {
        try {
            return Integer.parseInt(getStringValue(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        // The password tokens stay out of the text (the app logs it).
        Map<UserInfoKey, String> shown = new EnumMap<UserInfoKey, String>(values);
        shown.remove(UserInfoKey.EncryptedPassword);
        shown.remove(UserInfoKey.PasswordCheckNum);
        shown.remove(UserInfoKey.SessionID);
        return "UserInfo" + shown;
    }
}

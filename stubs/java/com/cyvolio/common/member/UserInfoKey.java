// Stand-in for the maker's sign-in SDK: the keys of a signed-in account's details.
package com.cyvolio.common.member;

public enum UserInfoKey {
    UserID,
    UserName,
    NickName,
    SessionID,
    ImgURL,
    IsVip,
    vip_level,
    VasType,
    ExpireDate,
    IsYear,
    IsSubAccount,
    JumpKey,
    EncryptedPassword,
    PasswordCheckNum,
    other_IsVip,
    other_VipLevel,
    other_VasType,
    other_ExpireDate,
    other_IsYear
}

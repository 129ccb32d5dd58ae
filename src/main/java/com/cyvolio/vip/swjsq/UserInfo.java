/*
 * Holds one account's details, copied from the member library's XLUserInfo by assign, and derives
 * display text and the trial-user rule from them. LoginModel builds a fresh instance on each login
 * or info result, then reads the id, session, password fields and trial flag from it.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.common.member.XLUserInfo;

public class UserInfo {

    private String avatarUrl;
    private String expireDate;
    private String nickName;
    private int isSubAccount;
    private boolean isVip;
    private String jumpKey;
    private String sessionId;
    private String userName;
    private String passwordEncrypted;
    private String passwordChecksum;
    private long userId;
    private int vipLevel;
    private int vipType;
    /**
     * Indexed by vipType; the values 0 to 4 have names here.
     */
    private static String[] sVipTypeStringMap = new String[]{"非会员", "迷你会员", "普通会员", "白金会员", "钻石会员"};

    public UserInfo() {
    }

    public void clear() {
        userId = 0;
        isVip = false;
        vipLevel = 0;
        vipType = 0;
        passwordEncrypted = "";
        passwordChecksum = "";
        sessionId = "";
        jumpKey = "";
        avatarUrl = "";
        userName = "";
        expireDate = "";
        isSubAccount = 0;
    }

    public void assign(XLUserInfo userInfo) {
        // The user id arrives as a string and is parsed here; a non-numeric value throws
        // NumberFormatException.
        userId = Long.parseLong(userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserID));
        // Any non-zero IsVip value counts as VIP.
        isVip = userInfo.getIntValue(XLUserInfo.USERINFOKEY.IsVip) != 0;
        vipLevel = userInfo.getIntValue(XLUserInfo.USERINFOKEY.vip_level);
        vipType = userInfo.getIntValue(XLUserInfo.USERINFOKEY.VasType);
        sessionId = userInfo.getStringValue(XLUserInfo.USERINFOKEY.SessionID);
        avatarUrl = userInfo.getStringValue(XLUserInfo.USERINFOKEY.ImgURL);
        nickName = userInfo.getStringValue(XLUserInfo.USERINFOKEY.NickName);
        expireDate = userInfo.getStringValue(XLUserInfo.USERINFOKEY.ExpireDate);
        jumpKey = userInfo.getStringValue(XLUserInfo.USERINFOKEY.JumpKey);
        passwordEncrypted = userInfo.getStringValue(XLUserInfo.USERINFOKEY.EncryptedPassword);
        passwordChecksum = userInfo.getStringValue(XLUserInfo.USERINFOKEY.PasswordCheckNum);
        userName = userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserName);
        isSubAccount = userInfo.getIntValue(XLUserInfo.USERINFOKEY.IsSubAccount);
    }

    public long getUserId() {
        return userId;
    }

    public boolean isVip() {
        return isVip;
    }

    public int getVipType() {
        return vipType;
    }

    /**
     * A user is a trial user unless they are a VIP with vipType 2 or more. Example: a VIP with
     * vipType 1 gives true, and a non-VIP with vipType 4 also gives true because the second check
     * overrides the first.
     */
    public boolean isTryUser() {
        boolean res = true;
        if (getVipType() >= 2) {
            res = false;
        }
        if (!isVip()) {
            res = true;
        }
        return res;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getIsSubAccount() {
        return isSubAccount;
    }

    /**
     * Types past the table get a numeric label; for example, vipType 7 gives "7:未知".
     */
    public String getVipTypeString() {
        if (getVipType() < sVipTypeStringMap.length) {
            return UserInfo.sVipTypeStringMap[getVipType()];
        } else {
            return String.valueOf(getVipType()) + ":未知";
        }
    }

    public int getVipLevel() {
        return this.vipLevel;
    }

    public String getExpireDate() {
        return expireDate == null ? "" : expireDate;
    }

    public String getAvatarUrl() {
        return avatarUrl == null ? "" : avatarUrl;
    }

    /**
     * Details count as loaded only when the avatar URL starts with http; getCurrentUserExtraInfo
     * uses this to skip a refetch.
     */
    public boolean hasDetailInfo() {
        return avatarUrl != null && avatarUrl.startsWith("http");
    }

    public String getPasswordEncrypted() {
        return passwordEncrypted;
    }

    public String getPasswordChecksum() {
        return passwordChecksum;
    }

    public String getExpireDateAsString() {
        String expireDate = getExpireDate();
        // Expects eight characters split 4/2/2 into year, month and day, so "12345678" becomes
        // "1234年56月78日"; any other length gives an empty string.
        if (expireDate.length() != 8) {
            return "";
        } else {
            String year = expireDate.substring(0, 4);
            String month = expireDate.substring(4, 6);
            String day = expireDate.substring(6, 8);
            return year + "年" + month + "月" + day + "日";
        }
    }
}

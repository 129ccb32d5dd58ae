/*
 * Holds one signed-in member's account and VIP state. The fields are filled from a UserInfoData by
 * load and partly overlaid by loadOtherAccount when a second account's VIP data applies. Getters
 * read them back, some by derived rules: VIP status, whether an upgrade is offered, a display name
 * for the VIP type and an expiry date in Chinese format. reset returns every field to zero, false
 * or an empty string, so afterwards the member reads as a non-member.
 */
package com.cyvolio.vip.swjsq;

import android.text.TextUtils;

import com.cyvolio.common.member.UserInfoData;
import com.cyvolio.common.member.UserInfoKey;
import com.cyvolio.vip.swjsq.log.Utils;

public class MemberInfo {

	private boolean isVip;
	private boolean isYear;  //是否是年费会员
	private boolean isSuperVip;
	/**
	 * Set to true only by loadOtherAccount and cleared only by reset; load leaves it as it is.
	 */
	private boolean isOtherAccount = false;
	private long userId;
	private int vipLevel;
	private int vipType;
	private String sessionId;
	private String imgUrl;
	private String expireDate;
	private String userName;
	private String nickName;
	private String jumpKey;
	private String encryptedPassword;
	private String passwordCheckNum;
	/**
	 * Raw value of IsSubAccount, kept unchanged and only read back through getSubAccountFlag.
	 */
	private int subAccountFlag;

	/**
	 * Indexed by vipType in getVipTypeName, from 0 (non-member) up to 5 (super member); types 6
	 * and above fall outside the table.
	 */
	private static String[] VIP_TYPE_NAMES = {"非会员", "迷你会员", "普通会员",
			"白金会员", "白金钻石会员", "超级会员" };

	public void reset() {
		this.userId = 0;
		this.isVip = false;
		this.vipLevel = 0;
		this.vipType = 0;
		this.encryptedPassword = "";
		this.passwordCheckNum = "";
		this.sessionId = "";
		this.jumpKey = "";
		this.imgUrl = "";
		this.nickName = "";
		this.userName = "";
		this.expireDate = "";
		this.subAccountFlag = 0;
		this.isSuperVip = false;
		this.isOtherAccount = false;
		this.isYear = false;
	}

	public void load(UserInfoData info) {
		// UserID must parse as a long, or parseLong throws NumberFormatException and no field
		// after it is updated.
		userId = Long.parseLong(info.getStringValue(UserInfoKey.UserID));
		// Any nonzero IsVip counts as VIP; the value 2 also marks super VIP further down.
		isVip = info.getIntValue(UserInfoKey.IsVip) != 0;
		vipLevel = info.getIntValue(UserInfoKey.vip_level);
		vipType = info.getIntValue(UserInfoKey.VasType);
		sessionId = info.getStringValue(UserInfoKey.SessionID);
		imgUrl = info.getStringValue(UserInfoKey.ImgURL);
		expireDate = info.getStringValue(UserInfoKey.ExpireDate);
		jumpKey = info.getStringValue(UserInfoKey.JumpKey);
		encryptedPassword = info.getStringValue(UserInfoKey.EncryptedPassword);
		passwordCheckNum = info.getStringValue(UserInfoKey.PasswordCheckNum);
		subAccountFlag = info.getIntValue(UserInfoKey.IsSubAccount);
		// Only the exact value 1 marks a yearly member.
		isYear = info.getIntValue(UserInfoKey.IsYear) == 1;
		Utils.logDebugWithTag("UserInfo", "------userId = " + userId + ", vipLevel = "
				+ vipLevel + ", vipType = " + vipType + ", isVip = " + isVip);		
		// isSuperVip is only ever set to true here, so a true from an earlier load stays unless
		// reset runs first.
		if (info.getIntValue(UserInfoKey.IsVip) == 2) {   //IsVip 为 2 代表超级会员
			isSuperVip = true;
		}

		// Names are overwritten only when the new value is non-empty, so an empty name keeps
		// whatever the previous load or reset left.
		if (!TextUtils.isEmpty(info.getStringValue(UserInfoKey.NickName))) {
			this.nickName = info.getStringValue(UserInfoKey.NickName);
		}
		if (!TextUtils.isEmpty(info.getStringValue(UserInfoKey.UserName))) {
			this.userName = info.getStringValue(UserInfoKey.UserName);
		}

	}

    public long getUserId() {
        return userId;
    }

	/**
	 * Overlays only VIP level, expiry date, year flag and the VIP flags from the other_ keys;
	 * userId, vipType, the session and the names stay as load set them. Unlike load, this method
	 * sets isSuperVip both ways.
	 */
	public void loadOtherAccount(UserInfoData info) {
		isOtherAccount = true;
		vipLevel = info.getIntValue(UserInfoKey.other_VipLevel);
		expireDate = info.getStringValue(UserInfoKey.other_ExpireDate);
		isYear = info.getIntValue(UserInfoKey.other_IsYear) == 1;
		isVip = info.getIntValue(UserInfoKey.other_IsVip) != 0;

		if (info.getIntValue(UserInfoKey.other_IsVip) == 2) {  //other_IsVip 为 2 代表超级会员
			isSuperVip = true;
		} else {
			isSuperVip = false;
		}
	}

	public boolean isSuperVipAccount () {
		return this.isSuperVip;
	}
	
	public boolean isVip() {
		// Both branches yield isVip, so the result is the stored flag whatever isOtherAccount is.
		return isOtherAccount && isVip ? true : isVip;
	}

	public boolean isOtherAccount() {
	    return isOtherAccount;
	}
	public int getVipType() {
		return vipType;
	}

	public boolean canUpgrade () {
		// Example: a non-VIP gives true. A VIP on the main account with vipType 5 gives false ||
		// (false && true) = false, unless the next line forces true for a super VIP.
		boolean canUpgrade = !isVip() || (getVipType() != 5 && !isOtherAccount());
		canUpgrade = isSuperVip ? true : canUpgrade;    //超级会员账号总是可以升级
		return canUpgrade;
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

	public int getSubAccountFlag () {
		return subAccountFlag;
	}

	public String getVipTypeName() {
		if (isOtherAccount) {
			return "快鸟会员";
		}
		// For example, vipType 3 gives 白金会员 and vipType 7 gives "7:未知". A negative vipType also
		// passes this test and makes the array read throw.
		if (getVipType() < VIP_TYPE_NAMES.length) {
			return VIP_TYPE_NAMES[getVipType()];
		}
		return String.valueOf(getVipType()) + ":未知";
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public String getExpireDate() {
		// Null becomes an empty string, so getFormattedExpireDate can call length without a check.
		return expireDate == null ? "" : expireDate;
	}

	public String getImgUrl() {
		return imgUrl == null ? "" : imgUrl;
	}

	public boolean hasImgUrl () {
		// Both http and https prefixes pass; the empty string left by reset gives false.
		return imgUrl != null && imgUrl.startsWith("http");
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	public String getPasswordCheckNum() {
		return passwordCheckNum;
	}

	public String getFormattedExpireDate () {
		String newDate = getExpireDate();
		// An eight-character YYYYMMDD string is split 4+2+2 into YYYY年MM月DD日; any other length,
		// including empty, gives an empty string.
		if (newDate.length() != 8) {
			return "";
		}
		return newDate.substring(0, 4) + "年" +
				newDate.substring(4, 6) + "月" +
				newDate.substring(6, 8) + "日";
	}

	public String getJumpKey () {
		return jumpKey;
	}

	public boolean isYear () {
		return this.isYear;
	}

}

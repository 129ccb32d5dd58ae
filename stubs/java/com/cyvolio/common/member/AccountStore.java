// Stand-in for the maker's account server, shared by the sign-in, registration and pay SDK stand-ins:
// a small in-memory account store (one process, nothing written to disk).
package com.cyvolio.common.member;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class AccountStore {
    static final class Account {
        int id;
        String name;
        String password;        // null for accounts made by a session or device sign-in
        String session;
        String encryptedPassword;
        String checkNum;
        String jumpKey;
        int isVip;
        int vasType;
        int vipLevel;
        String expireDate = "";
    }

    private static final Map<String, Account> BY_NAME = new HashMap<String, Account>();
    private static final Map<Integer, Account> BY_ID = new HashMap<Integer, Account>();
    private static final Random RANDOM = new Random();
    private static int nextId = 100001;

    private AccountStore() {
    }

    public static synchronized boolean exists(String name) {
        return BY_NAME.containsKey(name);
    }

    /** Creates an account (name not taken) and returns its id. */
    public static synchronized int create(String name, String password) {
        while (BY_ID.containsKey(nextId)) {
            nextId++;
        }
        return add(nextId++, name, password).id;
    }

    public static synchronized String sessionOf(int id) {
        Account account = BY_ID.get(id);
        return account == null ? "" : account.session;
    }

    public static String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /** Whole days from today until the account's membership expires (yyyyMMdd); 0 when none. */
    public static synchronized int daysLeft(String userId) {
        try {
            Account a = byId(Long.parseLong(userId));
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            long today = day.parse(day.format(new Date())).getTime();
            return Math.max(0, (int) ((day.parse(a.expireDate).getTime() - today) / 86400000L));
        } catch (Exception e) {
            return 0;
        }
    }

    static synchronized Account add(int id, String name, String password) {
        Account account = new Account();
        account.id = id;
        account.name = name;
        account.password = password;
        account.session = randomText("0123456789ABCDEF", 32);
        account.encryptedPassword = password == null ? randomText("0123456789abcdef", 32)
                : sha256(id + ":" + password).substring(0, 32);
        account.checkNum = randomText("0123456789", 8);
        account.jumpKey = randomText("0123456789abcdef", 24);
        BY_NAME.put(name, account);
        BY_ID.put(id, account);
        return account;
    }

    static synchronized Account byName(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    static synchronized Account byId(long id) {
        return id > Integer.MAX_VALUE ? null : BY_ID.get((int) id);
    }

    static synchronized UserInfo info(Account a) {
        UserInfo info = new UserInfo();
        info.put(UserInfoKey.UserID, a.id);
        info.put(UserInfoKey.UserName, a.name);
        info.put(UserInfoKey.NickName, a.name);
        info.put(UserInfoKey.SessionID, a.session);
        info.put(UserInfoKey.ImgURL, "http://avatar.example/" + a.id + "/50x50.png");
        info.put(UserInfoKey.IsVip, a.isVip);
        info.put(UserInfoKey.vip_level, a.vipLevel);
        info.put(UserInfoKey.VasType, a.vasType);
        info.put(UserInfoKey.ExpireDate, a.expireDate);
        info.put(UserInfoKey.IsYear, 0);
        info.put(UserInfoKey.IsSubAccount, 0);
        info.put(UserInfoKey.JumpKey, a.jumpKey);
        info.put(UserInfoKey.EncryptedPassword, a.encryptedPassword);
        info.put(UserInfoKey.PasswordCheckNum, a.checkNum);
        info.put(UserInfoKey.other_IsVip, 0);
        info.put(UserInfoKey.other_VipLevel, 0);
        info.put(UserInfoKey.other_VasType, 0);
        info.put(UserInfoKey.other_ExpireDate, "");
        info.put(UserInfoKey.other_IsYear, 0);
        return info;
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

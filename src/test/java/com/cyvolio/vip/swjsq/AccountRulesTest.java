/*
 * Checks the account rules by calling the session's member and register callbacks directly with
 * UserInfo answers built by reflection, with no network and no screens. Rec and the listener
 * append to one heard list, so each test compares the exact order of callback and listener events.
 * login() folds a user's type name, upgrade flag, state, type, service flag and readiness into one
 * string, so that each membership rule is a single assertion. The last tests drive answer codes
 * and local form checks through the real screens.
 */
package com.cyvolio.vip.swjsq;

import static com.cyvolio.vip.swjsq.AccountLoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cyvolio.common.member.UserInfo;
import com.cyvolio.common.member.UserInfoKey;
import com.cyvolio.vip.swjsq.host.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the account jobs rest on: member rules, user states, saved credentials, answer codes, form checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private final UserSessionManager session = UserSessionManager.getInstance();
    private final MemberCallbackImpl member = new MemberCallbackImpl(session);
    /**
     * Both callbacks are built over the shared session singleton, so their answer methods change
     * the same session the screens read.
     */
    private final RegisterCallbackImpl register = new RegisterCallbackImpl(session);
    private final List<String> heard = new ArrayList<>();
    /**
     * Records every user change as changed followed by the user name, or changed null on sign-out,
     * in the same list Rec writes to.
     */
    private final UserChangeListener listener = u -> heard.add("changed " + (u == null ? null : u.getUserName()));

    @Before
    public void boot() {
        Device.boot();
        AccountLoginTest.signOut();
    }

    @After
    public void leave() {
        AccountLoginTest.signOut();
    }

    /** Records what the app's callbacks receive. */
    private class Rec implements LoginCallback, UserInfoCallback, ResultCallback, LogoutCallback {
        @Override
        public void onSuccess(MemberInfo info) {
            heard.add("ok " + info.getUserName());
        }

        @Override
        public void onSuccess() {
            heard.add("ok");
        }

        @Override
        public void onError(MemberException e) {
            // A null exception is recorded as error null, which the rejected info answer in
            // memberRulesGiveUserStates produces.
            heard.add(e == null ? "error null" : "error " + e.getCode() + " " + e.getMessage());
        }
    }

    /** A sign-in SDK answer: id 1, name u1, nick n1 unless given, then the given keys and values. */
    private static UserInfo info(Object... keysAndValues) {
        // Builds the UserInfo by reflection and fills it through its put method, one key and value
        // at a time.
        UserInfo info = ReflectionHelpers.callConstructor(UserInfo.class);
        Object[] all = new Object[keysAndValues.length + 6];
        // The defaults go first, so later pairs override them: info(UserName, "u2") puts u1 and
        // then u2, and the session ends up with u2.
        System.arraycopy(new Object[] {UserInfoKey.UserID, 1, UserInfoKey.UserName, "u1", UserInfoKey.NickName, "n1"}, 0, all, 0, 6);
        System.arraycopy(keysAndValues, 0, all, 6, keysAndValues.length);
        // Steps over key and value pairs; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < all.length; i += 2) {
            ReflectionHelpers.callInstanceMethod(info, "put", ClassParameter.from(UserInfoKey.class, all[i]),
                    ClassParameter.from(Object.class, all[i + 1]));
        }
        return info;
    }

    /** The user after a login answer with these keys: its type name, can-upgrade, and the session's state. */
    private String login(Object... keysAndValues) {
        // Status 0 is a successful answer; the empty string and the trailing 0 are passed as they
        // stand.
        member.onUserLogin(0, info(keysAndValues), new Rec(), "", 0);
        MemberInfo u = session.getCurrentUser();
        // For example, 非会员 true 2 2 true false reads as: type name, canUpgrade, user state, user
        // type, canUseService, isUserStateReady.
        return u.getVipTypeName() + " " + u.canUpgrade() + " " + session.getUserState() + " "
                + session.getUserType(u) + " " + session.canUseService() + " " + session.isUserStateReady();
    }

    @Test
    public void memberRulesGiveUserStates() {
        assertEquals("非会员 true 2 2 true false", login(UserInfoKey.VasType, 0));
        assertEquals("普通会员 true 2 2 true false", login(UserInfoKey.IsVip, 1, UserInfoKey.VasType, 2));
        // IsVip 1 with VasType 5 is the only case here that blocks upgrade and service, with state
        // 1 and type 1; with IsVip 2 the same VasType gives state 2, type 2 and service allowed.
        assertEquals("超级会员 false 1 1 false false", login(UserInfoKey.IsVip, 1, UserInfoKey.VasType, 5));
        assertEquals("超级会员 true 2 2 true false", login(UserInfoKey.IsVip, 2, UserInfoKey.VasType, 5));
        assertTrue(session.getCurrentUser().isSuperVipAccount());
        // A platinum sub-account is the only case that is ready, with state 3 and type 1.
        assertEquals("白金会员 true 3 1 true true",
                login(UserInfoKey.IsVip, 1, UserInfoKey.VasType, 3, UserInfoKey.IsSubAccount, 1));
        // An unknown VasType 7 shows as 7:未知, and the seven-digit expiry 2030101 formats to an
        // empty string.
        assertEquals("7:未知 true 2 2 true false", login(UserInfoKey.VasType, 7, UserInfoKey.ExpireDate, "2030101"));
        assertEquals("", session.getCurrentUser().getFormattedExpireDate());

        // Clearing here leaves only the callbacks of the merge checks below in heard.
        heard.clear();

        // The info fetch merges the other account's membership for other_VasType 2 or 3, unless VasType is 4.
        login(UserInfoKey.VasType, 0);
        // VasType 4 blocks the merge: other_VasType 3 is ignored, the user's own 20250505 is
        // formatted, and isOtherAccount stays false.
        member.onUserInfoObtained(0, null, info(UserInfoKey.VasType, 4, UserInfoKey.other_VasType, 3,
                UserInfoKey.other_IsVip, 1, UserInfoKey.ExpireDate, "20250505"), new Rec(), 0);
        assertEquals("2025年05月05日", session.getCurrentUser().getFormattedExpireDate());
        assertFalse(session.getCurrentUser().isOtherAccount());
        // other_VasType 2 with other_IsVip 1 is merged: the type becomes 快鸟会员, upgrade is blocked,
        // and the other account's 20300102 replaces 20200101.
        member.onUserInfoObtained(0, null, info(UserInfoKey.NickName, "", UserInfoKey.other_VasType, 2,
                UserInfoKey.other_IsVip, 1, UserInfoKey.other_ExpireDate, "20300102", UserInfoKey.ExpireDate, "20200101"),
                new Rec(), 0);
        MemberInfo u = session.getCurrentUser();
        assertEquals("快鸟会员 false 1 2030年01月02日", u.getVipTypeName() + " " + u.canUpgrade() + " "
                + session.getUserState() + " " + u.getFormattedExpireDate());
        assertEquals("n1", u.getNickName()); // an empty nick name keeps the one before
        // A UserID that is not a number makes the app reject the info answer, which is reported as
        // an error without an exception.
        member.onUserInfoObtained(0, null, info(UserInfoKey.UserID, "x1"), new Rec(), 0);
        // One login and two accepted info answers give ok u1 each; the rejected answer gives error
        // null.
        assertEquals(List.of("ok u1", "ok u1", "ok u1", "error null"), heard);
    }

    @Test
    public void savedCredentialsListenersAndLogout() {
        session.addUserChangeListener(listener);
        // A login answer holds the listeners back until the user's info is fetched (VasType 5 does not).
        member.onUserLogin(0, info(UserInfoKey.EncryptedPassword, "enc", UserInfoKey.PasswordCheckNum, "42"), new Rec(), "", 0);
        // Only ok u1: no change notice is sent before the info answer.
        assertEquals(List.of("ok u1"), heard);
        // The encrypted password and check number from the answer are saved at once.
        assertTrue(session.hasSavedCredentials());
        member.onUserInfoObtained(0, null, info(UserInfoKey.EncryptedPassword, "enc", UserInfoKey.PasswordCheckNum, "42"), new Rec(), 0);
        // The info answer releases the held notice before its own ok.
        assertEquals(List.of("ok u1", "changed u1", "ok u1"), heard);
        member.onUserLogin(0, info(UserInfoKey.VasType, 5, UserInfoKey.EncryptedPassword, "enc"), new Rec(), "", 0);
        // With VasType 5 the login notifies the listeners directly, so changed u1 is the fourth
        // entry, ahead of that login's ok.
        assertEquals("changed u1", heard.get(3));
        // EncryptedPassword enc is present but PasswordCheckNum is missing, so the saved set is
        // incomplete.
        assertFalse(session.hasSavedCredentials()); // one of the three saved values is empty
        heard.clear();

        // A login between a logout and its answer keeps the new user and its credentials.
        session.logout(new Rec());
        member.onUserLogin(0, info(UserInfoKey.UserID, 2, UserInfoKey.UserName, "u2", UserInfoKey.VasType, 5,
                UserInfoKey.EncryptedPassword, "e2", UserInfoKey.PasswordCheckNum, "7"), new Rec(), "", 0);
        Device.idle();
        // After idling, only u2 is announced, and u2's ok follows; the logout's own answer changes
        // nothing.
        assertEquals(List.of("changed u2", "ok u2"), heard);
        assertEquals("u2", session.getCurrentUser().getUserName());
        assertTrue(session.hasSavedCredentials());

        heard.clear();
        session.logout(new Rec());
        Device.idle();
        // A completed logout notifies the listeners with null before the logout callback reports
        // ok.
        assertEquals(List.of("changed null", "ok"), heard);
        assertFalse(session.isLoggedIn());
        assertFalse(session.hasSavedCredentials());
        // With no user, getUserType(null) gives 2 and the service stays usable.
        assertEquals(2, session.getUserType(null));
        assertTrue(session.canUseService());
    }

    @Test
    public void memberAnswerCodes() {
        // Errors carry the code in brackets before the message; an info failure without a message
        // gets the default text.
        member.onUserParamLogin(6, "失败", null, new Rec(), 0);
        member.onUserInfoObtained(-1, null, null, new Rec(), 0);
        assertEquals(List.of("error 6 (6)失败", "error -1 (-1)获取用户详细信息失败"), heard);

        // A session login the SDK refuses (an account with a password needs its own session): code 6.
        String name = AccountLoginTest.fresh("session");
        // create returns the new account's id, which is passed below as three_user_id.
        int id = com.cyvolio.common.member.AccountStore.create(name, "secret1");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AccountLoginTest.clickGrid(screen, 0);
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent page = new Intent().putExtra("three_user_id", String.valueOf(id)).putExtra("three_user_session", "S1");
        // Result 101 with a user id and a session makes the login screen attempt a session login,
        // which the sign-in SDK refuses for this account.
        shadowOf(screen).receiveResult(open, 101, page);
        Device.idle();
        assertEquals("登录失败，请重新输入", toast());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.login_login_button).isEnabled());

        // A kick with no logout asked for tells no one; a failed logout answer keeps the user screen and the user.
        session.logoutCallback = null;
        // Code 4 arrives while no logout callback is stored, so nothing is reported.
        member.onUserLogout(4, null, null, 0);
        AccountLoginTest.signIn(name);
        UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        user.findViewById(R.id.unbind_button).performClick();
        // The unbind button starts a logout; answering it with 4 first produces the failure toast
        // and leaves the screen open.
        member.onUserLogout(4, null, null, 0);
        assertEquals("退出登录失败", toast());
        assertFalse(user.isFinishing());
        // Idling delivers the logout's real answer, which then closes the user screen.
        Device.idle();
        assertTrue(user.isFinishing());
    }

    @Test
    public void registerAnswerCodes() {
        // Register answers are reported through the session's resultCallback, which Rec records.
        session.resultCallback = new Rec();
        register.onPhoneRegAndLogin(702, "名字已被占用", 0, 0, "");
        register.onEmailRegister(702, "名字已被占用", 0, 0, "");
        register.onEmailRegister(301, "bad", 0, 0, "");
        register.onOldUserNameRegister(704, "taken", 0, 0, "");
        register.onOldUserNameRegister(200, "", 0, 9, "s");
        // Worked mapping: 702 from phone keeps the server text, but from email it becomes 账号名已存在;
        // 301 becomes 帐号名格式不对; 704 becomes 账号名已存在; 200 is ok. Every error carries code 0.
        assertEquals(List.of("error 0 名字已被占用", "error 0 账号名已存在",
                "error 0 帐号名格式不对", "error 0 账号名已存在", "ok"), heard);
        // A 200 answer stores its user id, 9 here, in registerUserId.
        assertEquals(9, session.registerUserId);

        RegisterActivityNew screen = Robolectric.buildActivity(RegisterActivityNew.class).setup().get();
        Object picture = ((android.widget.ImageView) screen.findViewById(R.id.register_layout_captcha)).getDrawable();
        register.onGetVerifyCode(500, "busy", 0, new byte[0], "", "", "k", "M");
        // A failed picture answer (500) keeps the current captcha drawable.
        assertSame(picture, ((android.widget.ImageView) screen.findViewById(R.id.register_layout_captcha)).getDrawable());
        session.smsCallback = screen.smsCallback; // as requestMobileVerify leaves it
        register.onSendMessage(503, "发送太频繁", 0, 0, "");
        // A failed send shows the server's message itself as the toast.
        assertEquals("发送太频繁", toast());
    }

    @Test
    public void phoneFormChecksSendNothing() {
        RegisterActivityNew screen = Robolectric.buildActivity(RegisterActivityNew.class).setup().get();
        // Each row holds phone, password, SMS code and the expected toast; each leaves exactly one
        // field wrong, in the order empty phone, bad phone, password, code.
        String[][] forms = {{"", "secret1", "123456", "请输入手机号"}, {"1390000000", "secret1", "123456", "请输入正确的手机号"},
                {"13900000000", "", "123456", "请输入密码"}, {"13900000000", "secret1", "", "请输入短信验证码"}};
        for (String[] form : forms) {
            ((TextView) screen.findViewById(R.id.register_text_input_hint)).setText(form[0]);
            ((TextView) screen.findViewById(R.id.register_error_text)).setText(form[1]);
            ((TextView) screen.findViewById(R.id.register_link_text)).setText(form[2]);
            AccountRegisterTest.submit(screen);
            assertEquals(form[3], toast());
            assertTrue(screen.findViewById(R.id.register_button).isEnabled());
            // Nothing was sent: the button stays enabled, the status stays 0, and no
            // resultCallback is stored.
            assertEquals(0, session.getLoginStatus());
            assertNull(session.resultCallback);
        }
    }
}

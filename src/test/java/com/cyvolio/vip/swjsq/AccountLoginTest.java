/*
 * Drives the login screen under Robolectric: name and password validation and success, partner
 * login through ThreeLoginActivity results 101 and 102, WeChat login through WXEntryActivity, and
 * forgot password. Each test boots Device, resets the shared UserSessionManager singleton before
 * and after, and calls Device.idle wherever an answer arrives asynchronously. The static helpers
 * (signOut, fresh, toast, type, account, signIn, clickGrid) are reused by the register, rules and
 * user test classes. Result intents must be passed back to the login screen by hand with
 * receiveResult, because the activities are built separately.
 */
package com.cyvolio.vip.swjsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvolio.common.member.AccountStore;
import com.cyvolio.vip.swjsq.host.Device;
import com.cyvolio.vip.swjsq.host.StandInServer;
import com.cyvolio.vip.swjsq.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 5, 6 and 10: the login screen's name/password login, the login grid and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Before
    public void boot() {
        // Boot runs first so that each test starts on a booted Device; signOut then clears any
        // session state left by an earlier test in the same sandbox.
        Device.boot();
        signOut();
    }

    @After
    public void leave() {
        // Signing out again after each test keeps a signed-in user or a stored callback from
        // reaching the next test that uses the singleton.
        signOut();
    }

    /**
     * The session singleton outlives the test's application in Robolectric's sandbox: start signed out, as a
     * new process does, with AccelerateManager (which the application registers) as the only listener.
     */
    static void signOut() {
        UserSessionManager s = UserSessionManager.getInstance();
        // Direct field writes call no method, so none of these resets notifies a listener; that is
        // why AccelerateManager is told about the null user explicitly below.
        s.currentUser = null;
        s.logoutUser = null;
        s.needsRefresh = false;
        // Clearing before re-adding leaves AccelerateManager registered exactly once, however many
        // listeners earlier tests added.
        s.userChangeListeners.clear();
        s.addUserChangeListener(AccelerateManager.getInstance());
        AccelerateManager.getInstance().onUserChanged(null);
        // Drops the logout, result and SMS callbacks, so an answer from an earlier test's flow has
        // nowhere to be delivered.
        s.logoutCallback = null;
        s.resultCallback = null;
        s.smsCallback = null;
        // Status 0 is the value the tests expect when no login is running, for example after a
        // form is rejected locally.
        s.setLoginStatus(0);
    }

    /** A fresh account name (the sign-in stand-in keeps accounts across tests). */
    static String fresh(String prefix) {
        // Keeps the last eight decimal digits of the nanosecond clock: for example, 123456789012 %
        // 100000000 = 56789012 gives login56789012. Two calls repeat a name only if they land on
        // the same remainder.
        return prefix + System.nanoTime() % 100000000L;
    }

    static Intent nextStarted() {
        // Pops the next intent started with startActivity on the application. Each call consumes
        // one intent, and the call returns null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String toast() {
        // Returns only the latest toast, so each check must come right after the action that shows
        // it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new account with password secret1; returns its name. */
    static String account(String prefix) {
        String name = fresh(prefix);
        // Writes the account straight into AccountStore without going through the register screen,
        // so the login tests do not depend on registration.
        AccountStore.create(name, "secret1");
        return name;
    }

    /** Signs the account in through the login screen; returns its name. */
    static String signIn(String name) {
        // setup() runs create, start and resume, so the input views exist before they are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username_input, name);
        type(login, R.id.login_password_input, "secret1");
        clickLogin(login);
        // A finishing login screen is the sign of success; a rejected login fails the calling test
        // here.
        assertTrue(login.isFinishing());
        return name;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void clickLogin(LoginActivity login) {
        login.timestamp -= 1001; // a second passes: the button drops clicks within a second (real clock)
        login.findViewById(R.id.login_login_button).performClick();
        // Idling lets the asynchronous login answer and its toast arrive before the caller checks
        // them.
        Device.idle();
    }

    static void clickGrid(LoginActivity login, int position) {
        GridView grid = login.findViewById(R.id.login_share_grid);
        // Builds the cell from the adapter and passes the position as both position and id, which
        // is what the grid's item click listener receives.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void loginWithNameAndPassword() {
        String name = account("login");
        // The screen is kept as a controller so that it can be paused and resumed later, to make
        // it show the new user.
        ActivityController<BandwidthActivity> bandwidth = Robolectric.buildActivity(BandwidthActivity.class).setup();
        // With no one signed in, the R.id.back entry starts the login screen with a plain
        // startActivity, which nextStarted reads.
        bandwidth.get().findViewById(R.id.back).performClick();
        Intent open = nextStarted();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        Button button = login.findViewById(R.id.login_login_button);

        clickLogin(login);
        assertEquals("请输入用户名", toast());
        // The name is padded with spaces, and the next toast asks only for the password, so the
        // padding does not make the name count as missing.
        type(login, R.id.login_username_input, " " + name + " ");
        clickLogin(login);
        assertEquals("请输入密码", toast());
        // A form rejected locally leaves the button enabled and starts no login, so the session
        // status stays 0.
        assertTrue(button.isEnabled());
        assertEquals(0, UserSessionManager.getInstance().getLoginStatus());

        // Adding an x gives a name that AccountStore does not hold, which produces the
        // account-missing message.
        type(login, R.id.login_username_input, name + "x");
        type(login, R.id.login_password_input, "secret1");
        clickLogin(login);
        assertEquals("帐号不存在，请重新输入", toast());
        type(login, R.id.login_username_input, name);
        type(login, R.id.login_password_input, "wrong1");
        clickLogin(login);
        assertEquals("密码错误，请重新输入", toast());
        // Wrong credentials keep the screen open and put the button label back to 登录.
        assertFalse(login.isFinishing());
        assertEquals("登录", button.getText().toString());

        type(login, R.id.login_password_input, "secret1");
        clickLogin(login);
        assertEquals("登录成功，你不是会员", toast());
        assertTrue(login.isFinishing());
        assertEquals(name, UserSessionManager.getInstance().getCurrentUser().getUserName());

        // A new login screen pre-fills the name that last signed in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(name, ((TextView) again.findViewById(R.id.login_username_input)).getText().toString());
        // Pausing and resuming makes the bandwidth screen read the session again, so its title
        // shows the new user.
        bandwidth.pause().resume();
        assertEquals(name, ((TextView) bandwidth.get().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void thirdPartyLoginThroughStandInPage() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        List<String> labels = new ArrayList<>();
        for (LoginItem item : login.loginItems) {
            labels.add(item.label);
        }
        // WeChat is not installed here, so the grid offers these three partners in this order;
        // position 2 is 人人网, whose extra is renren.
        assertEquals(List.of("QQ", "新浪微博", "人人网"), labels);

        // Back out of the page (title bar, then the back key): 102 re-enables the login button.
        for (int i = 0; i < 2; i++) {
            // Each pass clicks renren again, and the login button stays disabled while the partner
            // page is open.
            clickGrid(login, 2);
            Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
            assertEquals("renren", open.getStringExtra("three_login_name"));
            Button button = login.findViewById(R.id.login_login_button);
            assertFalse(button.isEnabled());
            ThreeLoginActivity page = Robolectric.buildActivity(ThreeLoginActivity.class, open).setup().get();
            if (i == 0) {
                page.findViewById(R.id.template_toolbar).performClick();
            } else {
                page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            // 102 is the page's result for leaving without signing in, whether through the title
            // bar or the back key.
            assertEquals(102, shadowOf(page).getResultCode());
            // The result is handed to the login screen by hand, with the same request intent,
            // because the two activities are built separately.
            shadowOf(login).receiveResult(open, 102, shadowOf(page).getResultIntent());
            assertTrue(button.isEnabled());
            assertEquals("登录", button.getText().toString());
        }

        clickGrid(login, 0);
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        ThreeLoginActivity page = Robolectric.buildActivity(ThreeLoginActivity.class, open).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.three_login_web_view);
        String entrance = shadowOf(web).getLastLoadedUrl();
        // Position 0 is QQ when WeChat is absent, so the entrance URL names partner=qq.
        assertTrue(entrance, entrance.startsWith("http://login.example/thirdlogin2/entrance.php?partner=qq&"));
        // Robolectric's WebView loads nothing: the page is loaded as the WebView would, and its navigation
        // reaches the client as it would.
        new java.net.URL(entrance).openStream().close();
        // StandInServer records the URL its login page sends the browser to next; the user id is
        // read from that URL's userid parameter.
        String target = StandInServer.lastLoginTarget();
        // The regex keeps only the digits after userid=: for example, ...?userid=4711&x=1 becomes
        // 4711.
        String userId = target.replaceAll(".*userid=(\\d+).*", "$1");
        // The page's client takes over this navigation (true) and, as the next lines check, ends
        // the page with 101.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, target));
        assertEquals(101, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        shadowOf(login).receiveResult(open, 101, shadowOf(page).getResultIntent());
        Device.idle();
        assertEquals("登录成功，你不是会员", toast());
        assertTrue(login.isFinishing());
        // The signed-in user must carry the id that the server put into the navigation target.
        assertEquals(Long.parseLong(userId), UserSessionManager.getInstance().getCurrentUser().getUserId());
    }

    @Test
    public void weChatEntryLogsInWithDevice() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes the login screen put 微信 first in its
        // grid.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("微信", login.loginItems.get(0).label);

        // WeChat answers the auth request with a refusal: the pending device login fails.
        clickGrid(login, 0);
        // errCode -4 is the SendAuth code for a refused request; WXEntryActivity hands it to the
        // login waiting on the screen.
        Robolectric.buildActivity(WXEntryActivity.class, sendAuthAnswer(-4, null, null)).setup();
        Device.idle();
        assertEquals("登录失败", toast());
        assertFalse(UserSessionManager.getInstance().isLoggedIn());
        // After the refusal the button is enabled again, so a second attempt starts from the same
        // screen.
        assertTrue(login.findViewById(R.id.login_login_button).isEnabled());

        clickGrid(login, 0);
        // errCode 0 with a code and a state is an accepted answer; the login that follows signs in
        // an account whose name starts with device_.
        Robolectric.buildActivity(WXEntryActivity.class, sendAuthAnswer(0, "wxcode", "7")).setup();
        Device.idle();
        assertEquals("登录成功，你不是会员", toast());
        assertTrue(login.isFinishing());
        assertTrue(UserSessionManager.getInstance().getCurrentUser().getUserName().startsWith("device_"));
    }

    /** The intent WeChat sends to WXEntryActivity with a SendAuth answer. */
    private static Intent sendAuthAnswer(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        Bundle extras = new Bundle();
        // The response writes its fields into the bundle, and the SDK on the WXEntryActivity side
        // reads them back from there.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=";
        // The extras carry the message envelope the SDK checks before it reads the response: the
        // checksum is computed over the same content string, SDK version and package name placed
        // in the other extras, so all three must match.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x27000d00).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_wxapi_command_type", 1)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000d00, "com.tencent.mm"));
        return intent;
    }

    @Test
    public void forgotPasswordOpensStandInPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Forgot password only hands off to a view intent for the password page; it signs no one
        // in.
        login.findViewById(R.id.login_forget_password).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://security.example/password_find.html", view.getDataString());
        assertNull(UserSessionManager.getInstance().getCurrentUser());
    }
}

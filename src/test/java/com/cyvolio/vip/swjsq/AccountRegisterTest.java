/*
 * Drives registration under Robolectric from the login screen: first by phone, with an SMS code
 * and a 60-second resend countdown, then by email, with a captcha picture. openRegister stores the
 * login screen and the intent it started, because a finished registration returns 110, which the
 * test must hand back to that same login screen. submit shifts the screen's click time and idles
 * the device, so repeated submits are not dropped and the answers arrive before the toasts are
 * checked. Account names and phone numbers come from the nanosecond clock, so tests do not collide
 * with accounts kept from earlier runs.
 */
package com.cyvolio.vip.swjsq;

import static com.cyvolio.vip.swjsq.AccountLoginTest.fresh;
import static com.cyvolio.vip.swjsq.AccountLoginTest.toast;
import static com.cyvolio.vip.swjsq.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.common.member.AccountStore;
import com.cyvolio.common.register.RegisterManager;
import com.cyvolio.vip.swjsq.host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3 and 4: registration by phone and by email from the login screen, then login. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

    @Before
    public void boot() {
        Device.boot();
        // Reuses the login tests' reset, so each test starts with no user and no stored callbacks.
        AccountLoginTest.signOut();
    }

    @After
    public void leave() {
        AccountLoginTest.signOut();
    }

    /**
     * Set by openRegister and read by assertRegisteredAndLoggedIn, so the login screen's result is
     * delivered to the same screen with the same intent.
     */
    private LoginActivity login;
    private Intent open;

    private RegisterActivityNew openRegister() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_text).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // 11 is the request code the login screen uses for registration; the screen answers it
        // with 110 once registration and login are done.
        assertEquals(11, started.requestCode);
        open = started.intent;
        RegisterActivityNew register = Robolectric.buildActivity(RegisterActivityNew.class, open).setup().get();
        // Idling lets whatever the register screen queues on opening run before the test touches
        // it.
        Device.idle();
        return register;
    }

    static void submit(RegisterActivityNew register) {
        register.startTime -= 1001; // a second passes: the button drops clicks within a second (real clock)
        register.findViewById(R.id.register_button).performClick();
        // Idling lets the register answer and its toast arrive before the caller checks them.
        Device.idle();
    }

    /** The screen closed with 110 and the login screen, given that result, closed too. */
    private void assertRegisteredAndLoggedIn(RegisterActivityNew register, String name) {
        assertEquals("登录成功", toast());
        assertEquals(110, shadowOf(register).getResultCode());
        assertTrue(register.isFinishing());
        // No data is passed; result 110 alone is enough to make the login screen finish.
        shadowOf(login).receiveResult(open, 110, null);
        assertTrue(login.isFinishing());
        assertEquals(name, UserSessionManager.getInstance().getCurrentUser().getUserName());
    }

    @Test
    public void registerByPhone() {
        RegisterActivityNew register = openRegister();
        TextView getCode = register.findViewById(R.id.register_text_get_code);
        getCode.performClick();
        assertEquals("请输入手机号", toast());
        // Ten digits is one short of a phone number, so the format check rejects it.
        type(register, R.id.register_text_input_hint, "1380013800");
        getCode.performClick();
        assertEquals("请输入正确的手机号", toast());
        // A rejected number leaves the get-code button enabled; the valid number below disables it
        // at once.
        assertTrue(getCode.isEnabled());

        // 139 followed by eight zero-padded digits from the clock gives 11 digits: for example, a
        // remainder of 1234 becomes 13900001234.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        type(register, R.id.register_text_input_hint, phone);
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        Device.idle();
        assertEquals("短信发送成功", toast());
        // The app fills the SMS code field itself after a successful send, and that code must be
        // six digits.
        String code = ((TextView) register.findViewById(R.id.register_link_text)).getText().toString();
        assertTrue(code, code.matches("\\d{6}"));
        Device.advance(1000);
        // One simulated second into the 60-second countdown leaves 59 seconds; 60 more seconds end
        // the countdown and restore the button text.
        assertEquals("59s后重新获取", getCode.getText().toString());
        Device.advance(60000);
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        // Too short a password, then a name that exists: the register error, and the screen stays.
        type(register, R.id.register_error_text, "12345");
        submit(register);
        assertEquals("注册失败 密码太简单，请重新输入密码", toast());
        // Creating an account under this phone number makes the next submit reach the
        // existing-name error.
        AccountStore.create(phone, "other1");
        // Six digits pass the password rule, so the name check is reached this time.
        type(register, R.id.register_error_text, "123456");
        submit(register);
        assertEquals("注册失败 账号名已存在", toast());
        assertFalse(register.isFinishing());
        assertTrue(register.findViewById(R.id.register_button).isEnabled());

        // Changes only the last digit, wrapping 9 to 0, to get a number that is not registered
        // yet: for example, 13912345678 becomes 13912345679 and 13912345679 becomes 13912345670.
        String phone2 = phone.substring(0, 10) + (phone.charAt(10) == '9' ? '0' : (char) (phone.charAt(10) + 1));
        type(register, R.id.register_text_input_hint, phone2);
        // The new number needs its own SMS code, so a code is requested again before submitting.
        getCode.performClick();
        Device.idle();
        submit(register);
        assertRegisteredAndLoggedIn(register, phone2);
    }

    @Test
    public void registerByEmail() {
        RegisterActivityNew register = openRegister();
        register.<android.widget.RadioButton>findViewById(R.id.register_radio_email).performClick();
        // After the email choice, register_layout_code is shown and register_layout_email is
        // hidden.
        assertEquals(View.VISIBLE, register.findViewById(R.id.register_layout_code).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.register_layout_email).getVisibility());
        ImageView captcha = register.findViewById(R.id.register_layout_captcha);
        assertNotNull(captcha.getDrawable());
        Object first = ((BitmapDrawable) captcha.getDrawable()).getBitmap();
        captcha.performClick();
        Device.idle();
        // A tap must load a new bitmap object, not just redraw the old one.
        assertNotSame(first, ((BitmapDrawable) captcha.getDrawable()).getBitmap());

        submit(register);
        assertEquals("请输入邮箱账号", toast());
        // No @ yet: for example mail56789012example.com, which the email check rejects.
        String email = fresh("mail") + "example.com";
        type(register, R.id.register_send_code_text, email);
        submit(register);
        assertEquals("请输入正确的邮箱账号", toast());
        // replace changes every occurrence of example; the mail prefix and the digits contain
        // none, so only the domain gains the @.
        email = email.replace("example", "@example");
        type(register, R.id.register_send_code_text, email);
        submit(register);
        assertEquals("请输入密码", toast());
        // In email mode, register_timer_text holds the password and register_agreement holds the
        // captcha answer.
        type(register, R.id.register_timer_text, "secret1");
        submit(register);
        assertEquals("请输入验证码", toast());

        // Reads the picture code that RegisterManager issued for this screen's verifyKey, so the
        // test knows the right answer.
        String shown = RegisterManager.getInstance().pictureCode(register.verifyKey);
        // Always wrong: AAAA, or BBBB when the shown code is AAAA.
        type(register, R.id.register_agreement, shown.equals("AAAA") ? "BBBB" : "AAAA");
        submit(register);
        assertEquals("注册失败 验证码错误", toast());
        assertFalse(register.isFinishing());

        // The answer is sent lower-cased and still accepted.
        type(register, R.id.register_agreement, shown.toLowerCase());
        submit(register);
        assertRegisteredAndLoggedIn(register, email);
    }
}

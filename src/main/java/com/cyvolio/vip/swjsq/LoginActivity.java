/*
 * Runs the login screen. onCreate wires the user name and password fields, the login button, the
 * register, forgot-password and close links, and a grid of third-party login items, then refills
 * the last saved user name. Clicks and login results go to listener objects that are each given
 * this activity, and the non-private helpers here are left for them to use. The loading flag, set
 * by showLoading and cleared by hideLoading, makes dispatchTouchEvent swallow every touch while a
 * request runs. Registration and third-party login report back through onActivityResult with fixed
 * request and result codes.
 */
package com.cyvolio.vip.swjsq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.vip.swjsq.log.AppUtils;
import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.log.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AbstractBarActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private ProgressBar progressBar;
    private GridView loginGrid;
    /**
     * Filled once by buildLoginItems in onCreate, before the grid adapter is created with this
     * activity.
     */
    List<LoginItem> loginItems = new ArrayList<LoginItem>();
    Button loginButton;
    EditText userNameInput;
    EditText passwordInput;
    /**
     * Passed to verifyLogin when a third-party login returns its user id and session in
     * onActivityResult.
     */
    protected LoginCallback loginCallback = new LoginResultListener(this);
    protected View.OnClickListener loginClickListener = new LoginClickListener(this);
    private TextView registerText;
    private ImageView closeImage;
    String verifyKey;
    long timestamp;

    /**
     * True from the end of showLoading until hideLoading runs; while it is true no view receives
     * touch events.
     */
    private boolean loading;

    /**
     * Picks one of three toasts. A VIP whose subAccountFlag is 1 is told they are a sub-account of
     * the VIP type, any other VIP gets the VIP type name, and a non-VIP is told they are not a
     * member.
     */
    void showLoginResult(MemberInfo memberInfo) {
        String toastString = "";
        if (memberInfo.isVip()) {
            if (memberInfo.getSubAccountFlag() == 1) {
                toastString = "登录成功，你是" + memberInfo.getVipTypeName() + "的子账号";
            } else {
                toastString = "登录成功，你是" + memberInfo.getVipTypeName();
            }
        } else {
            toastString = "登录成功，" + "你不是会员";
        }

        showToast(toastString);
    }

    void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        this.startActivity(intent);
    }

    final void loadStatus() {
        // The refreshed user info is delivered to a LoginFinishListener built with this activity.
        UserSessionManager.getInstance().refreshUserInfo(new LoginFinishListener(this));
    }

    @Override
    final boolean needVerifyCode() {
        return false;
    }

    /**
     * Sets the window to 70% opacity so the screen looks disabled during loading; restoreWindow
     * puts it back to fully opaque.
     */
    private void dimWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    private void restoreWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * Needs a progressBar, which only showLoading creates, so showLoading must have run at least
     * once before this is called.
     */
    final void hideLoading() {
        restoreWindow();
        progressBar.setVisibility(View.INVISIBLE);
        loading = false;
    }

    final void showLoading() {
        dimWindow();
        // The spinner is created on the first call only, centred over the content frame; later
        // calls reuse the same view.
        if (progressBar == null) {
            FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            progressBar = new ProgressBar(this);
            progressBar.setLayoutParams(params);

            layout.addView(progressBar);
        }
        progressBar.setVisibility(View.VISIBLE);

        // getCurrentFocus returns null when no view has focus, so hiding the keyboard sits in a
        // try and any failure is only logged.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Utils.logException(e);
        }

        loading = true;
    }

    private AdapterView.OnItemClickListener loginItemListener = new ThreeLoginItemClickListener(this);

    private void buildLoginItems() {
        // The 微信 item is added only when that package is installed, and it comes first. Every
        // later item therefore moves by one grid position depending on whether the package is
        // present.
        if (AppUtils.isPackageInstalled(this, "com.tencent.mm")) {
            LoginItem weixin = new LoginItem(this);
            weixin.iconRes = R.drawable.ic_device;
            weixin.label = "微信";
            loginItems.add(weixin);
        }

        LoginItem qq = new LoginItem(this);
        qq.iconRes = R.drawable.ic_qq;
        qq.label = "QQ";
        loginItems.add(qq);
        LoginItem weibo = new LoginItem(this);
        weibo.iconRes = R.drawable.ic_weibo;
        weibo.label = "新浪微博";
        loginItems.add(weibo);
        LoginItem renren = new LoginItem(this);
        renren.iconRes = R.drawable.ic_renren;
        renren.label = "人人网";
        loginItems.add(renren);
    }

    /**
     * Stores the trimmed user name under user_name in the private login_info preferences and
     * removes any password entry; commit writes synchronously before returning.
     */
    final void saveLoginInfo() {
        SharedPreferences xlPrefs = this.getSharedPreferences("login_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = xlPrefs.edit();

        edit.putString("user_name", userNameInput.getText().toString().trim());
        edit.remove("password");

        edit.commit();
    }
    private void restoreLoginInfo() {
        SharedPreferences xlPrefs = this.getSharedPreferences("login_info",
                Context.MODE_PRIVATE);

        String userName = xlPrefs.getString("user_name", null);

        // With a saved name, the name is filled in and focus moves to the password field;
        // select-all-on-focus lets a tap on the name field select it for replacement.
        if (userName != null) {
            userNameInput.setText(userName);
            passwordInput.requestFocus();
            userNameInput.setSelectAllOnFocus(true);
        }
    }

    private final String findPasswordUrl = "http://security.example/password_find.html";

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (loading) {
            // Consuming the event here stops it before any child view sees it.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 110 为 RegisterActivity 注册成功后返回的结果码
        if (resultCode == 110) {
            // Closes the login screen as well as the registration screen that returned.
            finish();
        }

        // 第三方登录返回
        if(requestCode == 100){
            // Result 101 carries the third-party user id as a decimal string plus a session. The
            // id is parsed to an int and checked through verifyLogin, with loginCallback receiving
            // the outcome.
            if (resultCode == 101) {
                String id = data.getStringExtra("three_user_id");
                String session = data.getStringExtra("three_user_session");
                UserSessionManager.getInstance().verifyLogin(Integer.parseInt(id), session, loginCallback);
            } else if (resultCode == 102) {
                // Result 102 puts the login button back to its normal label and enabled state and
                // ends the loading state.
                loginButton.setEnabled(true);
                loginButton.setText(R.string.login_button_name);

                hideLoading();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        try {
            // A failure to set the background is logged, and the screen still opens.
            getWindow().getDecorView().setBackgroundResource(R.drawable.bg_register_window);
        }
        catch (Exception e) {
            Utils.logException(e);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        userNameInput = (EditText) findViewById(R.id.login_username_input);
        passwordInput = (EditText) findViewById(R.id.login_password_input);
        loginButton = (Button) findViewById(R.id.login_login_button);
        loginButton.setOnClickListener(loginClickListener);
        registerText = (TextView) ViewUtil.findView(this, R.id.login_register_text);
        registerText.setOnClickListener(new RegisterClickListener(this));

        TextView forgetPasswordText = (TextView) ViewUtil.findView(this, R.id.login_forget_password);
        forgetPasswordText.setOnClickListener(new ForgotPasswordClickListener(this));

        closeImage = (ImageView) ViewUtil.findView(this, R.id.login_close);
        closeImage.setOnClickListener(new CloseClickListener(this));

        buildLoginItems();

        loginGrid = (GridView) findViewById(R.id.login_share_grid);
        loginGrid.setAdapter(new LoginItemAdapter(this, this));
        loginGrid.setOnItemClickListener(loginItemListener);

        // Runs last because it needs both input fields to have been found.
        this.restoreLoginInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        // Returning to this screen clears any leftover spinner, dimming and touch block. The null
        // check is needed because hideLoading uses progressBar directly.
        if (progressBar != null){
            hideLoading();
        }
    }
}

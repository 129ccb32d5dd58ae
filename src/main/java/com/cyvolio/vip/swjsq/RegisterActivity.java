/*
 * Runs the registration screen. onCreate sets the overlay window feature and background, inflates
 * the layout, sets the title and attaches the submit listener to the register button. The login
 * and register callbacks and the click listener are separate objects, each given this activity;
 * the helpers and the userName, password and timestamp fields are left for them. While loading is
 * true, every touch is swallowed. finishWithSuccess returns result 110, which makes LoginActivity
 * finish too.
 */
package com.cyvolio.vip.swjsq;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.log.ViewUtil;

public class RegisterActivity extends AbstractBarActivity {
    private static final String TAG = Utils.getSimpleClassName(RegisterActivity.class);

    String userName;
    String password;
    Button registerButton;

    private boolean loading;
    private ProgressBar progressBar;
    protected LoginCallback loginCallback = new RegisterLoginCallback(this);
    ResultCallback registerCallback = new RegisterCallback(this);
    protected View.OnClickListener clickListener = new RegisterSubmitClickListener(this);
    long timestamp;

    /**
     * Static, so it takes the activity explicitly.
     */
    static void showToast(RegisterActivity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    private void setActionTitle() {
        setTitle(R.string.register);
    }

    /**
     * Dims the window to 70% opacity while loading; restoreWindow sets it back to fully opaque.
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
     * Needs a progressBar, which only showLoading creates, so showLoading must run first.
     */
    final void hideLoading() {
        restoreWindow();
        progressBar.setVisibility(View.INVISIBLE);
        loading = false;
    }

    final void showLoading() {
        dimWindow();
        // The spinner is created once on first use, centred over the content frame, and reused
        // later.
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

        // Hides the keyboard; the try catches the case where no view has focus, and any failure is
        // only logged.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Utils.logException(e);
        }

        loading = true;
    }

    final void finishWithSuccess() {
        // 110 is the result code LoginActivity's onActivityResult checks before finishing itself.
        setResult(110);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consuming touches here blocks every view until hideLoading clears the flag.
        if (loading) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, since features can't be requested
        // once content is added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        try {
            getWindow().getDecorView().setBackgroundResource(R.drawable.bg_register_window);
        }
        catch (Exception e) {
            Utils.logException(e);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setActionTitle();
        
        registerButton = (Button) ViewUtil.findView(this, R.id.register_register_button);
        registerButton.setOnClickListener(clickListener );
    }
}

/*
 * Runs the account registration screen and holds the state that its separate listener classes read
 * and change. Each listener is built with this activity. initViews binds the views, attaches those
 * listeners and asks the session singleton for a first captcha. showLoading dims the window,
 * creates a centered ProgressBar once, hides the keyboard and sets busy, so dispatchTouchEvent
 * drops input until hideLoading clears it. hideLoading uses the bar that showLoading creates, so
 * it must follow a showLoading call. The SMS countdown timer is created on first use; onDestroy
 * cancels it and detaches the captcha callback from the session.
 */
package com.cyvolio.vip.swjsq;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.log.ViewUtil;

public class RegisterActivityNew extends AbstractBarActivity {
	private static final String logTag = Utils.getSimpleClassName(RegisterActivityNew.class);
	Button submitButton;
	RadioButton phoneRadio;
	RadioButton emailRadio;
	private RadioGroup accountTypeGroup;
	LinearLayout phoneLayout;
	TextView phoneInput;
	TextView phonePasswordInput;
	TextView getCodeText;
	LinearLayout emailLayout;
	TextView emailInput;
	TextView emailPasswordInput;
	TextView captchaInput;
	TextView smsCodeInput;
	ImageView captchaImage;

	/**
	 * Package-private, like most fields here, so the listener classes in this package can read and
	 * write them directly.
	 */
	String account;
	String password;
	String verifyKey = "";
	String verifyType = "";

	/**
	 * Starts in phone mode, matching the radio button that initViews checks.
	 */
	RegisterType registerMode = RegisterType.phoneRegister;

	private boolean busy;
	private ProgressBar loadingBar;
	private SmsCountDownTimer sendCodeTimer;
	long startTime;

	/**
	 * All callbacks are built as field initializers, so they exist before onCreate calls initViews
	 * and attaches them.
	 */
	protected LoginCallback loginCallback = new NewLoginCallback(this);
	
	ResultCallback registerCallback = new NewRegisterCallback(this);
	
	SmsCallback smsCallback = new SmsCodeListener(this);
	private VerifyCodeCallback verifyCodeCallback = new CaptchaListener(this);
	
	/**
	 * Asks the session singleton for a captcha, answered to verifyCodeCallback. initViews calls this
	 * once, after the views exist.
	 */
	final void loadCaptcha() {
		UserSessionManager.getInstance().requestVerifyCode(verifyCodeCallback);

	}

	protected View.OnClickListener clickListener = new SubmitClickListener(this);

	/**
	 * Static and taking the activity explicitly, so listener classes can show a short toast
	 * through it.
	 */
	static void showToast(RegisterActivityNew activity, String toast) {
		Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
	}

	private void initViews() {
		submitButton = (Button) ViewUtil.findView(this, R.id.register_button);
		submitButton.setOnClickListener(this.clickListener);
		phoneRadio = (RadioButton) findViewById(R.id.register_radio_mobile);
		emailRadio = (RadioButton) findViewById(R.id.register_radio_email);
		accountTypeGroup = (RadioGroup) findViewById(R.id.register_radio_group);
		phoneLayout = (LinearLayout) findViewById(R.id.register_layout_email);
		phoneInput = (TextView) findViewById(R.id.register_text_input_hint);
		phonePasswordInput = (TextView) findViewById(R.id.register_error_text);
		smsCodeInput = (TextView) findViewById(R.id.register_link_text);
		getCodeText = (TextView) findViewById(R.id.register_text_get_code);
		emailLayout = (LinearLayout) findViewById(R.id.register_layout_code);
		captchaImage = (ImageView) findViewById(R.id.register_layout_captcha);
		emailInput = (TextView) findViewById(R.id.register_send_code_text);
		emailPasswordInput = (TextView) findViewById(R.id.register_timer_text);
		captchaInput = (TextView) findViewById(R.id.register_agreement);
		
		// Checked before the group listener is attached two lines below, so this initial selection
		// never reaches RegisterTypeListener.
		phoneRadio.setChecked(true);
		phoneRadio.setTextColor(getResources().getColor(R.color.color_blue_btn));
		this.accountTypeGroup.setOnCheckedChangeListener(new RegisterTypeListener(this));

		getCodeText.setOnClickListener(new SendCodeClickListener(this));
		captchaImage.setOnClickListener(new CaptchaRefreshClickListener(this));

		// The captcha is requested only after captchaImage exists, because the answer may need to
		// show in it.
		loadCaptcha();
	}

	private void initTitle() {
		setTitle(R.string.title_activity_register);
	}

	private void dimBackground() {
		WindowManager.LayoutParams params = getWindow().getAttributes();

		// An alpha of 0.7 makes the whole window partly see-through while a request runs;
		// undimBackground restores 1.0.
		params.alpha = 0.7f;
		getWindow().setAttributes(params);
	}

	private void undimBackground() {
		WindowManager.LayoutParams params = getWindow().getAttributes();

		params.alpha = 1.0f;
		getWindow().setAttributes(params);
	}

	final void hideLoading() {
		undimBackground();
		this.loadingBar.setVisibility(View.INVISIBLE);
		this.busy = false;
	}

	final void showLoading() {
		dimBackground();
		// The bar is added to the content frame only on the first call; later calls reuse it and
		// only change its visibility.
		if (this.loadingBar == null) {
			FrameLayout contentView = (FrameLayout) findViewById(android.R.id.content);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			params.gravity = Gravity.CENTER;
			this.loadingBar = new ProgressBar(this);
			this.loadingBar.setLayoutParams(params);
			contentView.addView(this.loadingBar);
		}
		// getCurrentFocus() returns null when no view has focus, and the resulting exception is
		// logged. busy is still set afterwards.
		try {
			((InputMethodManager) 
					getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex){
			Utils.logException(ex);
		}

		this.busy = true;
	}

	final void finishWithResult() {
		// Result code 110 tells the calling activity that the screen finished through this path.
		setResult(110);
		finish();
	}

	final void startCountDown() {
		if (this.sendCodeTimer == null) {
			// A 60,000 ms countdown ticking every 1,000 ms gives 60 ticks. The timer is reused on
			// later starts until cancelCountDown clears it.
			this.sendCodeTimer = new SmsCountDownTimer(this, 60000L, 1000L);
		}
		this.sendCodeTimer.start();
	}

	private void cancelCountDown() {
		if (this.sendCodeTimer != null) {
			this.sendCodeTimer.cancel();
			this.sendCodeTimer = null;
		}
	}

	// Swallows all touches while a request is running.
	public boolean dispatchTouchEvent(MotionEvent evt) {
		if (this.busy) {
			return true;
		}
		return super.dispatchTouchEvent(evt);
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestFeature before any content is added, so this must come before
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		try {
			// A failure to set the window background is only logged, and the screen is still
			// built.
			getWindow().getDecorView().setBackgroundResource(R.drawable.bg_register_window);
		} catch (Exception ex) {
			Utils.logException(ex);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new);

		initTitle();
		initViews();
	}

	protected void onDestroy() {
		// Stops the timer so it does not keep ticking into a destroyed activity, and lets the
		// session drop this screen's captcha listener.
		cancelCountDown();
		UserSessionManager.getInstance().verifyCodeCallback = null;
		super.onDestroy();
	}
}

/*
 * Runs the SDK's sign-in screens as four pages of one ViewFlipper: pre-login, account login,
 * registration and registration confirmation, chosen by mWindowIndex. Each page change sets
 * mWindowIndex and then calls renderView, which re-enables controls, flips the page, binds that
 * page's widgets into the shared fields and reattaches click listeners. Sign-in runs three ways:
 * account and password through AccountLoginTask, new accounts through RegisterTask or
 * QuickRegisterTask, and OAuth (visitor, Facebook, LINE) through oauthLogin. Results come back
 * through the LoginListener and RegisterListener methods below, which clear the loading view and
 * unlock the controls. Visitor credentials are hashes of device identifiers and the package name.
 */
package com.lanvevex.paysdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.lanvevex.tracking.FacebookTracker;
import com.lanvevex.common.device.EmailValidator;
import com.lanvevex.common.device.GoogleAccountHelper;
import com.lanvevex.common.device.HashUtil;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.StringChecker;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.auth.AccountLoginTask;
import com.lanvevex.paysdk.auth.LoginListener;
import com.lanvevex.paysdk.auth.OauthLoginTask;
import com.lanvevex.paysdk.auth.QuickRegisterTask;
import com.lanvevex.paysdk.auth.RegisterListener;
import com.lanvevex.paysdk.auth.RegisterTask;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.support.FacebookLoginHelper;
import com.lanvevex.paysdk.support.LineSdkHelper;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.webviews.ReadyListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.api.ApiRequestFutureListener;
import jp.line.android.sdk.exception.LineSdkLoginError;
import jp.line.android.sdk.exception.LineSdkLoginException;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;
import jp.line.android.sdk.model.Profile;

public class GamiLoginDialog extends BaseActivity implements View.OnClickListener, View.OnTouchListener, LoginListener, RegisterListener{
	/**
	 * Static, so once the register-confirm animation has triggered the automatic screenshot, later
	 * registrations in the same process do not trigger it again; the manual screenshot button is
	 * not affected.
	 */
	static boolean screenShutConce = false;
	TextView mQuickRegest_arr;
	private static final int WINDOW_INDEX_PRE_LOGIN = 0;
    /**
     * Child index of mViewFlipper, always one of the WINDOW_INDEX_* constants; only the
     * setup*Views methods change it, and each of them calls renderView right after.
     */
    int mWindowIndex = 0;
    public LoginManager manager = LoginManager.getInstance();
    
	private static final int WINDOW_INDEX_LOGIN = 1;
	ViewFlipper mViewFlipper;
	EditText mAccountEditor;
	EditText mPswEditor;
	View mPswViewBtn;
	Button mRegitsterBtn;
	Button mRegisterConfirmBtn;
	Button mLoginBtn;
	Button mForgetPswBtn;
	Button mPreLoginBtn;
	Button mPreTryBtn;
	LinearLayout mFacebookPreBtn; 
	TextView mQuickTrial;
	ImageView mFacebookBtn;
	ImageView mGoogleBtn;
	ImageView mLineBtn;
	TextView mQuickRegest;
	LinearLayout mToNext;
	View btnConnectUs;
	
	TitleBarView mBaseTitle;
	
	private static final int WINDOW_INDEX_REGISTER = 2;
	int[] ComeBackHistroy = {-1,-1,-1};
	ImageView mSelectAccountBtn;
	ListView accountSelectView;
	ArrayAdapter accountAdapter;
	LinearLayout mToBack;
	
	private static final int WINDOW_INDEX_REGISTER_CONFIRM = 3;
	TextView mAgreeMentBtn;
	
	TextView mOtherLoginTxt;
	
	View btnShotScreen;
	ImageView btnAccountClear;
	
	/**
	 * Receives the result of GoogleAccountHelper.fetchAccount started from the registration page.
	 * On what 1 it stores the "got" flag under "ctk", so initRegisterView never prompts again, and
	 * then fills the editors with the first device account and the password built by
	 * getDefaultPassword.
	 */
	private Handler getxxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// success
				PrefsUtil.setBooleanPref(GamiLoginDialog.this.getContext(), "ctk", "got", true);
				mAccountEditor.setText(getDefaultMail());
				mPswEditor.setText(getDefaultPassword());
				toast(ResourceUtil.getString2(GamiLoginDialog.this.getContext(), "gamiplay_ctk_get_google_account_success", ""));
				break;
			case 2:
				toast(ResourceUtil.getString2(GamiLoginDialog.this.getContext(), "gamiplay_ctk_get_google_account_failed", ""));
				break;
			}
		};
	};
	
	/**
	 * Signs in as a visitor with no UI, for callers that hold only a Context. It returns at once
	 * if either hash is empty, which is what the generators return after an exception. Plain
	 * failure callbacks are empty, so only success and the forbidden case produce an effect:
	 * success goes to SdkCallbackManager, and forbidden opens the given page and notifies failure
	 * once it is ready.
	 */
	public static void singleGameLogin(final Context context) {
		String openid = generateVisitorOpenid(context);
		String token = generateVisitorToken(context);
		if (StringChecker.isEmpty(openid) || StringChecker.isEmpty(token)) {
			return;
		}
		// visitor login
		int mode = 1;

		new OauthLoginTask(context, mode, openid, token, 0, new LoginListener() {
			@Override
			public void onLoginFailed(int errorType, int code, String message) {
			}

			@Override
			public void onLoginForbidden(String msg) {
				GamiWebviewActivity.start(context, msg, 3993, true, new ReadyListener() {

					@Override
					public void onReady() {
						SdkCallbackManager.notifyLoginFailed();
						onLoginFailed(-1, "Forbidden");
					}
				});
			}

			@Override
			public void onLoginFailed(int code, String message) {
			}

			@Override
			public void onLoginSuccess(AccountInfo account) {
				try {
					SdkCallbackManager.onLoginSuccess(context, account, false);
				} catch (Throwable e) {
					LogUtil.e(e);
				}
			}
		}).login();
	}

	/**
	 * The content layout is set before the flipper is looked up, so that the flipper from that
	 * layout can be found. renderView then shows the page for the current mWindowIndex, which
	 * starts at the pre-login page.
	 */
	protected void setupViews() {

		View mainView = getMainView();
		setContentLayout(ResourceUtil.getResId(getContext(), "layout", "gamiplay_main"));
		
		//get flipper
		mViewFlipper = (ViewFlipper)mainView.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_viewflipper"));
		renderView();
		
	}

	@Override
	public void initView() {
		try {
			setupViews();
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	/**
	 * The order matters. Controls are re-enabled while the fields still point at the old page's
	 * widgets, so a page left during a request is not stuck disabled. After that the flip happens,
	 * and only then are the new page's widgets bound, because initViews reads
	 * mViewFlipper.getCurrentView().
	 */
	void renderView() {
		//reset all button
		setActionBtnEnable(true);
		//render
		changeView();
		initViews();
	}

	/**
	 * Returns the name of the first device account of any type that has a non-empty name. It
	 * returns null when there are no such accounts or when the lookup throws, for example without
	 * account permission.
	 */
	private String getDefaultMail() {
		try {
			AccountManager accountManager = AccountManager.get(getContext());
			Account[] accounts = accountManager.getAccounts();
			for (Account account : accounts) {
				LogUtil.d("account, " + account.toString());
				if (account != null && StringChecker.isNotEmpty(account.name)) {
					return account.name;
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return null;
	}

	/**
	 * Builds a password from the first three characters of the IMEI, or of the IMSI when the IMEI
	 * is blank, followed by a fixed digit suffix. For example, a key starting "351" gives
	 * "35112345678": 11 digits, which passes PASSWORD_PATTERN.
	 */
	private String getDefaultPassword() {

		FingerInfo info = FingerInfo.getFinger(getContext());
		String key = null;
		key = info.getImei(getContext());
		if (key == null || key.trim().length() == 0) {
			key = info.getImsi();
		}
		String password = key.substring(0, 3) + "12345678";
		return password;
	}
	
	
	/**
	 * A non-zero stored "GamiLoginActivty-Action" value forces a fresh Facebook login. The value
	 * is reset to 0 before the login starts, so it fires only once per stored value.
	 */
	private void initActions() {
		int action = PrefsUtil.getDefaultInt(getContext(), "GamiLoginActivty-Action", 0);
		if (action != 0) {
			LogUtil.e("FB ERROR KEY:"+ action);
			PrefsUtil.setIntDefault(getContext(), "GamiLoginActivty-Action",0);
			showHitDialog(getContext());
			
		}
	}

	/**
	 * Every field is null-checked because the fields are filled page by page. Fields bound on an
	 * earlier page keep pointing at that page's widgets and simply get the same listener again,
	 * which replaces the old one.
	 */
	private void initListener() {
		if (mSelectAccountBtn != null) {
			mSelectAccountBtn.setOnClickListener(this);
		}
		if (mFacebookBtn != null) {
			mFacebookBtn.setOnClickListener(this);
		}
		if (mLineBtn != null) {
			mLineBtn.setOnClickListener(this);
		}
		if (mGoogleBtn != null) {
			mGoogleBtn.setOnClickListener(this);
		}
		if (mRegitsterBtn != null) {
			mRegitsterBtn.setOnClickListener(this);
		}
		if (mToNext != null) {
			mToNext.setOnClickListener(this);
		}
		if (mToBack != null) {
			mToBack.setOnClickListener(this);
		}
		if (btnAccountClear != null) {
			btnAccountClear.setOnClickListener(this);
		}
		if (mLoginBtn != null) {
			mLoginBtn.setOnClickListener(this);
		}
		if (mRegisterConfirmBtn != null) {
			mRegisterConfirmBtn.setOnClickListener(this);
		}
		if (mForgetPswBtn != null) {
			mForgetPswBtn.setOnClickListener(this);
		}
		if (mAgreeMentBtn != null) {
			mAgreeMentBtn.setOnClickListener(this);
		}
		if (mQuickTrial != null) {
			mQuickTrial.setOnClickListener(this);
		}
		if (mQuickRegest != null) {
			mQuickRegest.setOnClickListener(this);
		}
		if (mPreTryBtn != null) {
			mPreTryBtn.setOnClickListener(this);
		}
		if (mPreLoginBtn != null) {
			mPreLoginBtn.setOnClickListener(this);
		} 
		if (mFacebookPreBtn != null) {
			mFacebookPreBtn.setOnClickListener(this);
		}
		if(btnConnectUs != null) {
			btnConnectUs.setOnClickListener(this);
		}
		if (btnShotScreen != null) {
			btnShotScreen.setOnClickListener(this);
		}
		
	}

	/**
	 * Editors are re-enabled first because the confirmation page disables them and the fields are
	 * shared across pages. The switch then binds only the widgets of the page that is now shown.
	 */
	void initViews() {
		
		View contentView = mViewFlipper.getCurrentView();

		if (mPswEditor != null) {
			mPswEditor.setEnabled(true);
		}
		if (mAccountEditor != null) {
			mAccountEditor.setEnabled(true);
		}

		switch (mWindowIndex) {
		case WINDOW_INDEX_PRE_LOGIN:
			initPreAccountBoxViews(contentView);
			break;
		case WINDOW_INDEX_LOGIN:
			initAccountBoxViews(contentView);
			break;
		case WINDOW_INDEX_REGISTER:
			initRegisterBoxViews(contentView);
			break;
		case WINDOW_INDEX_REGISTER_CONFIRM:
			initRegisterConfirmViews(contentView);
			break;
		}
		initListener();
		initActions();
	}
	
	/**
	 * The slide animations are set only when the page actually changes. Re-rendering the same
	 * page, for example after a failed request, does not animate.
	 */
	void changeView() {
		if (mViewFlipper.getDisplayedChild() != mWindowIndex) {
			int animin = ResourceUtil.getResId(getContext(), "anim", "gamiplay_slide_up_in");
			int animout = ResourceUtil.getResId(getContext(), "anim", "gamiplay_slide_down_out");
			ViewHelper.setInAnimation(getContext(), mViewFlipper, animin);
			ViewHelper.setOutAnimation(getContext(), mViewFlipper, animout);
			mViewFlipper.setDisplayedChild(mWindowIndex);
		}
	}

	/**
	 * The pre-login page has its own Facebook button (mFacebookPreBtn), so the shared Facebook
	 * icon is hidden. Both buttons lead to showFacebookSelectAccount in onClick.
	 */
	private void initPreAccountBoxViews(View view) {
		initQuickTrial(view);
		initLoginOtherView(view,"gamiplay_otherlogin_prelogin" );
		mPreTryBtn = (Button)view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_pre_login_try_btn"));
		mPreLoginBtn = (Button)view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_pre_login_login_btn"));
		mFacebookPreBtn = (LinearLayout)view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_pre_login_fb"));
		mFacebookBtn.setVisibility(View.GONE);
		btnConnectUs = (View)view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_connect_us"));
		
		if (!LineSdkHelper.isLineEnabled(getContext())) {
			mOtherLoginTxt.setVisibility(View.GONE);
		}
		initTryBtn(view);
	}

	/**
	 * Called with false while a network task runs, so the user cannot submit twice or close the
	 * dialog mid-request. Every result callback calls it with true again.
	 */
	private void setActionBtnEnable(boolean enable) {

		if (mRegitsterBtn != null) {
			mRegitsterBtn.setEnabled(enable);
		}
		if (mForgetPswBtn != null) {
			mForgetPswBtn.setEnabled(enable);
		}
		if (mToNext != null) {
			mToNext.setEnabled(enable);
		}
		if (mLoginBtn != null) {
			mLoginBtn.setEnabled(enable);
		}
		if (mBaseTitle != null) {
			mBaseTitle.closeButton.setEnabled(enable);
		}
		if (mRegisterConfirmBtn != null) {
			mRegisterConfirmBtn.setEnabled(enable);
		}
		if (mFacebookBtn != null) {
			mFacebookBtn.setEnabled(enable);
		}
		if (mAccountEditor != null) {
			mAccountEditor.setEnabled(enable);
		}
		if (mPswEditor != null) {
			mPswEditor.setEnabled(enable);
		}
		if (mQuickTrial != null) {
			mQuickTrial.setEnabled(enable);
		}
				
	}

	/**
	 * Accounts are 6 to 40 letters, digits or underscores; passwords are 7 to 20 letters or
	 * digits. For example, "abc_12" matches; "abc-12" does not, though an email address can still
	 * pass checkAccountParam.
	 */
	private static final Pattern ACCOUNT_PATTERN = Pattern.compile("^[a-zA-Z0-9\\_]{6,40}$");
	private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[a-zA-Z0-9]{7,20}$");
	
	/**
	 * Checks run from most specific to least, so only one toast is shown. For example, "abc12"
	 * gives too short, "a".repeat(21) gives too long, and "abcdef!1" passes both length checks but
	 * fails the pattern.
	 */
	private boolean checkPwdParam(String password) {
		if (StringChecker.isEmpty(password)) {
			toast(getStringByName("gamiplay_password_no_empty"));
		} else if (password.length() < 7) {
			toast(getStringByName("gamiplay_password_too_short"));
		} else if (password.length() > 20) {
			toast(getStringByName("gamiplay_password_too_long"));
		} else if (!PASSWORD_PATTERN.matcher(password).matches()) {
			toast(getStringByName("gamiplay_password_format_wrong"));
		} else {
			return true;
		}
		return false;
	}

	private boolean checkAccountParam(String account) {
		if (StringChecker.isEmpty(account)) {
			toast(getStringByName("gamiplay_login_name_no_empty"));
		} else if (account.length() < 6) {
			toast(getStringByName("gamiplay_login_name_too_short"));
		} else if (account.length() > 40) {
			toast(getStringByName("gamiplay_login_name_too_long"));
		} else if (ACCOUNT_PATTERN.matcher(account).matches() || EmailValidator.isValid(account)) {
			return true;
		} else {
			toast(getStringByName("gamiplay_login_name_format_wrong"));
		}
		return false;
	}

	/**
	 * Short-circuit: the password is neither checked nor toasted when the account fails, so the
	 * user sees one error at a time.
	 */
	private boolean checkLoginParam(String account, String password) {
		return checkAccountParam(account) && checkPwdParam(password);
	}

	private boolean checkRegisterParam(String password) {
		return checkPwdParam(password);
	}

	/**
	 * GamiConfig decides whether the user supplies a login name. Without one, only the password is
	 * validated and sent through QuickRegisterTask. The loading view is shown only after
	 * validation passes, and the outcome arrives in onRegisterSuccess or onRegisterFailed.
	 */
	private void register() {
		boolean withAccount = GamiConfig.getRegestWithAccount(getContext());
		String account = null;
		if (withAccount) {
			account = mAccountEditor.getEditableText().toString();
			if (!checkAccountParam(account)) {
				return;
			}
		}
		String password = mPswEditor.getEditableText().toString();
		if (!checkRegisterParam(password)) {
			return;
		}
		
		if (withAccount) {
			new RegisterTask(this.getContext(), account, password, this).register();	
		} else {
			new QuickRegisterTask(this.getContext(), password, this).register();
		}
		showLoadingView(true, getStringByName("gamiplay_network_communicating"));
		setActionBtnEnable(false);
	}

	/**
	 * Appends the code in brackets when there is one. For example, "line-UNKNOWN" gives the
	 * localized failure text followed by " [line-UNKNOWN]"; a null or empty code gives the bare
	 * text.
	 */
	final void oauthPreLoginFailed(String code) {
		String loginF = getStringByName("gamiplay_login_failed") + (code != null && code.length() > 0 ? " [" + code + "]" : "");
		toast(loginF);
	}

	/**
	 * Returns silently, with no loading view and no toast, for a mode other than 1, 2 or 4, or for
	 * an empty id or token. Otherwise the task reports to this dialog's LoginListener methods.
	 */
	final void oauthLogin(int mode, String thirdpartyOpenId, String token, int tokenExpire) {
		// modes: 1 visitor, 2 Facebook, 4 LINE
		if ( ( mode != 2 && mode != 1 && mode != 4 ) || StringChecker.isEmpty(thirdpartyOpenId) || StringChecker.isEmpty(token)) {
			return;
		}
		new OauthLoginTask(this.getContext(), mode, thirdpartyOpenId, token, tokenExpire, this).login();
		
		showLoadingView(true, getStringByName("gamiplay_network_communicating"));
		setActionBtnEnable(false);
		
		
	}

	/**
	 * Reads both editors of the login page. Validation failures only toast, and a valid pair
	 * starts AccountLoginTask, whose outcome arrives in onLoginSuccess, onLoginFailed or
	 * onLoginForbidden.
	 */
	private void login() {
		String account = mAccountEditor.getEditableText().toString();
		String password = mPswEditor.getEditableText().toString();

		if (!checkLoginParam(account, password)) {
			return;
		}
		
		new AccountLoginTask(GamiLoginDialog.this.getContext(), account, password, this).login();
		showLoadingView(true, getStringByName("gamiplay_network_communicating"));
		setActionBtnEnable(false);
		
	}

	/**
	 * Registration has already succeeded by this point, so confirming just closes the dialog and
	 * runs the post-login notice flow.
	 */
	private void registerConfirm() {
		Finish();
		GamiSysNoticeActivity.OnLoginSuccess(getContext(), false);
	}

	/**
	 * Fixed string appended to both visitor hash inputs, so the hashes depend on it as well as on
	 * the device values.
	 */
	private final static String VISITOR_NAME_PSW = "<VISITOR_SALT>";
	
	
	/**
	 * Hashes IMEI, Android ID, package name and VISITOR_NAME_PSW concatenated, and keeps the first
	 * 16 characters. On any exception it returns "", which callers treat as no visitor identity.
	 */
	public static String generateVisitorOpenid(Context context) {
		String output = "";
		try {
			
			
			FingerInfo info = FingerInfo.getFinger(context);
			String input = info.getImei(context) + info.getAndroid_id(context) + context.getPackageName() + VISITOR_NAME_PSW;
			output = HashUtil.hash(input).substring(0, 16);
			
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		
		return output;
	}
	
	/**
	 * Uses the same inputs as generateVisitorOpenid but with Android ID before IMEI, so for the
	 * same device the token and openid come from different strings.
	 */
	public static String generateVisitorToken(Context context) {
		String output = "";
		try {
			FingerInfo info = FingerInfo.getFinger(context);
			String input = info.getAndroid_id(context) + info.getImei(context) +  context.getPackageName() +VISITOR_NAME_PSW;
			output = HashUtil.hash(input).substring(0, 16);
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		
		return output;
	}
	
	/**
	 * Dispatches by view identity against the shared fields. A click only matches widgets of the
	 * page bound most recently. The Google button has no action.
	 */
	@Override
	public void onClick(View view) {
		
		if (view.equals(mRegitsterBtn)) {
			register();
		} else if (view.equals(mLoginBtn)) {
			login();
		} else if (view.equals(mToNext)) {
			setupNextViews();
		} else if (view.equals(mToBack)) {
			setupBackViews();
		} else if (view.equals(mRegisterConfirmBtn)) {
			registerConfirm();
		} else if(view.equals(mSelectAccountBtn)){
			showSelectAccount();
		} else if (view.equals(mAgreeMentBtn)) {
			CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_AGREEMENT, InvokeParam.Create().setContext(getContext()));
		} else if (view.equals(mFacebookBtn) || view.equals(mFacebookPreBtn)) {
			showFacebookSelectAccount();
		} else if (view.equals(mLineBtn)) {
			// The LINE SDK login needs an Activity, so this assumes the context is one. The
			// outcome arrives in mLineLoginFutureListener.
			Activity activity = ((Activity)this.getContext());
			final LineLoginFutureListener loginListener = mLineLoginFutureListener;
			final LineAuthManager authManager = LineSdkContextManager.getSdkContext().getAuthManager();

			LineLoginFuture loginFuture = authManager.login(activity);
			loginFuture.addFutureListener(loginListener);
		} 
		else if (view.equals(mQuickTrial)) {
			// The visitor shortcut on the login page and the try button on the pre-login page
			// start the same visitor OAuth login.
			oauthLogin(1, generateVisitorOpenid(this.getContext()), generateVisitorToken(this.getContext()), 0);
			setActionBtnEnable(false);
		} else if (view.equals(mGoogleBtn)) {
			
		} else if (view.equals(mForgetPswBtn)) {
			CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_REGETPSW_VIEW, InvokeParam.Create().setContext(getContext()));
		} else if (view.equals(mPreTryBtn)) {
			oauthLogin(1, generateVisitorOpenid(this.getContext()), generateVisitorToken(this.getContext()), 0);
			setActionBtnEnable(false);
		} else if (view.equals(mPreLoginBtn)) {
			setupLoginViews();
		} else if (view.equals(mQuickRegest)){
			setupRegisterViews();
		}  else if (view.equals(btnAccountClear)) {
			// Clears only the account field; the password is left as it is.
			if (mAccountEditor != null) mAccountEditor.setText("");
		} else if (view.equals(btnConnectUs)){
			// Live chat opens in a dialog or in the SDK web view, depending on GamiConfig.
			if (GamiConfig.isLivechat_show_in_dialog(getContext())){
				LiveChatLauncher.show(getContext());
			}else {
				GamiWebviewActivity.beginLiveChat(getContext());
			}
		} else if (view.equals(btnShotScreen)) {
			saveCurrentImage();
		}
	}

	/**
	 * Handles the LINE login result in two steps. On success it reads the access token, then
	 * requests the profile and logs in with mode 4, using the profile's mid as the OAuth id. A
	 * cancel does nothing. Other outcomes map the four known LineSdkLoginError values to failure
	 * codes; any other cause is ignored.
	 */
	private LineLoginFutureListener mLineLoginFutureListener
		= new LineLoginFutureListener() {
		
		@Override
		public void loginComplete(LineLoginFuture future) {
			switch (future.getProgress()) {
			case SUCCESS:
				// 認証成功
				final LineAuthManager am = LineSdkContextManager.getSdkContext().getAuthManager();
				// The token expiry is in milliseconds and is converted to whole seconds for
				// oauthLogin. For example, 3600000 becomes 3600.
				final int expireSec = (int)(am.getAccessToken().expire / 1000L);
				final long expire = am.getAccessToken().expire;
				long curtime = System.currentTimeMillis();

				final String accessToken = am.getAccessToken().accessToken;
				if (TextUtils.isEmpty(accessToken)) {
					oauthPreLoginFailed("line-accessToken-Error");
					break;
				}  
				// The profile request is asynchronous. accessToken and expireSec are captured as
				// finals so that the nested callback can pass them on.
				LineSdkContextManager.getSdkContext().getApiClient().getMyProfile(new ApiRequestFutureListener() {
					@Override
					public void requestComplete(ApiRequestFuture future) {
				    	switch( future.getStatus() ) {
				    	case SUCCESS:
				    		Profile profile = (Profile)future.getResponseObject();
							if (TextUtils.isEmpty(profile.mid)) {
								oauthPreLoginFailed("line-mid-Error");
								return;
							} 
							oauthLogin(4, profile.mid, accessToken, expireSec);
				    		break;
				    	default:
				    		oauthPreLoginFailed("line-getMyProfile-Error");
				    	}
				      }
				    });
				break;
			case CANCELED:
				// キャンセル
				break;
			default:
				Throwable e = future.getCause();
				if (e instanceof LineSdkLoginException) {
					LineSdkLoginException ex = (LineSdkLoginException) e;
					LineSdkLoginError error = ex.error;
					switch (error) {
					case FAILED_START_LOGIN_ACTIVITY:
						oauthPreLoginFailed("line-FAILED_START_LOGIN_ACTIVITY");
						break;
					case FAILED_A2A_LOGIN:
						oauthPreLoginFailed("line-FAILED_A2A_LOGIN");
						break;
					case FAILED_WEB_LOGIN:
						oauthPreLoginFailed("line-FAILED_WEB_LOGIN");
						break;
					case UNKNOWN:
						oauthPreLoginFailed("line-UNKNOWN");
						break;
						
					default:
						break;
					}

				}
				break;
			}
		}
	};
	
	/**
	 * Runs after a Facebook SDK login. It requires a current AccessToken and then fetches the
	 * user's "id" through the SDK's cached Graph "me" request.
	 */
	private FacebookCallback newFacebookCallback = new FacebookCallback() {

		@Override
		public void onSuccess(Object p1) {

			final AccessToken ac = AccessToken.getCurrentAccessToken();
			if (ac != null) {
				Utility.getGraphMeRequestWithCacheAsync(ac.getToken(), new Utility.GraphMeRequestWithCacheCallback() {
					@Override
					public void onSuccess(JSONObject userInfo) {
						final String userId =  userInfo.optString("id");
						// The Facebook expiry Date is converted to epoch seconds for oauthLogin.
						final int tokenExpire = (int) (ac.getExpires().getTime() / 1000L);
						
						// When the token or the user id is empty, whatever profile fields came
						// back are stored as the SDK's current Profile and the login is reported
						// as failed instead of being attempted.
						if (StringChecker.isEmpty(ac.getToken()) || StringChecker.isEmpty(userId)) {
					        String firstName = userInfo.optString("first_name");
					        String middleName = userInfo.optString("middle_name");
					        String lastName = userInfo.optString("last_name");
					        String name = userInfo.optString("name");
					        String linkUri = userInfo.optString("link");
					        Uri link = linkUri != null ? Uri.parse(linkUri) : null;

					        com.facebook.Profile profile = new com.facebook.Profile(userId, firstName, middleName, lastName, name, link);
							com.facebook.Profile.setCurrentProfile(profile);
							oauthPreLoginFailed(GamiLoginDialog.this.getStringByName("gamiplay_get_fackbook_account_message_failed"));

						} else {
							oauthLogin(2, userId, ac.getToken(), tokenExpire);
						}
						
					}

					@Override
					public void onFailure(FacebookException error) {
						oauthPreLoginFailed(error.toString());
					}

				});
			}
			else {
				// No current token after a successful callback: the current Profile is cleared and
				// the login is reported as failed.
				com.facebook.Profile.setCurrentProfile(null);
				oauthPreLoginFailed(GamiLoginDialog.this.getStringByName("gamiplay_get_fackbook_account_message_failed"));
			}

		}

		@Override
		public void onCancel() {
			oauthPreLoginFailed("fa login cancel");
		}

		@Override
		public void onError(FacebookException p1) {
			oauthPreLoginFailed(p1.toString());
		}
  
	};

	/**
	 * When a Facebook account was used before, the menu has three items: continue as that
	 * nickname, use a new account, and the privacy policy. Otherwise it has only the last two. The
	 * helper maps clicks by whether that earlier account exists, because the item indices shift.
	 */
	private void showFacebookSelectAccount() {
		
		AccountInfo accountInfo = GamiAccountManager.getInstance(this.getContext().getApplicationContext()).getFacebookAccount();
		
		boolean hasLastLogin =  accountInfo != null;
 
		if (hasLastLogin) {
			String title = String.format(getStringByName("gamiplay_what_identity"),accountInfo.getNickName());
			String[] items = new String[] {title,getStringByName("gamiplay_use_new_account"),getStringByName("gamiplay_facebook_privacy_policy")};
			
			String openId = accountInfo.getOauthId();
			String token = accountInfo.getOauthToken();
			Integer expire = accountInfo.getOauthExpire();
			
			
			showFacebookSelectAccount_DialogHelper(items, openId, token, expire, hasLastLogin);
		} else {
			String[] items = new String[] {getStringByName("gamiplay_use_new_account"),getStringByName("gamiplay_facebook_privacy_policy")};
			
			String openId = null;
			String token = null;
			Integer expire = null;
			
			showFacebookSelectAccount_DialogHelper(items, openId, token, expire, hasLastLogin);
		}
		
	}
	
	/**
	 * Item indices depend on hasLastLogin: with it, 0 continues, 1 starts a new login and 2 opens
	 * the policy; without it, 0 starts a new login and 1 opens the policy. Any Throwable in a
	 * handler is logged.
	 */
	private void showFacebookSelectAccount_DialogHelper(String[] items, final String openId, final String token, final Integer expire, final boolean hasLastLogin) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle(getStringByName("gamiplay_facebook_account_login"));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					
					if (hasLastLogin) {
						
						switch(which) {
						case 0:
							AccountInfo lastLoginFbAccount = GamiAccountManager.getInstance(GamiLoginDialog.this.getContext().getApplicationContext()).getFacebookAccount();
							// The stored token is reused only while SdkCallbackManager.isFlag() is
							// false and the freshly re-read account is absent or still valid.
							// Otherwise the session is logged out and a new Facebook login is
							// started.
							if (!SdkCallbackManager.isFlag() && (lastLoginFbAccount == null || lastLoginFbAccount.isFacebookValid())) {
								oauthLogin(2, openId, token, expire);
							}else{
								FacebookLoginHelper.logOut2();
								FacebookLoginHelper.logIn((Activity) getContext(), newFacebookCallback);
							}
							break;
						case 1:
							FacebookLoginHelper.logOut2();
							FacebookLoginHelper.logIn((Activity) getContext(), newFacebookCallback);
							break;
						case 2:
							String url = "http://policy.sdk-vendor.example/fb_policy.html";
							GamiWebviewActivity.start(getContext(), url, 3993, true, new ReadyListener() {
								
								@Override
								public void onReady() {
									
								}
							});
							break;
						default:
							
						}

						
					} else {
						switch(which) {
							case 0:
								FacebookLoginHelper.logOut2();
								FacebookLoginHelper.logIn((Activity) getContext(), newFacebookCallback);
								break;
							case 1:
								String url = "http://policy.sdk-vendor.example/fb_policy.html";
								GamiWebviewActivity.start(getContext(), url, 3993, true, new ReadyListener() {
									
									@Override
									public void onReady() {
										
									}
								});
								break;
							default:
						}
					}
						
				} catch (Throwable e) {
						LogUtil.e(e);
				}
				
			}
		});
		builder.create().show();
	}
	
	/**
	 * Shows no dialog of its own: it logs out of Facebook and starts a new Facebook login, whose
	 * result goes to newFacebookCallback. Error code 1008 and the stored action flag lead here.
	 */
	private void showHitDialog(Context context) {
		FacebookLoginHelper.logOut2();
		FacebookLoginHelper.logIn((Activity) getContext(), newFacebookCallback);
		}
	
	/**
	 * Shows the login name, or the nickname when the login name is blank, as used for social
	 * accounts.
	 */
	private String getAccountName(AccountInfo accountInfo) {
		return StringUtil.isBlank(accountInfo.getLoginName()) ? accountInfo.getNickName() : accountInfo.getLoginName();
	}
	
	/**
	 * Uses the inline ListView when the current page provides one and an AlertDialog otherwise.
	 * With no saved normal accounts, nothing happens. The inline list toggles on each tap, with
	 * the arrow icon following its state.
	 */
	private void showSelectAccount() {
		if(accountSelectView != null) {
			List<AccountInfo> accounts = GamiAccountManager.getInstance(this.getContext().getApplicationContext()).getNormalAccountList();
			
			if(accounts.size() > 0) {
				String[] items = new String[accounts.size()];
				for(int i = 0; i < accounts.size(); i++) {
					items[i] = getAccountName(accounts.get(i));
				}
				
				if(accountSelectView.getVisibility() == View.GONE){
					// The adapter is built only the first time and then reused. The item listener
					// is replaced on each opening and indexes the account list read at that time.
					if(accountAdapter == null){
						accountAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items);
						accountSelectView.setAdapter(accountAdapter);
					}
					accountSelectView.setVisibility(View.VISIBLE);
					
					accountSelectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position,
								long id) {
							accountSelectView.setVisibility(View.GONE);
							mSelectAccountBtn.setImageDrawable(ViewHelper.getDrawableRes(GamiLoginDialog.this.getContext(), ResourceUtil.getResId(getContext(), "drawable", "gamiplay_down_arrow")));
							 
							try {
								AccountInfo accountInfo = accounts.get(position);
								if (accountInfo != null) {
									mAccountEditor.setText(getAccountName(accountInfo));
									mPswEditor.setText(accountInfo.getLoginPassword());
									mAccountEditor.setSelection(mAccountEditor.getText().length());
									mPswEditor.setSelection(mPswEditor.getText().length());
								}
							} catch (Throwable e) {
								LogUtil.e(e);
					        }
						}
					});
					mSelectAccountBtn.setImageDrawable(ViewHelper.getDrawableRes(GamiLoginDialog.this.getContext(), ResourceUtil.getResId(getContext(), "drawable", "gamiplay_up_arrow")));
				}else{
					accountSelectView.setVisibility(View.GONE);
					mSelectAccountBtn.setImageDrawable(ViewHelper.getDrawableRes(GamiLoginDialog.this.getContext(), ResourceUtil.getResId(getContext(), "drawable", "gamiplay_down_arrow")));
				}
				
				
				

			}
		} else {
			List<AccountInfo> accounts = GamiAccountManager.getInstance(this.getContext().getApplicationContext()).getNormalAccountList();
			
			if(accounts.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(getStringByName("gamiplay_use_exist_account"));
				String[] items = new String[accounts.size()];
				for(int i = 0; i < accounts.size(); i++) {
					items[i] = getAccountName(accounts.get(i));
				}
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						try {
							AccountInfo accountInfo = accounts.get(which);
							if (accountInfo != null) {
								mAccountEditor.setText(getAccountName(accountInfo));
								mPswEditor.setText(accountInfo.getLoginPassword());
								mAccountEditor.setSelection(mAccountEditor.getText().length());
								mPswEditor.setSelection(mPswEditor.getText().length());
							}
						} catch (Throwable e) {
							LogUtil.e(e);
				        }
					}
				});
				builder.create().show();
			}
		}
	}
	
	/**
	 * After every change, keeps only characters 33 to 126 (printable ASCII without space). For
	 * example, "ab c1" becomes "abc1". The setText call triggers this watcher again, but that pass
	 * finds nothing to strip, so it stops.
	 */
	private void initPswFilter() {
		if (mPswEditor != null) {
			mPswEditor.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String txt = mPswEditor.getText().toString();
					String inputTxt = txt.toString();
					char[] inputCharArray = inputTxt.toCharArray();
					String result = "";

					// keep only printable ASCII characters, without space
					for (char item : inputCharArray) {
						if ((item > 32) & (item <= 126)) {
							result += item;
						}
					}
					if (!txt.equals(result)) {
						mPswEditor.setText(result);
						mPswEditor.setSelection(result.length());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	/**
	 * Binds the registration page. When registration needs a login name, the editor is prefilled
	 * with the first Google account whose name is not already a saved login name, and it takes
	 * focus. Closing from the title bar calls setupNextViews, which leads from registration to the
	 * login page.
	 */
	void initRegisterBoxViews(View view) {

		initPwdView(view);

		if (GamiConfig.getRegestWithAccount(getContext())) {
			((TextView) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_psw_view_tv"))).setVisibility(View.GONE);

			mAccountEditor = (EditText) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_account_box"));
			String accountName = null;
			try {
				AccountManager am = (AccountManager) getContext().getSystemService(Context.ACCOUNT_SERVICE);
				Account ac[] = am.getAccountsByType("com.google");
				if(ac.length != 0)
				{
					boolean found = false;
					for(int i = 0; i < ac.length && !found; i++)
					{
						AccountInfo accountInfo = GamiAccountManager.getInstance(getContext()).getAccountByLoginName(ac[i].name);
						if(accountInfo == null){
							accountName = ac[i].name;
							mAccountEditor.setText(accountName);
							found = true;
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e("initRegisterBoxViews:" + e.toString());
			}
			mAccountEditor.setVisibility(View.VISIBLE);
			mAccountEditor.setFocusable(true);  
			mAccountEditor.setFocusableInTouchMode(true);
			mAccountEditor.requestFocus();  
			mAccountEditor.setSelection(0);
			
		}
		mAgreeMentBtn = (TextView) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_agreemeng_textview"));
		mRegitsterBtn = (Button) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_register_btn"));
		btnAccountClear = (ImageView) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_register_clear_btn"));
		initNextView(view, "gamiplay_nextstep_2_login");
		initBackView(view, "");
		initRegisterView(view);
		initVersionCode(view);

		mBaseTitle = TitleBarView.getInstance(getContext(), view, "gamiplay_title_register")
		.setCloseVisible(false)
		.setCloseListener(new TitleBarView.OnCloseListener(){
			@Override
			public void onClose(Object obj) {
				setupNextViews();
			}
		}, this)
		.setTitle("gamiplay_title_register");
	}

	/**
	 * The SDK version string shown is fixed in code.
	 */
	private void initVersionCode(View view) {
		TextView sdkVer = (TextView) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_txt_sdk_version"));
		sdkVer.setText("4.0.0.2");
	}

	/**
	 * Runs the Google account prompt only when getCollectTk is 1 and no account was fetched before
	 * ("got"). If the login page's prompt already led here ("reg_from_dialog"), the flag is
	 * cleared and the fetch starts at once. Otherwise a non-cancelable dialog's only button starts
	 * it. Results go to getxxHandler.
	 */
	private void initRegisterView(View view) {
		
		initPswFilter();
		if (1 != GamiConfig.getCollectTk(getContext())) {
			return;
		}
		
		boolean got = PrefsUtil.getBooleanPref(getContext(), "ctk", "got", false);
		if (got) {
			return;
		}
		
		boolean reg_from_dialog = PrefsUtil.getBooleanPref(getContext(), "ctk", "reg_from_dialog", false);
		if (reg_from_dialog) {
			PrefsUtil.setBooleanPref(getContext(), "ctk", "reg_from_dialog", false);
			GoogleAccountHelper.fetchAccount(this.getContext(), getxxHandler, true);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(getStringByName("gamiplay_ctk_prompt"));
			builder.setTitle(getStringByName("gamiplay_ctk_safe_login"));
			builder.setCancelable(false);
			builder.setPositiveButton(getStringByName("gamiplay_ctk_get_google_account"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GoogleAccountHelper.fetchAccount(GamiLoginDialog.this.getContext(), getxxHandler, true);
					dialog.dismiss();
				}

			});
			builder.create().show();
		}
	}

	/**
	 * Shows the newly created credentials in disabled editors so they can be read or screenshotted
	 * but not changed. The next renderView re-enables them in initViews. Closing from the title
	 * bar goes to the login page.
	 */
	private void initRegisterConfirmViews(View view) {
		initPwdView(view);
		mAccountEditor = (EditText) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_name_box"));
		mAccountEditor.setHint(String.format(ResourceUtil.getString2(this.getContext(), "gamiplay_login_name_hint", ""), GamiConfig.getDynamic_logo_name(this.getContext())));
		mRegisterConfirmBtn = (Button) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_register_confirm_btn"));
		btnShotScreen = (View)view.findViewById(ResourceUtil.getResId(getContext(), "id", "gami_login_confirm_shot_screen"));
		mPswEditor.setEnabled(false);
		mAccountEditor.setEnabled(false);
		initRegisterConfirmView(view);

		mBaseTitle = TitleBarView.getInstance(getContext(), view, "gamiplay_title_register_confirm")
		.setCloseVisible(false)
		.setCloseListener(new TitleBarView.OnCloseListener(){
			@Override
			public void onClose(Object obj) {
				setupLoginViews();
			}
		}, this)	
		.setTitle("gamiplay_title_register_confirm");
	}

	/**
	 * Both editors show a localized label followed by the value taken from the account manager's
	 * current account.
	 */
	private void initRegisterConfirmView(View view) {
		AccountInfo accountInfo = GamiAccountManager.getInstance(this.getContext()).getCurrentAccount();
		mAccountEditor.setText(getStringByName("gamiplay_register_confirm_account") + accountInfo.getLoginName());
		mPswEditor.setText(getStringByName("gamiplay_register_confirm_pwd") + accountInfo.getLoginPassword());
	}

	/**
	 * Binds the login page. accountSelectView can be null if the layout lacks the list, in which
	 * case showSelectAccount falls back to a dialog.
	 */
	void initAccountBoxViews(View view) {
		initPwdView(view);
		initQuickTrial(view);
		initLoginOtherView(view,"gamiplay_otherlogin_login" );
		
		mAccountEditor = (EditText) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_name_box"));
		mAccountEditor.setHint(String.format(ResourceUtil.getString2(this.getContext(), "gamiplay_login_name_hint", ""),  GamiConfig.getDynamic_logo_name(this.getContext())));
		mLoginBtn = (Button) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_login_btn"));
		mSelectAccountBtn = (ImageView)view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_account_select_btn"));
		mForgetPswBtn = (Button) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_forget_psw_btn"));
		accountSelectView = (ListView)view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_login_acount_list"));
		
		initNextView(view, "gamiplay_nextstep_2_register");
		initBackView(view, "");
		initAccountView(view);
		
		
		mBaseTitle = TitleBarView.getInstance(getContext(), view, "gamiplay_title_login")
		.setCloseVisible(false)
		.setTitle("gamiplay_title_login");
	}
	
	/**
	 * Hides the pre-login try entry when the visitor view is disabled in config.
	 */
	private void initTryBtn(View view) {
		if (!GamiConfig.getEnabledVisitorView(getContext())) {
			View tryBtn = (View)view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_pre_login_try"));
			if (tryBtn != null) {
				tryBtn.setVisibility(View.GONE);
			}
		}
	}
	
	void initPwdView(View view) {
		mPswEditor = (EditText) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_psw_box"));
	}

	/**
	 * The visitor link shows only off the pre-login page and only when the visitor view is
	 * enabled. The quick-register link and its arrow show only on the pre-login page. The
	 * quick-register visibility is set only when mQuickTrial exists.
	 */
	void initQuickTrial(View view) {
		mQuickTrial = (TextView) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_login_trynow"));
		mQuickRegest = (TextView) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_login_quickregest"));
		mQuickRegest_arr = (TextView) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_login_quickregest_arr"));
		if (mQuickTrial != null) {
			if (GamiConfig.getEnabledVisitorView(getContext())
			    && mWindowIndex != WINDOW_INDEX_PRE_LOGIN) {
				mQuickTrial.setVisibility(View.VISIBLE);
			} else {
				mQuickTrial.setVisibility(View.GONE);
			}
			if (mQuickRegest != null) {
				if (mWindowIndex == WINDOW_INDEX_PRE_LOGIN) {
					mQuickRegest.setVisibility(View.VISIBLE);
					mQuickRegest_arr.setVisibility(View.VISIBLE);
				} else {
					mQuickRegest.setVisibility(View.GONE);
					mQuickRegest_arr.setVisibility(View.GONE);
				}
			}
		} 
	}

	/**
	 * The id picks which container of third-party buttons to search, because each page has its
	 * own. The LINE icon is hidden when LINE is disabled.
	 */
	void initLoginOtherView(View view,String id ) {
	    View loginOther = view.findViewById(ResourceUtil.getResId(getContext(), "id", id));
	    mFacebookBtn = (ImageView) loginOther.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_icon_fb"));
	    mLineBtn = (ImageView) loginOther.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_icon_line"));
	    mOtherLoginTxt = (TextView) loginOther.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_other_text"));
	    if (!LineSdkHelper.isLineEnabled(getContext())) {
	        mLineBtn.setVisibility(View.GONE);
	    }
    }

	/**
	 * Prefills the first saved normal account and masks the password. The Google account prompt is
	 * shown at most once ever, because "jumped" is stored before it shows. Its button marks
	 * "reg_from_dialog" and moves to registration, where initRegisterView starts the fetch without
	 * asking again.
	 */
	private void initAccountView(View view) {
		AccountInfo account = GamiAccountManager.getInstance(getContext()).getFirstNormalAccount();
		if (account != null) {
			mAccountEditor.setText(getAccountName(account));
			mPswEditor.setText(account.getLoginPassword());
			mAccountEditor.setSelection(mAccountEditor.getText().length());
			mPswEditor.setSelection(mPswEditor.getText().length());
		}
		mSelectAccountBtn.setVisibility(View.VISIBLE);
		mPswEditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		if (1 != GamiConfig.getCollectTk(getContext())) {
			return;
		}
		
		boolean jumped = PrefsUtil.getBooleanPref(getContext(), "ctk", "jumped",false);
		if (jumped) {
			return;
		}
		PrefsUtil.setBooleanPref(getContext(), "ctk", "jumped", true);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(getStringByName("gamiplay_ctk_prompt"));
		builder.setTitle(getStringByName("gamiplay_ctk_safe_login"));
		builder.setCancelable(false);
		builder.setPositiveButton(getStringByName("gamiplay_ctk_get_google_account"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PrefsUtil.setBooleanPref(GamiLoginDialog.this.getContext(), "ctk", "reg_from_dialog", true);
				setupRegisterViews();
				dialog.dismiss();
			}

		});
		builder.create().show();
	}

	void initNextView(View view, String id) {
		mToNext = (LinearLayout) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_to_next_page"));
	}

	void initBackView(View view, String id) {
		mToBack = (LinearLayout) view.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_to_back_page"));
	}

	/**
	 * Mirrors the touched group's pressed state onto its children so they highlight together. It
	 * returns false so the touch is still handled normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			ViewGroup vgroup = (ViewGroup) v;
			for (int i = 0, t = vgroup.getChildCount(); i < t; i++) {
				vgroup.getChildAt(i).setPressed(v.isPressed());
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return false;
	}

	/**
	 * Back goes from login to pre-login and from registration to login. Other pages ignore it.
	 */
	void setupBackViews() {
		switch (mWindowIndex) {
		case WINDOW_INDEX_LOGIN:
			setupPreLoginViews();
			break;
		case WINDOW_INDEX_REGISTER:
			setupLoginViews();
			break;
		}
	}

	/**
	 * Next toggles between the login and registration pages. Other pages ignore it.
	 */
	void setupNextViews() {
		switch (mWindowIndex) {
		case WINDOW_INDEX_LOGIN:
			setupRegisterViews();
			break;
		case WINDOW_INDEX_REGISTER:
			setupLoginViews();
			break;
		}
	}

	/**
	 * mWindowIndex must be set before renderView, because both the flip and the widget binding
	 * read it.
	 */
	void setupRegisterViews() {
		mWindowIndex = WINDOW_INDEX_REGISTER;
		renderView();
	}

	void setupRegisterConfirmViews() {
		mWindowIndex = WINDOW_INDEX_REGISTER_CONFIRM;
		renderView();
	}

	void setupLoginViews() {
		mWindowIndex = WINDOW_INDEX_LOGIN;
		renderView();
	}
	
	void setupPreLoginViews() {
		mWindowIndex = WINDOW_INDEX_PRE_LOGIN;
		renderView();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onLoginFailed(int errorType, int code, String message) {

	}
	
	/**
	 * Code 1008 triggers a fresh Facebook login through showHitDialog instead of showing the
	 * server message.
	 */
	@Override
	public void onLoginFailed(int ec, String msg) {
		setActionBtnEnable(true);
		showLoadingView(false, null);
		

		if (ec == 1008) {
			showHitDialog(getContext());
		} else {
			toast(msg);
		}
	}

	/**
	 * The dialog is closed before the post-login notice flow starts, and that flow's errors are
	 * logged so they do not surface here.
	 */
	@Override
	public void onLoginSuccess(AccountInfo account) {
		Finish();
		
		setActionBtnEnable(true);
		try {
			GamiSysNoticeActivity.OnLoginSuccess(getContext(), false, true);
			
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Opens the given page. Once it is ready, the case is handled as failure -1, so the user also
	 * sees a "Forbidden" toast.
	 */
	@Override
	public void onLoginForbidden(String url) {
		setActionBtnEnable(true);
		showLoadingView(false, null);
		
		GamiWebviewActivity.start(getContext(), url, 3993, true, new ReadyListener() {
			
			@Override
			public void onReady() {
				GamiLoginDialog.this.onLoginFailed(-1, "Forbidden");
			}
		});
	}

	public void onImageDownloadSuccess(String url, Bitmap bitmap) {
		if (StringChecker.isEmpty(url))
			return;
	}

	public void onImageDownloadFailed(String url) {

	}

	/**
	 * Records the registration with the tracker and switches to the confirmation page. changeView
	 * has just set the slide-in animation, so listening for its end lets the automatic screenshot
	 * capture the page fully shown. Without an in-animation, no automatic screenshot is taken.
	 */
	@Override
	public void onRegisterSuccess(AccountInfo account) {
		Log.e("devtest","GamiLoginDialog-onRegisterSuccess");
        FacebookTracker.logCompletedRegistration(getContext(), "normal");
		showLoadingView(false, null);
		setupRegisterConfirmViews();
		
		//To screen shot
		Animation inAnimation = mViewFlipper.getInAnimation();
		if (inAnimation!=null){
			LogUtil.d("inAnimation!=null");
			inAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					LogUtil.d("inAnimation Start");
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					LogUtil.d("inAnimation Repeat");
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					LogUtil.d("inAnimation End");
					if (!screenShutConce){
						screenShutConce = true;
						saveCurrentImage();
					}
				}
			});
		}
	}
	
	/**
	 * Captures the flipper's drawing cache, not the whole screen, and writes it as a PNG named
	 * Sdk_Screen_ plus a yyyyMMddHHmmss stamp under Pictures/Screenshots. Afterwards it broadcasts
	 * a media scan so the gallery lists the file. It needs an Activity context, and any exception
	 * is logged without a toast.
	 */
	private void saveCurrentImage() {
		if (!(getContext() instanceof Activity)) {
			return;
		}
		Activity act = (Activity)getContext();
		Display display = act.getWindowManager().getDefaultDisplay();
		Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
		
		View view = mViewFlipper;
		//setDrawingCacheEnabled
		view.setDrawingCacheEnabled(true); 
		Bitmap screenBitmap = view.getDrawingCache();
		
		try{
			//create screens directory 
			String screenshotsFolder = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getPath() + "/Screenshots"; 
			File screenshotsDir = new File(screenshotsFolder);
			//create png file
			String fileId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
			String filename = screenshotsFolder + "/Sdk_Screen_" + fileId + ".png";
			File  file = new File(filename); 
			
			if(!screenshotsDir.exists()){
				screenshotsDir.mkdirs();
			}
			if(!file.exists()){
				file.createNewFile();
			}
			FileOutputStream fileOut = new FileOutputStream(file); 
			// PNG is lossless, so the quality argument of 90 has no effect on the output.
			screenBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOut);
			fileOut.flush();
			fileOut.close();
			
			ToastUtil.showCenterLongToast(getStringByName("gamiplay_save_screen_image_tips"),this.getContext());
			
			//Notifies the media scanner media file,Gallery refresh
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			act.sendBroadcast(intent);
			
		}catch(Exception e) {
			LogUtil.e(e);
		}
		
	}
	
	/**
	 * Code 251 means the login name already exists. The typed name is read before setupLoginViews,
	 * because that call rebinds mAccountEditor to the login page's editor and prefills it. The
	 * name is then put back so the user can sign in with it.
	 */
	@Override
	public void onRegisterFailed(int ec, String msg) {
		setActionBtnEnable(true);
		showLoadingView(false, null);
		if (ec == 251) {
			String mailName = mAccountEditor.getEditableText().toString();
			toast(getStringByName("gamiplay_login_name_already_exists"));
			setupLoginViews();
			mAccountEditor.setText(mailName);
		} else {
			toast(msg);
		}
	}

}

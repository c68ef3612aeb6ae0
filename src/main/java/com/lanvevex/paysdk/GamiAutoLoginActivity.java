package com.lanvevex.paysdk;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.auth.AccountLoginTask;
import com.lanvevex.paysdk.auth.LoginListener;
import com.lanvevex.paysdk.auth.OauthLoginTask;
import com.lanvevex.paysdk.webviews.ReadyListener;

/**
 * Logs in again with the stored account while offering to switch accounts. Success is reported as
 * an auto login; a failure, or the switch button, leads to the login dialog.
 */
public class GamiAutoLoginActivity extends BaseActivity implements LoginListener {

	private boolean switched = false;

	@Override
	public void initView() {
		setContentLayout(ResourceUtil.getResId(getContext(), "layout", "gamiplay_autologin_layout"));
		AccountInfo account = GamiAccountManager.getInstance(getContext()).getCurrentAccount();
		TextView text = (TextView) getMainView().findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_auto_login_text"));
		text.setText(String.format(getStringByName("gamiplay_auto_login_toast"), account.getNickName()));
		Button switchButton = (Button) getMainView().findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_auto_login_swtich_account_btn"));
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switched = true;
				Finish();
				BaseActivity.PopupWindow(getContext(), GamiLoginDialog.class);
			}
		});
		if (account.isPasswordAccount()) {
			new AccountLoginTask(getContext(), account, this).login();
		} else {
			new OauthLoginTask(getContext(), account, this).login();
		}
	}

	@Override
	public void onLoginSuccess(AccountInfo account) {
		if (switched) {
			return;
		}
		Finish();
		GamiSysNoticeActivity.OnLoginSuccess(getContext(), true);
	}

	@Override
	public void onLoginFailed(int code, String error) {
		if (switched) {
			return;
		}
		Finish();
		toast(error);
		BaseActivity.PopupWindow(getContext(), GamiLoginDialog.class);
	}

	@Override
	public void onLoginFailed(int code, int sesionCode, String error) {
		onLoginFailed(code, error);
	}

	@Override
	public void onLoginForbidden(String url) {
		GamiWebviewActivity.start(getContext(), url, 3993, true, new ReadyListener() {
			@Override
			public void onReady() {
				onLoginFailed(-1, "Forbidden");
			}
		});
	}
}

/*
 * Shows a prompt window laid out from gamiplay_init_window_prompt. The static entry opens it
 * through the base class's PopupWindow only while the static flag, which starts as true, stays
 * set.
 */
package com.lanvevex.paysdk;

import android.content.Context;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.acitivity.BaseActivity;

public class GamiInitPromptActivity extends BaseActivity {

	private static boolean popupGamiInitPromptWindow = true;

	public static void popupGamiInitPromptWindow(Context mContext) {
		if (popupGamiInitPromptWindow) {
			PopupWindow(mContext, GamiInitPromptActivity.class);
		}
	}

	@Override
	public void initView() {
		try {
			setupViews();
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	protected void setupViews() {
		getMainView();
		setContentLayout(ResourceUtil.getResId(getContext(), "layout", "gamiplay_init_window_prompt"));
	}

}

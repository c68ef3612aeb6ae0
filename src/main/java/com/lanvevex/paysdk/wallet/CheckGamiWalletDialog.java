/*
 * Activity that builds its main view and then sets its content from a layout resource looked up by
 * name at run time, logging any failure.
 */
package com.lanvevex.paysdk.wallet;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.acitivity.BaseActivity;

public class CheckGamiWalletDialog extends BaseActivity {

    @Override
    public void initView() {
        try {
            getMainView();

            int resid = ResourceUtil.getResId(getContext(), "layout",
                    "gamiplay_main2");
            setContentLayout(resid);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

}

/*
 * Logs a viewed-content event through FacebookTracker using only the invoke context; it reads no
 * parameters, and returnValue always yields null.
 */
package com.lanvevex.paysdk.command;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.tracking.FacebookTracker;

public class EvCmdViewGoods extends ICommand {

	@Override
	public void invoke(InvokeParam param) {
		try {
			FacebookTracker.logViewedContent(param.getContext());
		} catch (Exception e) {
			LogUtil.e("EvCmdViewGoods-e:"+e.toString());
		}
	}

	@Override
	public Object returnValue(String methodName, Object... params) {
		return null;
	}

}

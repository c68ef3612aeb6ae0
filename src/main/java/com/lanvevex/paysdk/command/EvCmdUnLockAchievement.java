/*
 * Sends an unlocked-achievement event with the ID read as a String from parameter 0; a wrong type
 * or any tracker exception is caught and only logged.
 */
package com.lanvevex.paysdk.command;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.tracking.FacebookTracker;

public class EvCmdUnLockAchievement extends  ICommand {

	@Override
	public void invoke(InvokeParam param) {
		try {
			String achievementID = (String) param.getParam(0);
			FacebookTracker.logUnlockedAchievement(param.getContext(), achievementID);
		} catch (Exception e) {
			LogUtil.e("EvCmdUnLockAchievement-e:"+e.toString());
		}
	}

	@Override
	public Object returnValue(String methodName, Object... params) {
		return null;
	}

}

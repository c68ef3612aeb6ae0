/*
 * Sends an achieved-level event to FacebookTracker with the level name read as a String from
 * parameter 0; a wrong type or any tracker exception is caught and only logged.
 */
package com.lanvevex.paysdk.command;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.tracking.FacebookTracker;

public class EvCmdAchievedLevel extends  ICommand {

	@Override
	public void invoke(InvokeParam param) {
		try {
		
			String levelName = (String) param.getParam(0);
			FacebookTracker.logAchievedLevel(param.getContext(), levelName);
		    
		} catch (Exception e) {
			LogUtil.e("EvCmdAchievedLevel-e:"+e.toString());
		}
		
	}

	@Override
	public Object returnValue(String methodName, Object... params) {
		return null;
	}

}

/*
 * Sends a completed-tutorial event with a success flag unboxed from parameter 0; a null or
 * non-Boolean argument throws inside the try, so it is only logged and no event is sent.
 */
package com.lanvevex.paysdk.command;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.tracking.FacebookTracker;

public class EvCmdCompletedTutorial extends  ICommand {

	@Override
	public void invoke(InvokeParam param) {
		try {
		    	boolean success = (Boolean) param.getParam(0);
		        FacebookTracker.logCompletedTutorial(param.getContext(), success);
		} catch (Exception e) {
			LogUtil.e("EvCmdCompletedTutorial-e:"+e.toString());
		}	
	}

	@Override
	public Object returnValue(String methodName, Object... params) {
		return null;
	}

}

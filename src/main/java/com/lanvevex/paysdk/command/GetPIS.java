/*
 * invoke stores GamiConfig.getPis for the context in a static field, and returnValue reports that
 * field regardless of its arguments; before any invoke it reports 100.
 */
package com.lanvevex.paysdk.command;

import com.lanvevex.paysdk.config.GamiConfig;

public class GetPIS extends ICommand {

    static int pisValue = 100;

    @Override
    public void invoke(InvokeParam param) {
        pisValue  = GamiConfig.getPis(param.getContext());
    }
    
    @Override
    public Object returnValue(String methodName, Object... params) {
       return pisValue ;
	}

}

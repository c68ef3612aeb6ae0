/*
 * Command whose invoke reads its parameters and does nothing with them; returnValue answers false
 * for the method name "backpressed" and null for any other name.
 */
package com.lanvevex.paysdk.command;

public class ActivityOnBackPressedCmd extends ICommand {

    @Override
    public void invoke(InvokeParam param) {
        Object[] params =param.getParams();
    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        Object result= null;
        if(methodName.equals("backpressed")){
            result= false;
        }
        return result;
    }
}

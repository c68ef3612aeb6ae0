/*
 * Passes a download request to GamiDownload. Parameter 0 must be an UnzipInfo and parameter 1 a
 * Handler; any other type fails the cast.
 */
package com.lanvevex.paysdk.command;

import android.os.Handler;

import com.lanvevex.paysdk.appstate.GamiDownload;
import com.lanvevex.paysdk.model.UnzipInfo;

public class StartDownloadZipCmd extends ICommand {

    @Override
    public void invoke(InvokeParam param) {

        UnzipInfo info = (UnzipInfo) param.getParam(0);
        Handler handler = (Handler) param.getParam(1);
        GamiDownload.startDownload(param.getContext(), info, handler);
    }

    @Override
    public Object returnValue(String name, Object... args) {
        return null;
    }

}

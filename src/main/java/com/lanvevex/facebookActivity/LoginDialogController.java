/*
 * Holds the views of the web dialog that FacebookActivityViewController builds and shares them
 * through one instance. It acts as the WebView's page callback, toggling a loading overlay and
 * mirroring the loaded url into the address field, loads urls with the SDK's request headers, and
 * tears the dialog down on exit.
 */
package com.lanvevex.facebookActivity;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.webbridge.WebPageCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public final class LoginDialogController
        implements WebPageCallback
{

    RelativeLayout.LayoutParams layoutParams;
    View container;
    AlertDialog dialog;
    WebView webView;
    EditText urlInput;
    View loadingView;
     /**
      * Time of the last key seen by the loading overlay; with backIntervalMs it forms the
      * double-press window used in show().
      */
     long lastBackTime = 0L;
     final long backIntervalMs = 1000L;

    private LoginDialogController() {}

    static final class LoginDialogHolder {
         static LoginDialogController instance = new LoginDialogController();
     }

    public static LoginDialogController getInstance() {
        return LoginDialogHolder.instance;
    }



    @Override
    public void onPageStarted() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        loadingView.setVisibility(View.GONE);
        urlInput.setText(url);
    }


    @Override
    public void onExit() {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.removeAllViews();
                    webView.destroy();
                    dialog.dismiss();
                    dialog = null;
                    webView = null;
                    container = null;
                }
            });
        }
    }


    /**
     * Copies the SDK's request header list into a name-to-value map when the load runs, so a
     * repeated header name keeps its last value; with no WebView the url is only logged and
     * dropped.
     */
    public void loadUrl(final String url) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                   Map<String, String> headers = new HashMap<String, String>();
                    for (Header header : (List<Header>) RequestHeaders.INSTANCE.getHeaders()) {
                        headers.put(header.getName(), header.getValue());
                    }
                    webView.loadUrl(url, headers);
                }
            });
        } else {
           LogUtil.e("FacebookActivityViewController-LoadUrl-webvie-null");
        }
    }

    public View getContainer() {
        return this.container;
    }
}

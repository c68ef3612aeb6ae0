/*
 * Opens the terms page in the SDK web view, picking the Chinese page when the default locale's
 * language is zh and the English page for every other language.
 */
package com.lanvevex.paysdk.command;

import com.lanvevex.paysdk.GamiWebviewActivity;

import java.util.Locale;

public class ShowAgreementCmd extends ICommand{

    @Override
    public Object returnValue(String key, Object... args) {
        return null;
    }

    @Override
    public void invoke(InvokeParam param) {
        // Only the language code is compared, so zh_CN and zh_TW both get the Chinese page.
        String language = Locale.getDefault().getLanguage();
        String agreement;
        if ("zh".equals(language)) {//本地化语言为中文,非中文统一用英文版
            agreement = "https://policy.vendor.example/term_cn.html";
        } else {
            agreement = "https://policy.vendor.example/term_en.html";

        }
        GamiWebviewActivity.startWithParams(param.getContext(), agreement,null,null);

    }

}

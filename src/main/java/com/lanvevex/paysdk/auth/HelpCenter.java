/*
 * Builds the help-center question URL, adding "?lang=en" only when the device default language is
 * "en"; for example, an en-US device gets the suffix and an fr-FR device gets the bare URL.
 */
package com.lanvevex.paysdk.auth;

import java.util.Locale;

public final class HelpCenter {

    public static final String getQuestionUrl() {
        StringBuilder url = new StringBuilder("https://smartchat.playhub.example/question");
        if(Locale.getDefault().getLanguage().equals("en")){
            url.append("?lang=").append("en");
        }
        return url.toString();
    }
}

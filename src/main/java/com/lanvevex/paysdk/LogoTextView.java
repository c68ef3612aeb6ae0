/*
 * Substitutes the dynamic logo name into any text set on this view, treating the text as a
 * String.format pattern.
 */
package com.lanvevex.paysdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config.GamiConfig;

/**
 * 动态化显示内容
 */
public class LogoTextView extends TextView {

    Context mContext;

    public LogoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LogoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        String originTxt = String.valueOf(text);
        String txt;
        // getContext() is used rather than mContext because the TextView constructor can call
        // setText before mContext is assigned.
        if (StringUtil.isBlank(originTxt) || getContext() == null) {
            txt = originTxt;
        } else {
            String name = GamiConfig.getDynamic_logo_name(getContext());
            // For example, "Welcome to %s" with name N becomes "Welcome to N"; a literal percent
            // sign must be written as %%.
            txt = String.format(originTxt, name);
        }

        super.setText(txt, type);
    }

}

/*
 * Image view that shows a bundled logo drawable and then asks DynamicLogoManager for the remote
 * logo named by its logo_type attribute, or by the default file name when that attribute is blank
 * or absent.
 */
package com.lanvevex.paysdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;

/**
 * 动态化View
 */
public class LogoView extends ImageView {

    public LogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * helper for constructor
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        // The bundled drawable is set first so the view has an image while the download is held or
        // skipped.
        Drawable drawable = ViewHelper.getDrawableRes(context, ResourceUtil.getResId(context, "drawable", "gami_flate_logo_two"));
        this.setImageDrawable(drawable);

        if (attrs != null) {
            TypedArray typedArray =
                    context.obtainStyledAttributes(attrs, ResourceUtil.getResIntArray(context, "styleable", "LogoView"));
            String lname = typedArray.getString(ResourceUtil.getResId(context, "styleable", "LogoView_logo_type"));
            LogUtil.d("LogoView logonameAttr" + lname);
            // 设置所需要获取的Logo类型名称
            if (!StringUtil.isBlank(lname)) {
                logoName = lname;
            }
        }

        // 显示Logo
        DynamicLogoManager.displayLogo(this, context);
    }

    /**
     * Appended to the dynamic logo URL prefix by DynamicLogoManager; it is assigned before
     * applyAttributes runs because field initialisers execute right after the superclass
     * constructor.
     */
    public String logoName = "GamiKKFUNLogo.png";
}

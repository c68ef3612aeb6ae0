/*
 * Wraps the title bar inside a given root view, finding the title text, close button and divider
 * by resource name. It shows the close button and divider and forwards close clicks to a listener
 * with a caller-supplied tag. One static instance is reused while callers pass the same title name
 * and the same root view object, and rebuilt otherwise. The setters return the instance so calls
 * can be chained.
 */
package com.lanvevex.paysdk;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevex.common.device.ResourceUtil;

/**
 * TitleBarView
 * add title text
 * add close button
 */
public final class TitleBarView implements View.OnClickListener {

    Context context;

    TextView titleText;

    ImageView closeButton;

    ImageView dividerView;

    Object tag;

    OnCloseListener closeListener = null;

    private static String cacheTitle = null;

    private TitleBarView(Context context, View rootView, String titleName) {
        this.context = context;
        // find title layout
        View virtualLayout = rootView.findViewById(ResourceUtil.getResId(context, "id", titleName));
        this.titleText = (TextView) virtualLayout.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_title_text"));
        this.closeButton = (ImageView) virtualLayout.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_title_close"));
        this.dividerView = (ImageView) virtualLayout.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_divider_in_title"));
        // visible
        this.closeButton.setVisibility(View.VISIBLE);
        this.dividerView.setVisibility(View.VISIBLE);

        // listen to close click
        this.closeButton.setOnClickListener(this);

    }

    private static TitleBarView tv = null;

    private static View cacheRoot = null;

    public static TitleBarView getInstance(Context context, View rootView, String titleName) {
        // Reuse needs an equal title name and the identical root object; a new root with the same
        // name rebuilds with no close listener, while a reused instance keeps its previous
        // listener and tag.
        if (tv == null || cacheTitle == null || !titleName.equals(cacheTitle) || cacheRoot != rootView) {
            tv = null;
            tv = new TitleBarView(context, rootView, titleName);
            cacheTitle = titleName;
            cacheRoot = rootView;
        }
        return tv;
    }

    /**
     * set close listener
     *
     * @param listener listener
     */
    public TitleBarView setCloseListener(OnCloseListener listener, Object tag) {
        this.closeListener = listener;
        this.tag = tag;
        return this;
    }

    /**
     * set title
     *
     * @param title title text
     */
    public TitleBarView setTitle(String title) {
        String strTitle = ResourceUtil.getString2(context, title, "");
        this.titleText.setText(strTitle);
        return this;
    }

    /**
     * set close button visible
     *
     * @param visible visible
     */
    public TitleBarView setCloseVisible(boolean visible) {
        if (visible) {
            this.closeButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's layout space.
            this.closeButton.setVisibility(View.INVISIBLE);
        }
        return this;
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the close button are handled; with no listener set, the click does
        // nothing.
        if (view.equals(this.closeButton)) {
            // click on close button
            // call listener
            if (closeListener != null) {
                closeListener.onClose(tag);
            }
        }
    }

    /**
     * OnCloseListener
     */
    public interface OnCloseListener {
        void onClose(Object tag);
    }

}

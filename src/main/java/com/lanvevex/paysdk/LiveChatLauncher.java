package com.lanvevex.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.auth.HelpCenter;
import com.lanvevex.paysdk.buoy.BuoyView2;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.buoy.optimation.items.ItemLiveChat;
import com.lanvevex.paysdk.livechat.LiveChatManager;
import com.lanvevex.webbridge.WebPageCallback;

/**
 * Shows the live chat page in a full-screen dialog. The dialog is held in a static field, so one
 * dialog is reused across show calls.
 */
public final class LiveChatLauncher implements WebPageCallback, LiveChatManager.OnCloseListener {
    private static LiveChatLauncher instance = null;
    View rootView;
    RelativeLayout baseLayout;
    RelativeLayout contentLayout;
    ViewGroup loadingLayout;
    /**
     * This is created on the first show call and again when show is called with a different
     * context. Other calls reuse it and replace its content view with the new launcher's root view.
     */
    private static PlayDialog dialog = null;
    Context context;

    public static final class PlayDialog extends AlertDialog {

        /**
         * Create a Dialog window that uses the default dialog frame style.
         *
         * @param context The Context the Dialog is to run it. In particular, it uses the window manager and theme in this context to present its UI.
         *                May be an Activity context or a special non-Activity context.
         */
        public PlayDialog(Context context, LiveChatLauncher play) {
            super(context);
            // This sets the static launcher only when the dialog is constructed, so it keeps the
            // launcher from the show call that built it.
            instance = play;
        }

        @Override
        public void onDetachedFromWindow() {
            if (instance == null) return;
        }


    }

    public static void show(final Context context) {
        try {
            final LiveChatLauncher launcher = new LiveChatLauncher();
            launcher.context = context;
            launcher.rootView = ViewHelper.inflateView(launcher.context, ResourceUtil.getResId(launcher.context, "layout", "gamiplay_base"), null);
            launcher.baseLayout = (RelativeLayout) launcher.rootView.findViewById(ResourceUtil.getResId(launcher.context, "id", "gamiplay_base"));
            launcher.contentLayout = (RelativeLayout) launcher.rootView.findViewById(ResourceUtil.getResId(launcher.context, "id", "gamiplay_base_content"));
            launcher.loadingLayout = (ViewGroup) launcher.rootView.findViewById(ResourceUtil.getResId(launcher.context, "id", "gamiplay_loading_progress_ly"));
            launcher.loadingLayout.setVisibility(View.GONE);
            // Tapping the dimmed area outside the content destroys the chat manager before closing
            // the dialog.
            launcher.baseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveChatManager.requireInstance().destroy();
                    launcher.close();
                }
            });
            // An empty listener still consumes the click. Removing it would let taps on the
            // content fall through to the base layout and close the chat.
            launcher.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // consume clicks on the content so they don't reach the base layout
                }
            });
            // The launcher is passed as the callback, so the manager's onClose reaches close().
            final View contentView = LiveChatManager.requireInstance().getView(launcher.context, launcher);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            launcher.contentLayout.addView(contentView, params);
            // The page starts loading before the dialog is shown.
            LiveChatManager.requireInstance().loadUrl(HelpCenter.getQuestionUrl());
            //需要竖屏
            if (context instanceof Activity) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LogUtil.d("setRequestedOrientation SCREEN_ORIENTATION_PORTRAIT");
            }
            // The dialog is rebuilt when show is called with a different context than the one it
            // was built with.
            if (dialog == null || instance == null || instance.context != context) {
                dialog = new PlayDialog(context, launcher);
            }

            // The dialog is not cancelable, so it is dismissed only through close(). The back key
            // reaches the chat through the key listener below.
            dialog.setCancelable(false);

            dialog.show();
            BuoyViewManager.getInstance().showIfNeeded((Activity) context);
            if (BuoyView2.enabled) {
                BuoyView2.attachToActivity((Activity) context);
            }
            // Resets the unread count to 0 on the main thread.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ItemLiveChat.setLiveChatReadPointNum(context, 0);
                }
            });
            final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Window attributes are changed after show(). The background is dimmed to 0.4.
            final WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
            windowParams.dimAmount = 0.4f;
            dialog.getWindow().setAttributes(windowParams);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The dialog goes full screen only when the buoy is not forced to show.
            if (!BuoyViewManager.isForceShow()) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            dialog.getWindow().setContentView(launcher.rootView, params2);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Clearing these flags lets input fields in the page take focus and raise the soft
            // keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // Every key event is consumed, so the dialog's default key handling never runs.
            // handleBackKey receives only the down event of each key.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        handleBackKey(keyCode);
                    }
                    return true;//不把事件传到最底层
                }
            });
        } catch (Exception e) {
            // Any failure during setup is only logged, so the dialog may never be shown.
            LogUtil.e(e);
        }
    }

    /**
     * Only the back key acts. It is passed to the chat, which goes back a page or closes. The
     * method always returns true.
     */
    public static boolean handleBackKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LiveChatManager.requireInstance().goBackOrClose();
        }
        return true;
    }

    /**
     * Always switches to landscape, whatever the orientation was before show. It dismisses the
     * shared static dialog.
     */
    public void close() {
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            LogUtil.d("setRequestedOrientation SCREEN_ORIENTATION_LANDSCAPE");
        }
        dialog.dismiss();
    }

    @Override
    public void onPageStarted() {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onExit() {

    }

    /**
     * Called by the chat manager when the chat asks to close.
     */
    @Override
    public void onClose() {
        close();
    }
}

package com.lanvevex.facebookActivity.web.command;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.FacebookException;
import com.facebook.share.internal.LikeActionController;
import com.facebook.share.widget.LikeView;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.facebookActivity.LoginDialogController;
import com.lanvevex.facebookActivity.web.WebInternalCommand;
import com.lanvevex.facebookActivity.web.command2.CommandContext;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeCommand extends WebInternalCommand {
    final String OBJECT_ID_KEY = "object_id";
    static LikeView mLikeView1 = null;

    @Override
    public void doInternal(final CommandContext ctx) {
        final String finalUrl = ctx.getArgs() == null || ctx.getArgs().length <= 0 ? "https://www.facebook.com/FacebookDevelopers" : (String) ctx.getPayload();
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Context context = ctx.getContext();
                if (mLikeView1 != null) {
                    RelativeLayout root = (RelativeLayout) LoginDialogController.getInstance().getContainer();
                    root.removeView(mLikeView1);
                }
                mLikeView1 = new LikeView(context);

                mLikeView1.setObjectIdAndType(null, LikeView.ObjectType.UNKNOWN);
                mLikeView1.setObjectIdAndType(finalUrl, LikeView.ObjectType.PAGE);
                mLikeView1.setOnErrorListener(new LikeView.OnErrorListener() {
                    @Override
                    public void onError(FacebookException error) {
                        ToastUtil.showBottomShortToast("like error", context);
                        ctx.error(error.getMessage());
                    }

                });

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                RelativeLayout root = (RelativeLayout) LoginDialogController.getInstance().getContainer();

                root.addView(mLikeView1, params);

                // Wait until the like view has resolved its object before toggling the like
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        boolean linkOID = false;
                        while (!linkOID) {
                            if (!TextUtils.isEmpty(mLikeView1.objectId)) {
                                if (mLikeView1.likeActionController != null) {
                                    linkOID = true;
                                    mLikeView1.toggleLike();
                                    mLikeView1.setOnLikeListener(new LikeActionController.OnLikeListener() {
                                        @Override
                                        public void onLike(boolean b, String s) {
                                            try {
                                                if (b) {
                                                    JSONObject jsonObject = new JSONObject().put(OBJECT_ID_KEY, s);
                                                    ctx.success(jsonObject);
                                                } else {
                                                    ctx.cancel();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ctx.error(e.getMessage());
                                            }

                                            mLikeView1.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RelativeLayout root = (RelativeLayout) LoginDialogController.getInstance().getContainer();
                                                    root.removeView(mLikeView1);
                                                }
                                            });

                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        });
    }
}

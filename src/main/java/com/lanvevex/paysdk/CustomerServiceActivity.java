package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.paysdk.auth.HelpCenter;
import com.lanvevex.paysdk.config.GamiConfig;

/**
 * Customer-service start: problem type 1 opens the help-centre question page, 2 the live chat,
 * 3 the Facebook like/fans page (the given URL, else the configured one), and a Facebook share
 * opens the share dialog for a link. It hands on and finishes.
 */
public class CustomerServiceActivity extends Activity {

	private static final int TYPE_FB_SHARE = 4;

	public static void startWithProblem(Context context, int problemType, String problem, String url) {
		Intent intent = new Intent(context, CustomerServiceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("problem_type", problemType);
		intent.putExtra("problem", problem);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	public static void startFbShare(Context context, String link, String picUrl, String name, String description) {
		Intent intent = new Intent(context, CustomerServiceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("problem_type", TYPE_FB_SHARE);
		intent.putExtra("url", link);
		intent.putExtra("pic_url", picUrl);
		intent.putExtra("name", name);
		intent.putExtra("description", description);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		switch (intent.getIntExtra("problem_type", 1)) {
		case 2:
			GamiWebviewActivity.beginLiveChat(this);
			break;
		case 3:
			// The like page's URL is remembered as liked: show_facebook_like_view then answers 14.
			PrefsUtil.setBooleanDefault(this, url, true);
			startActivity(GamiWebviewActivity.buildIntent(this, TextUtils.isEmpty(url) ? GamiConfig.getFacebookLikeUrl(this) : url));
			break;
		case TYPE_FB_SHARE:
			// The share's time starts the cool-down that show_facebook_share_view reads.
			PrefsUtil.setLongDefault(this, "LastTimeFBShare", System.currentTimeMillis());
			ShareDialog.show(this, new ShareLinkContent.Builder().setContentTitle(intent.getStringExtra("name"))
					.setContentDescription(intent.getStringExtra("description")).setContentUrl(Uri.parse(url))
					.setImageUrl(Uri.parse(intent.getStringExtra("pic_url"))).build());
			break;
		default:
			startActivity(GamiWebviewActivity.buildIntent(this, HelpCenter.getQuestionUrl()));
			break;
		}
		finish();
	}
}

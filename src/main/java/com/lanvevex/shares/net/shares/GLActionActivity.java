package com.lanvevex.shares.net.shares;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.lanvevex.common.device.IntentUtil;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.shares.net.shares.models.ShareItem;
import com.lanvevex.shares.net.shares.service.ES_Service;

import java.net.URLEncoder;

import org.json.JSONObject;

public class GLActionActivity extends Activity {
	private static final int AT_HEAD_WEB_PAGE = 2;
	private static final int AT_TAIL_SNAP_IMAGE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			if (intent.hasExtra("0x12345")) {
				int _type = intent.getIntExtra("0x12345", -1);
				String jsonid_json = null;
				String jsonid_pushurl = null;

				switch (_type) {
				case AT_TAIL_SNAP_IMAGE:
					String _json = intent.getStringExtra("0x78945");
					JSONObject _shareObject = new JSONObject(_json);
					ShareItem _shareItem = new ShareItem();
					if (_shareItem.parseJson(_shareObject)) {
						ES_Service.reportEvent(getApplicationContext(), _shareItem,
								9);
						startActivity(Intent.parseUri(_shareItem.getUri(), 0));
					}
					// falls through to the web page handling
				case AT_HEAD_WEB_PAGE:
					String json = intent.getStringExtra("0x78945");
					JSONObject shareObject = new JSONObject(json);
					ShareItem shareItem = new ShareItem();
					if (shareItem.parseJson(shareObject)) {
						int flag = shareItem.getFlag();
						if ((flag & 2) > 0) { // 网页
							String weburl = intent
									.getStringExtra("0x78142");
							Intent nintent = GLWebviewActivity.newIntent(this,
									weburl);
							nintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(nintent);
						} else if ((flag & 1) > 0) {
							String pushurl = intent
									.getStringExtra("0x78142");
							String eurl_pushurl = URLEncoder.encode(pushurl,
									"UTF-8");

							String downurl = shareItem.getUrl();
							String eurl_downurl = URLEncoder.encode(downurl, "UTF-8");

							PackageInfo localPackInfo = PackageUtil
									.getArchiveInfo(this, pushurl);

							String packname = shareItem.getPackageName();
							if (localPackInfo != null
									&& localPackInfo.packageName
											.equalsIgnoreCase(packname)) {
								PackageUtil.installApk(this, pushurl);
							} else {
								String url = String.format("http://api.sharehub.example/sharesdk/webview/pushguide.do?pkg=%s&filepath=%s&downurl=%s&from=%s&pid=%s",
										packname, eurl_pushurl, eurl_downurl,
										"notify", shareItem.getId());
								Intent nintent = GLWebviewActivity.newIntent(this, url);
								nintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								startActivity(nintent);
							}
						}
						ES_Service.reportEvent(getApplicationContext(), shareItem,
								8);
						startActivity(Intent.parseUri(shareItem.getUri(), 0));
					}
					break;
				case 1:
					jsonid_json = intent.getStringExtra("0x78945");
					jsonid_pushurl = intent
							.getStringExtra("0x78142");
					JSONObject _shareObject_A = new JSONObject(jsonid_json);
					ShareItem item = new ShareItem();
					if (item.parseJson(_shareObject_A)) {
						ES_Service.reportEvent(getApplicationContext(), item, 9);

						String packagenam = item.getPackageName();
						if (PackageUtil.isPackageInstalled(this, packagenam)) {
							IntentUtil.launchApp(this, packagenam);
							finish();
							return;
						}
						int flag = item.getFlag();
						String downurl = item.getUrl();
						String eurl_downurl = URLEncoder.encode(downurl, "UTF-8");
						String encodeurl = URLEncoder.encode(jsonid_pushurl,
								"UTF-8");
						if ((flag & 8) > 0) {
							String url = String.format(
									"http://api.sharehub.example/sharesdk/webview/pushguide.do?pkg=%s&filepath=%s&downurl=%s&from=%s&pid=%s",
									packagenam, encodeurl, eurl_downurl,
									"shortcut", item.getId());
							Intent nintent = GLWebviewActivity.newIntent(this,
									url);
							nintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(nintent);
						} else if ((flag & 4) > 0) {
							PackageInfo localPackInfo = PackageUtil
									.getArchiveInfo(this, jsonid_pushurl);
							if (localPackInfo != null
									&& localPackInfo.packageName
											.equalsIgnoreCase(packagenam)) {
								PackageUtil.installApk(this, jsonid_pushurl);
							} else {
								String url = String.format(
										"http://api.sharehub.example/sharesdk/webview/pushguide.do?pkg=%s&filepath=%s&downurl=%s&from=%s&pid=%s",
										packagenam, encodeurl, eurl_downurl,
										"shortcut", item.getId());
								Intent nintent = GLWebviewActivity.newIntent(
										this, url);
								nintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								startActivity(nintent);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}

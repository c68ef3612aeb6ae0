package com.lanvevex.shares.net.shares;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.air.dynamic.DynamicManager;
import com.air.jsbridge.WebPageView;
import com.lanvevex.common.device.IntentUtil;
import com.lanvevex.common.device.DisplayUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.webviews.GamiWebviewPage;
import com.lanvevex.paysdk.webviews.host.WebPageHost;
import com.lanvevex.paysdk.webviews.js.Base_Webview_Js_Interface;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.lanvevex.shares.net.shares.bitmaps.AssetBitmapLoader;

public class GLWebviewActivity extends Activity implements OnClickListener,
		WebPageHost {
	static WebView webView; //resource webview
	DrawerLayout drawerLayout; //resource drawerlayout
	LinearLayout drawerLeft; //resource  drawerleft
	ProgressDialog loadingDialog; //loading progressdialog
	Button drawerButton1, drawerButton2, drawerButton3, drawerButton4; //resource button
	private LinearLayout noNetworkLayout; //网络
	public static Handler handler = new Handler() { //resource handler
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.e("djtest", "get");
				if (webView != null)
					webView.loadUrl("https://www.facebook.com/groups/SampleArcadeFans/");
				break;
			}
		}
	};

	GamiWebviewPage webController;

	private String extraBljc, extraBljf;
	ImageView closeButton;// 关闭按钮
	boolean cancelable = true;
	String url = null;
	private CharSequence title;
	private boolean showTitle = false;

	public static Intent newIntent(Context context, String url) {
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(),
					GLWebviewActivity.class.getName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("glc_kbu", url);
			return intent;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
			return new Intent();
		}

	}

	private String getAppLabel() {
		ApplicationInfo applicationInfo = null;
		PackageManager pm = null;
		try {
			pm = getApplicationContext().getPackageManager();
			applicationInfo = pm.getApplicationInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) pm.getApplicationLabel(applicationInfo);
	}

	public static void startWithType(Context context, int type) {
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(),
					GLWebviewActivity.class.getName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("key_activity_type", type);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}
	}

	private GamiWebviewPage getWebController() {
		GamiWebviewPage webController = null;
		try {
			webController = this.webController;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return webController;
	}

	@Override
	public boolean cancleAble() {
		return cancelable;
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public WebPageView getWebPage() {
		return getWebController();
	}

	@Override
	public void loadUrl(String url) {

	}

	@Override
	public void onClick(View v) {
		if (v.equals(closeButton)) {
			close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		if (getIntent().hasExtra("key_activity_type")) {
			int type = getIntent().getIntExtra("key_activity_type", 0);
			// 加载资源文件布局并初始化控件
			View fbLayout;
			fbLayout = (ViewHelper.inflateView(this, ResourceUtil.getResId(this,
					"layout", "gami_activity_splash_2"), null));
			setContentView(fbLayout);
			noNetworkLayout = (LinearLayout) findViewById(getResIdId(
					"gami_ll_resource_no_network"));
			drawerLayout = (DrawerLayout) findViewById(getResIdId(
					"gami_resource_drawer_layout"));
			webView = (WebView) findViewById(getResIdId(
					"WebView_Gami_FbFans"));
			// 设置缩放
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			// 设置滚动条
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings()
					.setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			// 打开就是缩放之后的大小
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			// 如果没有这一行WebViewClient打开的链接不能正常跳转，应为这就是那个WebView本身了
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					String summary = "Oh no! "
							+ description;
					Toast.makeText(GLWebviewActivity.this, summary, 0).show();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}

				@Override
				public void onPageStarted(WebView view, String url,
				                          Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					if (loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog.show();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// 加载结束调用此方法
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			});
			drawerLeft = (LinearLayout) findViewById(getResIdId("gami_ll_drawer_left"));
			Button titleBT = (Button) findViewById(getResIdId("gami_btn_resourec_title"));
			String appName = getAppLabel();
			if (!TextUtils.isEmpty(appName))
				titleBT.setText(appName);
			drawerButton1 = (Button) findViewById(getResIdId("gami_bt_drawer_1"));
			drawerButton2 = (Button) findViewById(getResIdId("gami_bt_drawer_2"));
			drawerButton3 = (Button) findViewById(getResIdId("gami_bt_drawer_3"));
			drawerButton4 = (Button) findViewById(getResIdId("gami_bt_drawer_4"));
			if (type == 0) { // no network page
				Button restartBT = (Button) findViewById(getResIdId("gami_bt_resource_restart"));
				restartBT.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = IntentUtil
								.getLaunchIntent(GLWebviewActivity.this, getPackageName());
						startActivity(intent);
						Process.killProcess(Process.myPid());
					}
				});
				noNetworkLayout.setVisibility(View.VISIBLE);
			} else if (type == 1) { // facebook pages
				titleBT.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						drawerLayout.openDrawer(Gravity.LEFT);
					}
				});

				loadingDialog = ProgressDialog.show(this, null,
						ResourceUtil.getString2(this, "gamiplay_init_window_loding_wait", "Loading..."), true, false);
				webView.loadUrl("https://www.facebook.com/groups/SampleArcadeFans/");
				drawerButton1.setBackgroundColor(Color.parseColor("#3F51B5")); //default is  facebook group
			}
			OnClickListener buttonListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					int backgroundColor = Color.parseColor("#303F9F");
					drawerButton1.setBackgroundColor(backgroundColor);
					drawerButton2.setBackgroundColor(backgroundColor);
					drawerButton3.setBackgroundColor(backgroundColor);
					drawerButton4.setBackgroundColor(backgroundColor);
					v.setBackgroundColor(Color.parseColor("#3F51B5"));
					int id = v.getId();
					if (id == drawerButton1.getId()) {
						webView.loadUrl("https://www.facebook.com/groups/SampleArcadeFans/");
					} else if (id == drawerButton2.getId()) {
						webView.loadUrl("https://www.facebook.com/SampleArcadeFans/");
					} else if (id == drawerButton3.getId()) {
						webView.loadUrl("https://www.facebook.com/SampleArcadeFans/photos_stream");
					} else if (id == drawerButton4.getId()) {
						webView.loadUrl("https://www.facebook.com/groups/SampleArcadeFans/members/");
					}
					drawerLayout.closeDrawer(drawerLeft);
				}
			};
			drawerButton1.setOnClickListener(buttonListener);
			drawerButton2.setOnClickListener(buttonListener);
			drawerButton3.setOnClickListener(buttonListener);
			drawerButton4.setOnClickListener(buttonListener);
		} else {
			try {
				Intent intent = getIntent();
				if (intent == null) {
					finish();
					return;
				}
				if ((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				url = intent.getStringExtra("glc_kbu");
				if (url == null) {
					finish();
					return;
				}
				title = intent.getStringExtra("glc_t");
				if (title == null) {
					title = "浏览页";
				}

				int temp = intent.getIntExtra("glc_kf", 5);
				showTitle = (temp & 4) != 0;
				try {
					extraBljc = intent.getStringExtra("glc_bljc");
					extraBljf = intent.getStringExtra("glc_bljf");
				} catch (Throwable e) {
					e.printStackTrace();
				}
				Js_Interface ja = (Js_Interface) DynamicManager.getInstance().getJSInterface(this, this,
						Base_Webview_Js_Interface.class.getName(), this, this);
				webController = new GamiWebviewPage(this, ja, temp, this,
						extraBljc, extraBljf);
			} catch (Throwable e) {
				e.printStackTrace();
				finish();
				return;
			}

			float winDensity = DisplayUtil.getDensity(this);
			RelativeLayout.LayoutParams layoutParams;
			LinearLayout rootLayout = new LinearLayout(this);
			LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setLayoutParams(rootParams);

			// add title
			RelativeLayout containter = new RelativeLayout(this);
			layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			containter.setPadding((int) (0.0F * winDensity),
					(int) (0.0F * winDensity),
					(int) (0.0F * winDensity),
					(int) (0.0F * winDensity));
			rootLayout.addView(containter, layoutParams);

			// add web page
			layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			webController.getMainLayout().setMinimumHeight(200);
			webController.getMainLayout().setBackgroundColor(Color.WHITE);
			containter.addView(webController.getMainLayout(), layoutParams);

			// add close btn
			closeButton = new ImageView(this);
			closeButton.setImageBitmap(AssetBitmapLoader.loadAssetBitmap(this,
					"sdk_btn_close_normal.png"));
			layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			int closeMargin = (int) (5 * winDensity);
			layoutParams.setMargins(closeMargin, closeMargin, closeMargin,
					closeMargin);
			containter.addView(closeButton, layoutParams);
			closeButton.setOnClickListener(this);

			// action
			setContentView(rootLayout);
			webController.loadUrl(url);
			setCancelable(false);
		}
	}

	private int getResIdId(String name) {
		return ResourceUtil.getResId(this, "id", name);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webController != null && webController.goBack())
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = getIntent();
		if (intent != null) {
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0) {
				finish();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null && webView == findViewById(getResIdId("WebView_Gami_FbFans"))) {
			webView = null;
		}
	}

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		try {
			if (this.cancelable) {
				closeButton.setVisibility(View.VISIBLE);
			} else {
				closeButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setWebTitle(String page_title) {
		if (showTitle) {
			setTitle(page_title);
		}
	}
}

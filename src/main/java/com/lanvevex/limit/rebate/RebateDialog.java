/*
 * Shows a rebate activity page in a full-screen, undimmed, non-cancelable dialog, and asks a
 * server whether the current account qualifies for a rebate. checkRebate sends the game, account
 * and role details; when the reply reports a hit, it stores the returned activity URL and passes
 * it to openUrl. openUrl needs a resumed Activity in context. When there is none, a one-shot
 * lifecycle listener waits for the next resume and retries. onResume2 and onPause2 keep context
 * and the web view's timers in step with the host Activity. close tears down the page and dialog,
 * so a later openUrl builds them again.
 */
package com.lanvevex.limit.rebate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.air.jsbridge.WebPageView;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.buoy.optimation.items.ItemRebate;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.download.LifecycleDispatcher;
import com.lanvevex.paysdk.download.LifecycleListener;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;
import com.lanvevex.paysdk.webviews.ConfigurableWebView;
import com.lanvevex.paysdk.webviews.GamiWebviewPage;
import com.lanvevex.paysdk.webviews.ReadyListener;
import com.lanvevex.paysdk.webviews.host.WebPageHost;
import com.lanvevex.paysdk.webviews.listener.ChromeEventListener;
import com.lanvevex.paysdk.webviews.listener.PageEventListener;
import com.lanvevex.paysdk.webviews.js.Js_Interface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Reached through getInstance. It acts as the lifecycle listener and as the page host handed to
 * the web page and its script interface.
 */
public final class RebateDialog implements LifecycleListener, WebPageHost {
    AlertDialog alertDialog = null;
    GamiWebviewPage webPage;
    Context context = null;
    
    /**
     * When a page finishes loading and the current URL contains this fragment, the close button
     * becomes visible.
     */
    final String paypalMarker = "paypal.com/webapps/hermes/";
    /**
     * Holds the first URL started while this is blank. close does not clear it, so it keeps that
     * URL across reopenings. The close button reloads it, and page backgrounds are chosen by
     * comparing against it.
     */
    String rebateUrl = "";
	/**
	 * URL of the page most recently started; onPageStarted updates it.
	 */
	String currentUrl = "";
	
    public RebateDialog() {   	
    }
    
    /**
     * The holder class creates the instance when it is first loaded, which happens on the first
     * call here.
     */
    public final static RebateDialog getInstance() {
    	return RebateDialogInstanceHolder.instance;
    }
    
    static final class RebateDialogInstanceHolder {
    	static RebateDialog instance = new RebateDialog();
    }	   
    
    /**
     * Registers this dialog and RebateManager with the lifecycle dispatcher. This must happen
     * before onResume2 can supply the context that openUrl needs.
     */
    final public void registerLifecycle() {
    	LifecycleDispatcher.register(this);    	
    	
        RebateManager.getInstance().registerLifecycle();
    }
    
    @Override
    public void onResume2(Context context) {
    	// Stores the resumed context. openUrl casts it to Activity, so it has to be an Activity.
    	this.context = context;
        // Undoes onPause2. WebView.onResume exists only from Honeycomb on, but the timers are
        // resumed on every version.
        if (webPage != null) {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		webPage.getBridgeWebView().onResume();
        	}
        	webPage.getBridgeWebView().resumeTimers();
        }
    }
    
    final int flags = 0;
	/**
	 * Activity URL from the last hit in checkRebate; reopenPending opens it again.
	 */
	private String activityUrl = null;
	/**
	 * True while a dialog exists. It stops a second call from building another dialog and page
	 * over the first, and only close resets it.
	 */
	boolean opened = false;
	/**
	 * One-shot listener that is set only while openUrl waits for a resume because it had no
	 * context.
	 */
	LifecycleListener listener = null;
    
	/**
	 * Only the part inside the opened check builds the dialog. Everything after it runs on every
	 * call: it loads the URL, adds a close button and sets the page listeners.
	 */
	public void openUrl(final String url) {
		if (context != null) {			
			final Activity hostActivity = (Activity) context;
			// Runs all view work on the main thread, because checkRebate calls this on whatever
			// thread carried out its request.
			ThreadUtil.runOnMainThread(new Runnable() {
				public void run() {		
				    if (! opened) {	
				        opened = true;
				
				        // Results are unused.
				        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, hostActivity.getResources().getDisplayMetrics());
				        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, hostActivity.getResources().getDisplayMetrics());
				        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, hostActivity.getResources().getDisplayMetrics());
				        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, hostActivity.getResources().getDisplayMetrics());
				       
				        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
				    	// Non-cancelable, so neither back nor an outside tap dismisses it; the key
				    	// listener below handles back instead.
				    	builder.setCancelable(false);        	
				    	alertDialog = builder.create();	    		    	
				    	// The content view is set after show, so the web page layout replaces the
				    	// layout the dialog installs while it is shown.
				    	alertDialog.show();
				        
				        // Gets the page's script interface from DynamicManager by class name, with
				        // this dialog as host.
				        Js_Interface abi = (Js_Interface)DynamicManager.getInstance().getJSInterface(hostActivity, RebateDialog.this, RebateJSInterface.class.getName(), hostActivity, RebateDialog.this);		
				        
					    webPage = new GamiWebviewPage(hostActivity, abi, 5, RebateDialog.this, null, null, 3993, false);        
				        // A transparent web view and layout let the game show through wherever the
				        // page itself is transparent.
				        webPage.getBridgeWebView().setBackgroundColor(0);        
				        webPage.getMainLayout().setBackgroundColor(0);
				    	// A value of -1 means MATCH_PARENT for both width and height.
				    	RelativeLayout.LayoutParams containerParam=new RelativeLayout.LayoutParams(-1, -1);    		    
				    	    	
				    	WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
				    	// A dim amount of zero keeps FLAG_DIM_BEHIND set but causes no visible
				    	// darkening.
				    	attributes.dimAmount = 0.f;
				    	alertDialog.getWindow().setAttributes(attributes);
				    	alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				    	alertDialog.getWindow().setContentView(webPage.getMainLayout(), containerParam);	                        	
				    	alertDialog.getWindow().setLayout(-1, -1);
				    	// Clearing these flags lets the dialog window take focus and raise the
				    	// soft keyboard for fields on the page.
				    	alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);					    	
						alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
											

						// On key up, back walks the page history and closes the dialog only at its
						// start. Returning true consumes every key event, including key down.
						alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								
				                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
				                	if (! webPage.goBack()) {
				                		close();
				                	}
				                }
				                return true;
							}
						});
				    	
				    	// Registers a ready callback with the SDK callback manager; when it fires,
				    	// it closes this dialog.
				    	SdkCallbackManager.setWebView(new ReadyListener(){

							@Override
							public void onReady() {
								close();
							}
				    		
				    	});
				    }
				    RebateDialog.this.opened = true;
				    
				    // Because this runs on every call, an openUrl made while the dialog is open
				    // loads its URL into the existing page.
				    webPage.loadUrl(url);
				        
				        webPage.getBridgeWebView().setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
				
				        // Remote debugging of web contents is turned on only for debuggable builds
				        // on KitKat and newer.
				        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				        	if ((hostActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				        		ConfigurableWebView.setWebContentsDebuggingEnabled(true);
				        	}
				        }
				        webPage.hideTopProgress();
				        webPage.hideSpinner();
				        RelativeLayout layout =  webPage.getWebContainer(); 
				        // Close button pinned to the top right of the web container. It starts
				        // hidden, and onProgressChanged decides when to show it.
				        final ImageView closeButton = new ImageView(hostActivity);
				        closeButton.setImageDrawable(ViewHelper.getDrawableRes(hostActivity, ResourceUtil.getResId(hostActivity, "drawable", "gamiplay_rebate_close")));
				        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				        
				        layout.addView(closeButton, layoutParams);
				        closeButton.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {
				            	// If a rebate URL is known, the button returns to that page
				            	// instead of closing. Otherwise it goes back in history, or closes
				            	// when there is no history left.
				            	if (!StringUtil.isBlank(rebateUrl)) {
				            		webPage.loadUrl(rebateUrl);
				            	} else {
				            		if (! webPage.goBack()) {
		                        		close();
		                        	}
				            	}
				            }
				        });
				        closeButton.setVisibility(View.GONE);
				
				        
				        webPage.setProgressListener(new ChromeEventListener() {
							@Override
							public void onReceivedTitle(WebView view, String title) {
							}
							
							@Override
							public Context getContext() {
								return null;
							}
							
							@Override
							public void onProgressChanged(WebView view, int newProgress) {
								// When loading reaches 100: if rebateUrl is the activity page and
								// currentUrl contains paypalMarker, the button shows; if
								// currentUrl equals rebateUrl, it hides. On other pages without
								// the marker, its visibility stays as it was.
								if (newProgress == 100) {
									if (!StringUtil.isBlank(rebateUrl) && !currentUrl.equals(rebateUrl)) {
										if (currentUrl.contains(paypalMarker)) {
											closeButton.setVisibility(View.VISIBLE);
										}
									} else {
										closeButton.setVisibility(View.GONE);
									}
								}
							}
						});
				        
				        webPage.setChromeListener(new PageEventListener() {
				            @Override
				            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				            	
				            }
				
				            @Override
				            public void onPageFinished(WebView view, String url) {
				            	// Pages other than the rebate page get a white background; the
				            	// rebate page stays transparent over the game.
				            	if (! url.equals(rebateUrl)) {
				            		layout.setBackgroundColor(Color.WHITE);
				            	} else {
				            		layout.setBackgroundColor(Color.TRANSPARENT);
				            	}
				            }
				
				            @Override
				            public void onPageStarted(WebView view, String url, Bitmap favicon) {
				            	// The first page started while rebateUrl is blank becomes the
				            	// rebate URL. Every page after it, redirects included, counts as
				            	// another page.
				            	if (StringUtil.isBlank(rebateUrl)) {
				            		rebateUrl = url;
				            	}
				            	currentUrl = url;
				            }
				
							@Override
							public Context getContext() {
								return null;
							}
						});
					}
				});
		} else {
			// With no resumed Activity, this listener waits for the next resume, stores its
			// context and retries through the singleton. It then unregisters itself, so it fires
			// once.
			listener = new LifecycleListener() {

				@Override
				public void onResume2(Context context) {
					RebateDialog.this.context = context;
					
					RebateDialog.getInstance().openUrl(url);

					LifecycleDispatcher.unregister(listener);
					listener = null;
				}

				@Override
				public void onPause2(Context context) {
				}

				@Override
				public void onStop(Context context) {					
				}

				@Override
				public void onDestroy(Context context) {							
				}
			};
			LifecycleDispatcher.register(listener);
		}
	}

	@Override
	public void onPause2(Context context) {
		// Dropping the context makes any openUrl during the pause wait for the next resume.
		this.context = null;
		if (webPage != null) {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		webPage.getBridgeWebView().onPause();
        	}
        	// pauseTimers acts on every WebView in the process; onResume2 resumes them.
        	webPage.getBridgeWebView().pauseTimers();
        }

	}
	
	/**
	 * Shows the last activity URL from checkRebate again, if one was stored.
	 */
	public void reopenPending() {
		if (! StringUtil.isBlank(activityUrl)) {
			openUrl(activityUrl);
		}
	}

	@Override
	public void onStop(Context context) {
		
	}
	
	@Override
	public void setCancelable(boolean cancelable) {
		
	}

	@Override
	public boolean cancleAble() {
		// Reports the page as not cancelable, matching the dialog's setCancelable(false).
		return false;
	}

	@Override
	public void close() {
		// Resetting opened lets the next openUrl build a new dialog. Both webPage and alertDialog
		// must be non-null here, so close needs an openUrl before each call.
		opened = false;
		
		this.webPage.getBridgeWebView().removeAllViews();
        this.webPage.getBridgeWebView().destroy();
        this.webPage = null;
		
		alertDialog.dismiss();
		alertDialog = null;
	}

	@Override
	public void onDestroy(Context context) {
		
	}
	
	/**
	 * Waits for the response of the rebate check request, then records the hit state on the main
	 * thread. On a hit it stores the activity URL and opens it.
	 */
	public void checkRebate(final Context context) {
		LogUtil.d("CheckRedate 1");
		AccountInfo acc = GamiAccountManager.getInstance(context).getCurrentAccount();
		// A blank uid, and a blank token further down, are sent when no account is signed in.
		String gameuid = "";
		if (acc != null) {
			gameuid = acc.getGameUid();
		}	
    	
    	final String gameId = ManifestMetaConfig.getInstance(context).getGameIdRaw();
    	String cpId = ManifestMetaConfig.getInstance(context).getCpIdRaw();   
    	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("cpid", cpId));
        parameters.add(new BasicNameValuePair("gameid", gameId));
        parameters.add(new BasicNameValuePair("gameuid", gameuid));
        parameters.add(new BasicNameValuePair("pn", context.getPackageName()));
        parameters.add(new BasicNameValuePair("serverid", GamiAccountManager.getInstance(context).getCurrentServerID(context)));
        parameters.add(new BasicNameValuePair("servername", GamiAccountManager.getInstance(context).getCurrentServerName(context)));
        parameters.add(new BasicNameValuePair("rolename", GamiAccountManager.getInstance(context).getCurrentRoleName(context)));
        parameters.add(new BasicNameValuePair("roleLevel", GamiAccountManager.getInstance(context).getCurrentRoleLevel(context)));
        
        String token = "";
		if (acc != null) {
			token = acc.getSessionToken();								
		}
		parameters.add(new BasicNameValuePair("sessionToken", token));
        
        String response = HttpRequestBuilder.create(context,"https://mpay.paysvc.example/rebate/check", parameters, RequestHeaders.INSTANCE.getHeaders())
			.setRetry(false)
			.setSecure(false)
			.execute();
        // If execute returns null, the method ends without changing the hit state.
        if (response != null) {
        	try {
				JSONObject jsonObj = new JSONObject(response);
				// A state.code of 0 means success. Any other code is shown to the user as a toast
				// along with state.msg.
				int errorCode = jsonObj.getJSONObject("state").getInt("code");
				
				if(0 == errorCode) {
					// For example, a reply with state.code 0, data.hit true and a page address in
					// data.activityUrl marks the rebate item as hit and opens that page.
					boolean hit = jsonObj.getJSONObject("data").getBoolean("hit");
					if(hit) {
						LogUtil.d("CheckRedate 2");
						ThreadUtil.runOnMainThread(new Runnable() {
							public void run() {
								ItemRebate.setHitedState(context, true);
							}
						});
						// Stored before the page opens, so reopenPending can show it again later.
						activityUrl = jsonObj.getJSONObject("data").getString("activityUrl");
						
						openUrl(activityUrl);
					} else {
						LogUtil.d("CheckRedate 3");
						ThreadUtil.runOnMainThread(new Runnable() {
							public void run() {
								ItemRebate.setHitedState(context, false);
							}
						});
					}					
				} else {
					ToastUtil.showBottomShortToast("Redate code=" + errorCode + "\n" + jsonObj.getJSONObject("state").getString("msg"), context);
				}						
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	@Override
	public WebPageView getWebPage() {
		// Null before the first openUrl and after close.
		return webPage;
	}

	@Override
	public void setWebTitle(String title) {
		
	}

	/**
	 * Host-driven loads and titles are ignored; pages load only through openUrl.
	 */
	@Override
	public void loadUrl(String url) {
		
	}
}

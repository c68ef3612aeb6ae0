/*
 * Manages the customer-service chat through one lazily created instance that holds the app
 * context, a conversation id kept in shared preferences, and the chat WebView with its loading
 * overlay. getInstance (or getView, which calls it) must run first, since requireInstance throws
 * until a context is stored and most methods use that context. A conversation id leads to
 * AlarmManager starts of PS_service. pollLiveChat fetches messages over HTTP and raises a
 * notification and a red-point count when the user is not in the chat. An "is chatting"
 * preference, set by openChat and cleared by closeChat, mutes those notifications, and onExit or
 * destroy tear the view down and fire the close listener.
 */
package com.lanvevex.paysdk.livechat;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvevex.common.device.DisplayUtil;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.webbridge.ChatWebView;
import com.lanvevex.webbridge.WebCommandManager;
import com.lanvevex.webbridge.WebPageCallback;
import com.lanvevex.paysdk.buoy.optimation.items.ItemLiveChat;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.shares.net.shares.service.PS_service;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服聊天管理类
 * 
 */
public final class LiveChatManager implements WebPageCallback {
	
	/**
	 * Class initialization runs once, so the single instance is created on first use of
	 * InstanceHolder and concurrent first callers share it without locking.
	 */
	private static final class InstanceHolder{
		static LiveChatManager instance = new LiveChatManager();
	}
	
    /**
     * In-memory copy of the "conversationid" value in "sharesdk_pref". A null or blank value means
     * no conversation and makes getConversationId re-read preferences.
     */
    private String conversationId = null;
    private String chatUrl = "https://chat.service.example/wss/cache";
    /**
     * Null until getInstance stores a context; while null, requireInstance throws.
     */
    private Context appContext = null;
    
    private LiveChatManager(){}
    
    /**
     * Set after the first getInstance; getView checks it to initialize on demand.
     */
    static volatile boolean isInitialized = false;
	public static LiveChatManager getInstance(Context context){
		
		LiveChatManager result = InstanceHolder.instance;
		// A null context keeps the previously stored one, so callers may pass null after
		// initialization.
		result.appContext = (context==null?result.appContext:context);
        // The null check comes first so getConversationId never reads preferences with a null
        // context. Every call reschedules the service, because scheduleService cancels the
        // previous alarm before setting a new one.
        if( result.appContext != null && !StringUtil.isBlank(result.getConversationId()) ){
            result.resumePolling();
        } else {
            result.startServiceOnce();
        }
		isInitialized = true;
		return result;
	}
	
    /**
     * Throws through requireInstance if the manager was never initialized. The badge and
     * notification run on the main thread, and a missing "title" or "content" key is printed and
     * drops the notification after the red-point count was already raised.
     */
    public static void showNotification(final Context context, final JSONObject json){
        LiveChatManager.requireInstance();
        if (isChatting(context)) {
            return ;
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ItemLiveChat.addShowRedPointCountAndRender(context);
                    final String title = json.getString("title");
                    final String content = json.getString("content");
                    LiveChatNotifier.showChatNotification(context, title, content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
	  
    /**
     * Uses RTC_WAKEUP alarms. Request code 101 with the same explicit intent gives every call the
     * same PendingIntent, so cancel removes any earlier alarm first. A positive interval repeats
     * and zero or less fires once; for example, startPolling's 1000 and 900000 give a first start
     * after one second, then every 15 minutes.
     */
    private void scheduleService(Intent intent, long firstRunDelay, long repetItvl){
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // Extras are ignored when PendingIntents are matched, so this flag does not create a
        // separate alarm.
        intent.putExtra("com.intent.livechat", true);
        LogUtil.d("ReceiverAction :" + intent.toString() + " \n interval:" + repetItvl);
        PendingIntent pi = PendingIntent.getService(appContext, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        if (repetItvl > 0) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + firstRunDelay, repetItvl, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + firstRunDelay, pi);
        }
    }
	
	/**
	 * Returns whatever WebCommandManager reports for the result, so the caller can tell whether it
	 * was handled.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
        return WebCommandManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
     * 通过瞬时链接的方式从服务器获取聊天记录。
     */
	public static void pollLiveChat(Context context){
	    // execute() returns the response body directly, and only the UI steps are posted to the
	    // main thread through ThreadUtil.
	    try{
	        final Context appCtx = context;
	        LiveChatManager livChatMgr = LiveChatManager.requireInstance();
	        String serverContent = ""; // 网络请求
            // With no conversation no request is sent, and the empty body then fails JSON parsing
            // and lands in the catch below.
            if( StringUtil.isBlank(livChatMgr.getConversationId()) ){
                serverContent = "";
            } else {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Asks for conversation "covnid" with "num" set to "1"; loading and error UI are
                // turned off for this request.
                params.add(new BasicNameValuePair("covnid", livChatMgr.getConversationId()));
                params.add(new BasicNameValuePair("num", "1"));
                serverContent = HttpRequestBuilder.create(livChatMgr.appContext, livChatMgr.chatUrl, params, RequestHeaders.INSTANCE.getHeaders()).setShowLoading(false).setShowError(false).execute();
            }
            if( serverContent != null ){
                LogUtil.d("Livechat service got data");       
                final JSONObject json = new JSONObject(serverContent);
                int status = json.getInt("status");
                LogUtil.d("LiveChatService status:" + status + " content:" +json.getString("content"));
                // Only status 200 counts as a message. For example, {"status":200,"content":"hi"}
                // gives a notification titled "get new" with text "content:hi", unless the
                // is-chatting flag is true.
                if( status == 200){
                    LiveChatManager.requireInstance();
                    if (!LiveChatManager.isChatting(context)) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ItemLiveChat.addShowRedPointCountAndRender(appCtx);
                                try {
                                    LiveChatNotifier.showChatNotification(appCtx, "get new", "content:" +json.getString("content"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } else {
                LogUtil.d("Livechat service got no data");
            }
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	}
    
    /**
     * Returns the shared instance only after getInstance has stored a context, and never creates
     * state itself.
     */
    public static LiveChatManager requireInstance(){
        LiveChatManager result = InstanceHolder.instance;
        if( result.appContext == null ){
            throw new RuntimeException("must init LiveChatManager first");
        }
        return result;
    }
    
	//--------------------------------------------------------------------------
    //
    //webview
    //
    //--------------------------------------------------------------------------
    
    ChatWebView webView = null;
    
    /**
     * Reads the flag that openChat sets and closeChat clears; it defaults to false, so
     * notifications show if the flag was never written.
     */
    private static boolean isChatting(Context context) {
        return PrefsUtil.getBooleanPref(context, "livechat_chat_status_prefer", "livechat_chat_status_ischatting", false);
    }
    
    LinearLayout chatContainer = null;
    View loadingView;

    /**
     * Builds a vertical LinearLayout around a RelativeLayout in which the loading view sits over a
     * full-size ChatWebView. Each call replaces the webView and loadingView fields. On API 11 and
     * above the WebView is forced to a software layer; the hardware-acceleration check only logs.
     */
    @SuppressWarnings("deprecation")
    private LinearLayout createView(Context context){
        float density = DisplayUtil.getDensity(context);
        
        int loadingId = ResourceUtil.getResId(context, "layout", "gamiplay_livechat_load");
        loadingView = ViewHelper.inflateView(context, loadingId, null);
        
        LinearLayout result = new LinearLayout(context);
        result.setOrientation(LinearLayout.VERTICAL);
        
        RelativeLayout webContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Density times 0 is always 0, so the padding is zero on every screen.
        int oldPadding = (int)(density*0.0f);
        webContainer.setPadding(oldPadding, oldPadding, oldPadding, oldPadding);
        result.addView(webContainer, relativeParams);

        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new ChatWebView(context, this);
        webContainer.addView(webView, webParams);
        // Added after the WebView so it draws on top until onPageFinished hides it.
        webContainer.addView(loadingView, webParams);
        loadingView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
    		if ( webView.isHardwareAccelerated() ) { // HONEYCOMB, just check
    			LogUtil.d("webview.isHardwareAccelerated");
    		}
    		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	}
        
        return result;
    }

	/**
	 * 获得一个LiveChat实体视图。
	 * 返回view，调用者需要根据情形调整size
	 */
    public View getView(Context context, OnCloseListener closeListener){
    	// Initialization happens before the Activity check, so a non-Activity context still
    	// initializes the manager before this throws.
    	if( !isInitialized )
    		getInstance(context.getApplicationContext());
    	if( context instanceof Activity == false ){
    		throw new RuntimeException("should getLiveChat with Activity");
    	}
        // Each call builds a new view tree. An existing one is first torn down by onExit, which
        // also fires and clears the previous close listener.
        if( chatContainer == null ){
                chatContainer = createView(context);  
            } else {
                // 视图已存在，先关掉webview再创建
                onExit();
                chatContainer = createView(context);
        }
        // In the rebuild case a null argument leaves no listener, because onExit has already
        // cleared the old one.
        if( closeListener != null )
            this.closeListener = closeListener;
        return chatContainer;
    }
	
    /**
     * ChatWebView calls these hooks to show or hide the overlay; the null checks cover calls after
     * release.
     */
    @Override
    public void onPageStarted(){
        if( loadingView != null )
            loadingView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onPageFinished(final String url){
    	if( loadingView != null )
    		loadingView.setVisibility(View.GONE);
    }
    
    OnCloseListener closeListener = null;
    /**
     * Full teardown through destroy, then the listener is fired and dropped, so it runs at most
     * once for each time it is set.
     */
    @Override
    public void onExit(){
        destroy();
        if( closeListener != null )
        	closeListener.onClose();
        closeListener = null;
    }

    /**
     * Blank ids are ignored. A new id is cached, persisted, and starts polling, though
     * startPolling skips scheduling within 5 seconds of its last run.
     */
    public void setConversationId(String id){
    	if( !StringUtil.isBlank(id) ) {
    		this.conversationId = id;
    		PrefsUtil.setStringPref(appContext, "sharesdk_pref", "conversationid", this.conversationId);
        	startPolling();
    	}
    
    }
    
    /**
     * Posting to the WebView's queue runs the load on its UI thread whatever thread calls this;
     * nothing happens before a view exists.
     */
    public void loadUrl(final String url) {
      if ( webView != null ) {
        webView.post(new Runnable() {
          @Override
          public void run() {
            webView.loadUrl(url);
          }
        });
      }
    }
        
    /**
     * 获取聊天Id
     * @return String
     */
    public String getConversationId(){
    	// Needs appContext. The default "" means that, until an id is saved, every call re-reads
    	// preferences and returns empty.
    	if( StringUtil.isBlank( this.conversationId ) ){
    		this.conversationId = PrefsUtil.getStringPref(appContext, "sharesdk_pref", "conversationid", "");
    	}
    	return conversationId;
    }
    
    /**
     * 清楚聊天session
     */
    public void clearConversation(){
    	// Clears the id in memory and storage, then schedules a one-shot start, which also cancels
    	// the repeating alarm because both share one PendingIntent.
    	this.conversationId = null;
    	PrefsUtil.setStringPref(appContext, "sharesdk_pref", "conversationid", "");
    	startServiceOnce();
    }
    
    private void startPolling(){
    	LogUtil.d("startPolling");
     	// The long under "ajlkadmdfmdf" is the time this method last scheduled, and calls within 5
     	// seconds of it do nothing. For example, last 10000 and now 13000 gives diff 3000, which
     	// is skipped; at 16000 diff is 6000, so it schedules and stores 16000.
     	long lastPushTime = PrefsUtil.getLongPref(appContext, "sharesdk_pref", "ajlkadmdfmdf", 0L);
     	long now = System.currentTimeMillis();
     	long diff = now - lastPushTime;
     	final long poll_delay_interval = 5 * 1000L;
     	LogUtil.d("now=" + now + ", lastPushTime=" + lastPushTime + ", interval=" + diff + ", setting_interval=" + poll_delay_interval + ", diff=" + (diff - poll_delay_interval));
     	if( diff >= poll_delay_interval ){
     		Intent intent = createServiceIntent();
     		scheduleService(intent, 1000L, 900000L); // 15 minutes
     		now = System.currentTimeMillis();
     		PrefsUtil.setLongPref(appContext, "sharesdk_pref", "ajlkadmdfmdf", now);
     	}
    }
   
    /**
     * Explicit intent for PS_service, the same for every caller, so all alarms match one
     * PendingIntent.
     */
    private Intent createServiceIntent() {
        Intent result = new Intent();
        result.setClass(appContext, PS_service.class);
        return result;
    }
    
    /**
     * Same choice as getInstance: repeating polling when an id exists, otherwise a single start.
     */
    public void resumePolling(){
        if( !StringUtil.isBlank(getConversationId()) ){
               startPolling();
        } else {
            startServiceOnce();
        }
    }
    
    /**
     * 只会启动一次
     */
    public void startServiceOnce() {
        // An interval of -1 makes scheduleService use one set() call 500 ms out, replacing any
        // repeating alarm.
        Intent intent = createServiceIntent();
        scheduleService(intent, 500, -1L); // once
    }
   
    /**
     * Consumed by the next openChat, which passes it to reconnect2 and then resets it, even when
     * no WebView exists.
     */
    volatile boolean shouldReconnect = false;
    // 手动触发重新连接，会在 openChat 中重连
    public void requestReload(){
        shouldReconnect = true;
    }
    
    /**
     * Resets the red-point count to 0, cancels notification 222, and sets the is-chatting flag
     * that mutes showNotification and pollLiveChat. Without a WebView only the reconnect request
     * is cleared.
     */
    public void openChat(){
        if( webView != null ){
            webView.reconnect2(shouldReconnect);
            ItemLiveChat.setLiveChatReadPointNum(appContext, 0);
            LiveChatNotifier.cancelNotification(appContext);
            PrefsUtil.setBooleanPref(appContext, "livechat_chat_status_prefer", "livechat_chat_status_ischatting", true);
        }
        shouldReconnect = false;
    }
    
    /**
     * Clears the is-chatting flag so notifications resume, and clears WebCommandManager's images;
     * this happens only while a WebView exists.
     */
    public void closeChat(){
        if( webView != null ){
            webView.closeChat();
            PrefsUtil.setBooleanPref(appContext, "livechat_chat_status_prefer", "livechat_chat_status_ischatting", false);
            WebCommandManager.getInstance().clearImages();
        }
    }
    
    /**
     * Destroys the WebView and drops the view references so the next getView builds fresh; the
     * chat flag is left as it is.
     */
    public void release(){
    	if( webView != null )
    		webView.destroyView();
        webView = null;
        chatContainer = null;
        loadingView = null;
    }
    
    /**
     * Steps back through WebView history first; with no history it exits fully, which fires the
     * close listener.
     */
    public void goBackOrClose(){
        if( this.webView != null ){
            if( this.webView.canGoBack() ){
                this.webView.goBack();
            } else {
                onExit();
            }
        }
    }
    
    /**
     * 当页面退出时调用，清除所有资源
     */
    public void destroy(){
        // closeChat must run before release, because it needs the WebView that release destroys
        // and nulls.
        closeChat();
        release();
        webView = null;
        chatContainer = null;
        loadingView = null;
    }
    
    public void reload(){
    	if( webView != null )
    		webView.reload();
    }
    
	/**
	 * Fired by onExit after teardown.
	 */
	public static interface OnCloseListener {
		void onClose();
	}

}

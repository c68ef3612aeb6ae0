/*
 * Maps command key strings to command objects built by reflection, then dispatches calls by key.
 * init must run first: it loads each command class through the context's class loader and stores
 * the instances in a static table that the single eager instance reads. invoke runs a command for
 * its side effects, and returnValue forwards a named query. Both log and return early (returnValue
 * with null) when the key is absent, which happens before init or when a class failed to load.
 * Exceptions thrown by a command are caught and logged rather than passed to the caller.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class CommandManager implements IPublic {
	
	/**
	 * Each key is used both to register a command in doInit and by callers to find it. Lookups are
	 * exact string matches, so "sdk_init" finds the SDKInitCmd entry while "SDK_INIT" finds
	 * nothing and is only logged.
	 */
	public static String COMMAND_APP_INIT = "app_init";
	public static String COMMAND_SDK_INIT = "sdk_init";
    public static String COMMAND_CHECK_CM = "command_check_cm";
    public static String COMMAND_CHECK_BIND_FB = "command_check_bind_fb";
    public static String COMMAND_BIND_FB = "command_bind_fb";
    public static String COMMAND_INIT_APPSFLYER = "command_init_appsflyer";
    public static String COMMAND_FB_LOGEVENT = "command_fb_logevent";
    public static String COMMAND_SDK_INIT_WITH_MUTI_PARAMS = "command_sdk_init_with_muti_params";

	public static String COMMAND_SPECIAL_INIT = "special_init";
    public static String APPSFLY_TRACK_EVENT = "appsfly_track_event";

	public static String COMMAND_SHOW_PAY_VIEW = "show_pay_view";
	public static String COMMAND_SHOW_PAY_VIEW_WITH_SKUID = "show_pay_view_with_skuid";
	public static String COMMAND_SHOW_LOGIN_VIEW = "show_login_view";
    /**
     * The stored text is "GET_DIS", not "GET_CIS", so callers must pass this field rather than
     * spelling the key from its name; its companion below uses "GET_PIS".
     */
    public static String COMMAND_GET_CIS = "GET_DIS";
    public static String COMMAND_GET_PIS = "GET_PIS";
	public static String COMMAND_SHOW_LOGIN_ACTIVITY = "show_login_activity";
	public static String COMMAND_SHOW_QUIT_VIEW = "show_quit_view";
	public static String COMMAND_CHANGE_ACCOUNT_VIEW = "change_account_view";
	public static String COMMAND_CHANGE_ACCOUNT_ACTIVITY = "change_account_activity";
    public static String COMMAND_SHOW_AGREEMENT = "show_agreement";
    public static String COMMAND_SHOW_REGETPSW_VIEW = "show_reget_psw_view";
    public static String COMMAND_SHOW_FACEBOOK_LIKE_VIEW = "show_facebook_like_view";
    public static String COMMAND_SHOW_FACEBOOK_SHARE_VIEW = "show_facebook_share_view";
    public static String COMMAND_SHOW_ACCOUNT_MANAGE_VIEW = "show_account_manage_view";
	public static String COMMAND_SHOW_CUSTOMER_SERVICE_VIEW = "command_show_customer_service_view";


	/**
	 * This class never dispatches any key itself, so each of these takes effect only when other
	 * code passes it to invoke.
	 */
	public static String COMMAND_ON_SDK_INIT_FINISHED = "on_sdk_init_finished";
	public static String COMMAND_ACTIVITY_ON_CREATE = "activity_on_create";
	public static String COMMAND_ACTIVITY_ON_RESUME = "activity_on_resume";
	public static String COMMAND_ACTIVITY_ON_PAUSE = "activity_on_pause";
	public static String COMMAND_ACTIVITY_ON_START = "activity_on_start";
	public static String COMMAND_ACTIVITY_ON_STOP = "activity_on_stop";
	public static String COMMAND_ACTIVITY_ON_DESTROY = "activity_on_destroy";
	public static String COMMAND_ACTIVITY_ON_BACKPRESSED = "activity_on_backpressed";
	public static String COMMAND_ACTIVITY_ON_ACTIVITYRESULT = "activity_on_activityresult";
	
	public static String COMMAND_ON_ROLELOADED = "on_roleloaded";
	public static String COMMAND_START_DOWNLOAD_ZIP = "start_download_zip";
	/**
	 * Unlike most keys, these are written in camel case to match the class names they register;
	 * the match is still exact and case-sensitive.
	 */
	public static String COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER = "UnzipExtFile2SpecificFolder";
	public static String COMMAND_UNZIP_EXT_RESOURCEFILES2SPECIFIC_FOLDER = "UnzipExtResourceFiles2SpecificFolderCmd";
	public static String COMMAND_SHOW_FACEBOOK_ACTIVITY = "ShowFacebookActivity";
	
	public static String COMMAND_EVENT_ACHIEVEDLEVEL = "command_event_achievedlevel";
	public static String COMMAND_EVENT_COMPLETEDTUTORIAL = "command_event_completedtutorial";
	public static String COMMAND_EVENT_UNLOCKEDACHIEVEMENT = "command_event_unlockedachievement";
	public static String COMMAND_EVENT_VIEWEDGOODS = "command_event_viewedgoods";

	/**
	 * Raw, unsynchronized map from key string to ICommand, written only by doInit. Only non-null
	 * commands are put, so a present key always has a usable value. Running init again replaces
	 * every loadable entry with a fresh instance, while a key whose class now fails to load keeps
	 * its old entry.
	 */
	private static Map commandTable = new HashMap();
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static CommandManager _instance = new CommandManager();

	public static CommandManager getInstance() {
		return _instance;
	}
	
	/**
	 * Call this once, before any invoke or returnValue, with a context whose class loader can see
	 * the command classes; until then every key is reported missing.
	 */
	public void init(final Context context){
		doInit(context);
	}

	/**
	 * Each block loads one fully qualified class and registers it under its key only when creation
	 * succeeded. A missing or broken class therefore leaves just its own key unregistered, and the
	 * rest still load. Keys are distinct, so the order of blocks does not change the result.
	 * Adding a command needs both a key field and a block here.
	 */
	private void doInit(final Context context) {
		// Classes are resolved through the context's loader, so every command class must be
		// visible to the app's loader.
		ClassLoader cl = context.getClassLoader();
		
		ICommand appInit = generateCommand("com.lanvevex.paysdk.command.AppInitCmd", cl);
		if(appInit != null){
			commandTable.put(CommandManager.COMMAND_APP_INIT, appInit);
		}
		
		ICommand sdkInit = generateCommand("com.lanvevex.paysdk.command.SDKInitCmd", cl);
		if(sdkInit != null){
			commandTable.put(CommandManager.COMMAND_SDK_INIT, sdkInit);
		}
		
        ICommand checkCM = generateCommand("com.lanvevex.paysdk.command.CheckCMCmd", cl);
        if (checkCM != null) {
            commandTable.put(CommandManager.COMMAND_CHECK_CM, checkCM);
        }
        
        ICommand checkFaceBook = generateCommand("com.lanvevex.paysdk.command.CheckFbBindInfoCmd", cl);
        if(checkFaceBook != null){
        	commandTable.put(CommandManager.COMMAND_CHECK_BIND_FB, checkFaceBook);
        }
        ICommand bindFaceBook = generateCommand("com.lanvevex.paysdk.command.BindFaceBookCmd", cl);
        if(bindFaceBook != null){
        	commandTable.put(CommandManager.COMMAND_BIND_FB, bindFaceBook);
        }
        
        ICommand initAppsflyer = generateCommand("com.lanvevex.paysdk.command.CmdInitAppsflyer", cl);
        if(initAppsflyer != null){
        	commandTable.put(CommandManager.COMMAND_INIT_APPSFLYER, initAppsflyer);
        }
        
        ICommand followEvent = generateCommand("com.lanvevex.paysdk.command.CmdFaceBookLogEvent", cl);
        if(followEvent != null){
        	commandTable.put(CommandManager.COMMAND_FB_LOGEVENT, followEvent);
        }
        
        ICommand sdkInitWithDeviceCatParams = generateCommand("com.lanvevex.paysdk.command.SDKInitWithMutiParamsCmd", cl);
        if(sdkInitWithDeviceCatParams != null){
            commandTable.put(CommandManager.COMMAND_SDK_INIT_WITH_MUTI_PARAMS, sdkInitWithDeviceCatParams);
        }
        
        
		ICommand specialInit = generateCommand("com.lanvevex.paysdk.command.SpecialInitCmd", cl);
		if(specialInit != null){
			commandTable.put(CommandManager.COMMAND_SPECIAL_INIT, specialInit);
		}
        
        ICommand appsflyerTrackEvent = generateCommand("com.lanvevex.paysdk.command.AppsflyTrackEventCmd", cl);
        if(appsflyerTrackEvent != null){
            commandTable.put(CommandManager.APPSFLY_TRACK_EVENT, appsflyerTrackEvent);
        }
		
		ICommand showPayView = generateCommand("com.lanvevex.paysdk.command.ShowPayViewCmd", cl);
		if(showPayView != null){
			commandTable.put(CommandManager.COMMAND_SHOW_PAY_VIEW, showPayView);
		}
		
		ICommand showPayViewWithSkuId = generateCommand("com.lanvevex.paysdk.command.ShowPayViewWithSkuIdCmd", cl);
		if(showPayViewWithSkuId != null){
			commandTable.put(CommandManager.COMMAND_SHOW_PAY_VIEW_WITH_SKUID, showPayViewWithSkuId);
		}
		
        ICommand changeAccountView = generateCommand("com.lanvevex.paysdk.command.ChangeAccountViewCmd", cl);
        if(changeAccountView != null){
        	commandTable.put(CommandManager.COMMAND_CHANGE_ACCOUNT_VIEW, changeAccountView);
        }
        
		ICommand changeAccountActivity = generateCommand("com.lanvevex.paysdk.command.ChangeAccountActivityCmd", cl);
		if(changeAccountActivity != null){
			commandTable.put(CommandManager.COMMAND_CHANGE_ACCOUNT_ACTIVITY, changeAccountActivity);
		} 
		
		ICommand showLoginView = generateCommand("com.lanvevex.paysdk.command.ShowLoginViewCmd", cl);
		if(showLoginView != null){
			commandTable.put(CommandManager.COMMAND_SHOW_LOGIN_VIEW, showLoginView);
		}
		
        // Registered under COMMAND_GET_CIS, whose text is "GET_DIS". Callers call invoke before
        // returnValue here, since GetCIS refreshes its stored value only in invoke.
        ICommand GetCIS = generateCommand("com.lanvevex.paysdk.command.GetCIS", cl);
        if(GetCIS != null){
            commandTable.put(CommandManager.COMMAND_GET_CIS, GetCIS);
        } 
        
        ICommand GetPIS = generateCommand("com.lanvevex.paysdk.command.GetPIS", cl);
        if(GetPIS != null){
            commandTable.put(CommandManager.COMMAND_GET_PIS, GetPIS);
        } 
		
		ICommand showLoginView2 = generateCommand("com.lanvevex.paysdk.command.ShowLoginViewWithActivityCmd", cl);
		if(showLoginView2 != null){
			commandTable.put(CommandManager.COMMAND_SHOW_LOGIN_ACTIVITY, showLoginView2);
		}
		
		ICommand showQuitView = generateCommand("com.lanvevex.paysdk.command.ShowQuitViewCmd", cl);
		if(showQuitView != null){
			commandTable.put(CommandManager.COMMAND_SHOW_QUIT_VIEW, showQuitView);
		}
		
        ICommand showAgreementView = generateCommand("com.lanvevex.paysdk.command.ShowAgreementCmd", cl);
        if(showAgreementView != null){
            commandTable.put(CommandManager.COMMAND_SHOW_AGREEMENT, showAgreementView);
        }
        
        ICommand showRegetPswView = generateCommand("com.lanvevex.paysdk.command.ShowRegetPswCmd", cl);
        if(showRegetPswView != null){
            commandTable.put(CommandManager.COMMAND_SHOW_REGETPSW_VIEW, showRegetPswView);
        }
        
        ICommand showFacebookLikeView = generateCommand("com.lanvevex.paysdk.command.ShowFaceBookLikeViewCmd", cl);
        if(showFacebookLikeView != null){
            commandTable.put(CommandManager.COMMAND_SHOW_FACEBOOK_LIKE_VIEW, showFacebookLikeView);
        }
        
        ICommand showFacebookShareView = generateCommand("com.lanvevex.paysdk.command.ShowFaceBookShareViewCmd", cl);
        if(showFacebookShareView != null){
            commandTable.put(CommandManager.COMMAND_SHOW_FACEBOOK_SHARE_VIEW, showFacebookShareView);
        }
        
        ICommand showAccountManageView = generateCommand("com.lanvevex.paysdk.command.ShowAccountManageCmd", cl);
        if(showAccountManageView != null){
            commandTable.put(CommandManager.COMMAND_SHOW_ACCOUNT_MANAGE_VIEW, showAccountManageView);
        }
		
		ICommand showCustomerServiceView = generateCommand("com.lanvevex.paysdk.command.CmdShowCustomerView", cl);
        if(showCustomerServiceView != null){
            commandTable.put(CommandManager.COMMAND_SHOW_CUSTOMER_SERVICE_VIEW, showCustomerServiceView);
        }
        
        ICommand sdkInitFinished = generateCommand("com.lanvevex.paysdk.command.SdkInitFinishedCmd", cl);
        if(sdkInitFinished != null){
            commandTable.put(CommandManager.COMMAND_ON_SDK_INIT_FINISHED, sdkInitFinished);
        }
        
		
    	ICommand activityOnCreate = generateCommand("com.lanvevex.paysdk.command.ActivityOnCreateCmd", cl);
    	if(activityOnCreate != null){
    		commandTable.put(CommandManager.COMMAND_ACTIVITY_ON_CREATE, activityOnCreate);
    	}
    	
    	ICommand activityOnActResume = generateCommand("com.lanvevex.paysdk.command.ActivityOnResumeCmd", cl);
    	if(activityOnActResume != null){
    		commandTable.put(CommandManager.COMMAND_ACTIVITY_ON_RESUME, activityOnActResume);
    	}
    	
    	ICommand activityOnActPause = generateCommand("com.lanvevex.paysdk.command.ActivityOnPauseCmd", cl);
    	if(activityOnActPause != null){
    		commandTable.put(CommandManager.COMMAND_ACTIVITY_ON_PAUSE, activityOnActPause);
    	}
    	
    	ICommand activityOnActStart = generateCommand("com.lanvevex.paysdk.command.ActivityOnStartCmd", cl);
    	if(activityOnActStart != null){
    		commandTable.put(CommandManager.COMMAND_ACTIVITY_ON_START, activityOnActStart);
    	}
    	
    	ICommand activityOnActStop = generateCommand("com.lanvevex.paysdk.command.ActivityOnStopCmd", cl);
    	if(activityOnActStop != null){
    		commandTable.put(CommandManager.COMMAND_ACTIVITY_ON_STOP, activityOnActStop);
    	}
    	
    	ICommand activityOnActBackPressed = generateCommand("com.lanvevex.paysdk.command.ActivityOnBackPressedCmd", cl);
    	if(activityOnActBackPressed != null){
    		commandTable.put(CommandManager.COMMAND_ACTIVITY_ON_BACKPRESSED, activityOnActBackPressed);
    	}
    	
    	ICommand activityOnActDestroy = generateCommand("com.lanvevex.paysdk.command.ActivityOnDestroyCmd", cl);
    	if(activityOnActDestroy != null){
    		commandTable.put(CommandManager.COMMAND_ACTIVITY_ON_DESTROY, activityOnActDestroy);
    	}
    	
    	ICommand actOnActivityResult = generateCommand("com.lanvevex.paysdk.command.ActivityOnResultCmd", cl);
    	if(actOnActivityResult != null){
    		commandTable.put(CommandManager.COMMAND_ACTIVITY_ON_ACTIVITYRESULT, actOnActivityResult);
    	}
    	
    	ICommand actOnRoleLoaded = generateCommand("com.lanvevex.paysdk.command.ActivityOnRoleLoadedCmd", cl);
    	if(actOnRoleLoaded != null){
    		commandTable.put(CommandManager.COMMAND_ON_ROLELOADED, actOnRoleLoaded);
    	}
    	
    	ICommand startDownload = generateCommand("com.lanvevex.paysdk.command.StartDownloadZipCmd", cl);
    	if(startDownload != null){
    		commandTable.put(CommandManager.COMMAND_START_DOWNLOAD_ZIP, startDownload);
    	}
    	
    	ICommand actUnzipExtFile = generateCommand("com.lanvevex.paysdk.command.UnzipExtFile2SpecificFolderCmd", cl);
    	if(actUnzipExtFile != null){
    		commandTable.put(CommandManager.COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER, actUnzipExtFile);
    	}
    	
    	ICommand actUnzipExtResource = generateCommand("com.lanvevex.paysdk.command.UnzipExtResourceFiles2SpecificFolderCmd", cl);
    	if(actUnzipExtResource != null){
    		commandTable.put(CommandManager.COMMAND_UNZIP_EXT_RESOURCEFILES2SPECIFIC_FOLDER, actUnzipExtResource);
    	}
    	
    	ICommand actShowFacebookActivity = generateCommand("com.lanvevex.paysdk.command.ShowFacebookActivityCmd", cl);
    	if(actShowFacebookActivity != null){
    		commandTable.put(CommandManager.COMMAND_SHOW_FACEBOOK_ACTIVITY, actShowFacebookActivity);
    	}
    	ICommand evAchievedLevel = generateCommand("com.lanvevex.paysdk.command.EvCmdAchievedLevel", cl);
    	if(evAchievedLevel != null){
    		commandTable.put(CommandManager.COMMAND_EVENT_ACHIEVEDLEVEL, evAchievedLevel);
    	}
    	ICommand evCompletedTutorial = generateCommand("com.lanvevex.paysdk.command.EvCmdCompletedTutorial", cl);
    	if(evCompletedTutorial != null){
    		commandTable.put(CommandManager.COMMAND_EVENT_COMPLETEDTUTORIAL, evCompletedTutorial);
    	}
    	ICommand evUnlockAchievement = generateCommand("com.lanvevex.paysdk.command.EvCmdUnLockAchievement", cl);
    	if(evUnlockAchievement != null){
    		commandTable.put(CommandManager.COMMAND_EVENT_UNLOCKEDACHIEVEMENT, evUnlockAchievement);
    	}
    	ICommand evViewGoods = generateCommand("com.lanvevex.paysdk.command.EvCmdViewGoods", cl);
    	if(evViewGoods != null){
    		commandTable.put(CommandManager.COMMAND_EVENT_VIEWEDGOODS, evViewGoods);
    	}
    	
	}
	
	/**
	 * Returns a new instance or null: the class must exist, have an accessible no-argument
	 * constructor and extend ICommand. Any Exception, such as ClassNotFoundException,
	 * InstantiationException or a ClassCastException from the cast, is logged and turned into
	 * null, and doInit then leaves that key unregistered.
	 */
	private ICommand generateCommand(final String clsName, final ClassLoader cl){
		ICommand cmd = null;
		try {
			Class cls = cl.loadClass(clsName);
			// newInstance runs the no-argument constructor, so a subclass that declares only
			// constructors with parameters cannot be created here.
			cmd = (ICommand) cls.newInstance();
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return cmd;
	}	

	/**
	 * Runs a command for its side effects and returns nothing to the caller; results must be
	 * fetched with returnValue. The debug lines trace progress: 1 on entry, 2 once the key is
	 * found, 3 just before the call, 4 only if the call threw, and 5 after it finished either way.
	 */
	public void invoke(String command, InvokeParam p){
		LogUtil.d("invoke1:"+command);
		// The key is checked first so that an unknown key is logged by name instead of failing on
		// a null command.
		if (!commandTable.containsKey(command)) {
			LogUtil.e("no command:" + command);
			return;
		}
		
		LogUtil.d("invoke2:"+command);

		// Non-null here because the key was present and doInit never stores null.
		ICommand c = (ICommand) commandTable.get(command);
		try {
			LogUtil.d("invoke3:"+command);
			// A command may hand work off to another thread, so returning from this call does not
			// mean the work is done; for example, SDKInitCmd can post itself to the main thread
			// and return at once.
			c.invoke(p);
		} catch (Exception e) {
			LogUtil.d("invoke4:"+command);
			LogUtil.e(e);
		}
		
		LogUtil.d("invoke5:"+command);
	}

	/**
	 * Forwards methodName and the varargs unchanged to the command's returnValue. The result is
	 * null for an unknown key, for an exception, or when the command returns null. For example,
	 * the Facebook event commands always give null, while GetPIS gives its stored int boxed as an
	 * Integer (100 before any invoke).
	 */
	public Object returnValue(String command, String methodName, Object... params) {
		if (!commandTable.containsKey(command)) {
			LogUtil.e("no command:" + command);
			return null;
		}

		ICommand c = (ICommand) commandTable.get(command);
		try {
			// Each command decides how to read methodName; the commands shown here ignore it.
			return c.returnValue(methodName, params);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}
}

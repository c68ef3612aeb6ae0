/*
 * Exposes methods to JavaScript in the dialog's WebView. runComand takes a JSON command, fills the
 * shared CommandContext with decoded params, options and a ScriptCallback, then loads the named
 * command class through DynamicAPK's class loader and calls its invoke(CommandContext) by
 * reflection; failures are reported to the page's callback when one is named. The other methods
 * close the dialog, return the current account as JSON, hand out results stored by
 * FacebookActivityViewController.storeResult, and report whether the Facebook app is installed or
 * a particular VirtualCore class can be loaded.
 */
package com.lanvevex.facebookActivity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.JavascriptInterface;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.device.Codec;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.facebookActivity.web.command2.BridgeResult;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.facebookActivity.web.command2.ScriptCallback;
import com.lanvevex.facebookActivity.web.command2.WebCommand;
import com.lanvevex.facebookActivity.web.command.ToastFromWebCommand;
import com.lanvevex.paysdk.DynamicAPK;
import com.lanvevex.paysdk.account.GamiAccountManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookJavaInterface implements IPublic {
    Context context;

    /**
     * JSON keys read by runComand; only class_name is required.
     */
    final String CALLBACK_KEY = "callback";
    final String CLASS_KEY = "class_name";
    final String PARAM_KEY = "params";
    final String ADDTION_KEY = "addition";
    final String FORCE_LOGIN_KEY = "force_login";
    /**
     * Package name isFBAppExit looks for among the installed packages.
     */
    final String FB_PKN = "com.facebook.katana";

    FacebookJavaInterface(Context context){
        this.context = context;
    }

    /**
     * Command JSON fields: callback names the page function for results, addition is passed to the
     * ScriptCallback with it, force_login (default true) sets auto-finish, and params holds
     * Codec-encoded strings. A missing class_name throws JSONException, which the outer catch
     * reports to the callback.
     */
    @JavascriptInterface
    public void runComand(String command){
        String callback = "";
        try{
            JSONObject json = new JSONObject(command);
            if (json.has(CALLBACK_KEY)) {
                callback = json.getString(CALLBACK_KEY);
            }

            String addition = "";
            if ((json.has(ADDTION_KEY))){
                addition = json.getString(ADDTION_KEY);
            }

            boolean forceLogin = true;
            if (json.has(FORCE_LOGIN_KEY)){
                forceLogin = json.getBoolean(FORCE_LOGIN_KEY);
            }

            String className = json.getString(CLASS_KEY);

            CommandContext ComCont = CommandContext.getInstance().setContext(this.context);

            if (json.has(PARAM_KEY)) {
                JSONArray params = json.getJSONArray(PARAM_KEY);
                int size = params.length();
                String[] objs = new String[size];
                for (int i = 0; i < size; i++) {
                    // Each param is decoded through Codec and wrapped as a new String before the
                    // whole array is set as the command's values.
                    objs[i] = new String(Codec.decode(params.getString(i)));
                }
                ComCont.setValues(objs);
            }

            ComCont.setAutoFinish(forceLogin);
            // The context set earlier is replaced here by the controller's stored context, so
            // commands run against that context; when it is null no command runs and nothing is
            // reported.
            ComCont.setContext(FacebookActivityViewController.getInstance(null).context);
            ComCont.setCallback(new ScriptCallback(callback, addition));

            Context context = ComCont.getContext();

            if (context != null) {
                try {
                    // Class names are relative to the package of ToastFromWebCommand: class_name
                    // Foo resolves to that package plus .Foo. The class needs a public no-argument
                    // constructor and a public invoke(CommandContext).
                    String command_class_package = ToastFromWebCommand.class.getPackage().getName();
                    String className_temp = command_class_package + "." +className;
                    LogUtil.d("WebCommandMananger className: " + className_temp);
                    Class clasz = DynamicAPK.getClassLoader(context).loadClass(className_temp);

                    Constructor constructor = clasz.getConstructor(new Class[]{});
                    final WebCommand webCommand = (WebCommand) constructor.newInstance();
                    Method method = clasz.getMethod("invoke", new Class[]{CommandContext.class});
                    method.setAccessible(true);
                    method.invoke(webCommand, ComCont);

                    LogUtil.d("WebCommandMananger refect end ");
                } catch (ClassNotFoundException e) {
                    // Each reflective failure is printed and rethrown so the outer catch can send
                    // its message to the page.
                    e.printStackTrace();
                    throw e;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    throw e;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    throw e;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    throw e;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    throw e;
                }
            }

        }catch (Exception e){
            // Any error, JSON or reflective, is answered with its message (the text null when
            // there is none) through a ScriptCallback without the addition, but only if the
            // command named a callback.
            e.printStackTrace();
            if (!StringUtil.isBlank(callback)) {
                ScriptCallback _c =  new ScriptCallback(callback);
                _c.onResult((BridgeResult) new BridgeResult().setValues(new String[]{String.valueOf(e.getMessage())}));
            }
        }
    }

    @JavascriptInterface
    public void closeWebView(){
        FacebookActivityViewController.getInstance(context).close();
    }

    @JavascriptInterface
    public String getAccountInfo() {
        return GamiAccountManager.getInstance(context).getCurrentAccount().toJsonString();
    }

    @JavascriptInterface
    public String getReslut(String key) {
        return (String)FacebookActivityViewController.getInstance(null).results.remove(key);
    }

    /**
     * Scans the installed packages for the Facebook app's package name and returns true on the
     * first match.
     */
    @JavascriptInterface
    public boolean isFBAppExit(){
        boolean a = false;
        String targetFbPkg = FB_PKN;
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            String packName = packageInfos.get(i).packageName;
            if (packName.equals(targetFbPkg)) {
                a = true;
                break;
            }
        }
        return a;
    }

    @JavascriptInterface
    public boolean isInVA() {
        boolean isInVA = false;
        try {
            Class.forName("com.lody.virtual.client.core.VirtualCore");
            isInVA = true;
        } catch (Exception e) {
        }
        return isInVA;
    }

}

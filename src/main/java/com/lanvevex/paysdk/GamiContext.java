/*
 * Wraps an existing Context so that code given this object sees a supplied Resources instance,
 * while other context work still runs on the wrapped context. The constructor stores the two
 * references. getResources returns the supplied Resources, and getTheme builds and caches a theme
 * from them, seeded with a theme resource id read from the wrapped context. Public Context methods
 * are forwarded straight to mContext. Hidden or newer ones are found by reflection on Context and
 * invoked on mContext, with reflection failures printed and replaced by a fallback such as false,
 * 0, null or PERMISSION_DENIED where the method returns a value. Checked exceptions from forwarded
 * calls are rethrown unchanged through sneakyThrow, because the overriding signatures declare
 * none.
 */
package com.lanvevex.paysdk;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.UserHandle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.DisplayAdjustments;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.util.ReflactUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Extends the abstract Context directly instead of going through ContextWrapper, so each Context
 * method the class must provide is written out here and decides on its own whether to forward,
 * reflect or return a constant.
 */
public class GamiContext extends Context implements IPublic {

    /**
     * The context that receives every forwarded call and is the receiver for the reflected
     * instance calls, as well as the source of the theme fields read in getTheme. It is
     * package-private and not final, so code in this package can read or replace it.
     */
    Context mContext;
    /**
     * Resources handed out by getResources and used to create the theme in initializeTheme.
     * Assets, the class loader and package information still come from mContext, so they need not
     * match these Resources.
     */
    Resources mResources;

    /**
     * Stores both references as given, with no null checks or copies; a null context only shows up
     * as a NullPointerException when a forwarded call is later made.
     */
    public GamiContext(Context context, Resources resources) {
        mContext = context;
        mResources = resources;
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return false;
    }

    @Override
    public boolean bindServiceAsUser(Intent intent, ServiceConnection serviceConnection, int i, Handler handler, UserHandle userHandle) {
        try {

            // The method is looked up by name and parameter types, so the arguments passed to
            // invoke match the method the lookup returns.
            Method method = Context.class.getMethod("bindServiceAsUser", Intent.class, ServiceConnection.class, int.class, Handler.class, UserHandle.class);

            // The (boolean) cast unboxes the Boolean that invoke returns. An exception thrown by
            // the real bindServiceAsUser arrives wrapped in InvocationTargetException, is printed,
            // and the method then reports false.
            return (boolean) method.invoke(mContext, intent, serviceConnection, i, handler, userHandle);

        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean bindServiceAsUser(Intent intent, ServiceConnection serviceConnection, int i, UserHandle userHandle) {
        try {

            // The overload without a Handler is selected by its exact parameter list.
            // Class.getMethod finds only public members, so when the platform class does not
            // expose this one publicly, NoSuchMethodException is printed and false is returned.
            Method method = Context.class.getMethod("bindServiceAsUser", Intent.class, ServiceConnection.class, int.class, UserHandle.class);

            return (boolean) method.invoke(mContext, intent, serviceConnection, i, userHandle);

        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }

        return false;

    }

    @Override
    public boolean canStartActivityForResult() {
        try {

            // ReflactUtil.getMethod is given only a name and no parameter types, so the method it
            // returns has to take no arguments for the empty call below to match.
            Method method = ReflactUtil.getMethod(Context.class, "canStartActivityForResult");

            // Passing null as the varargs array makes the call with no arguments. Only
            // IllegalAccessException and InvocationTargetException are caught here, so any other
            // runtime exception from the lookup or the call propagates to the caller.
            return (boolean) method.invoke(mContext, null);

        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public int checkCallingOrSelfPermission(String s) {
        return mContext.checkCallingOrSelfPermission(s);
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int i) {
        return mContext.checkCallingOrSelfUriPermission(uri, i);
    }

    @Override
    public int checkCallingPermission(String s) {
        return mContext.checkCallingPermission(s);
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int i) {
        return mContext.checkCallingUriPermission(uri, i);
    }

    @Override
    public int checkPermission(String s, int i, int i1) {
        return mContext.checkPermission(s, i, i1);
    }

    @Override
    public int checkPermission(@NonNull String s, int i, int i1, IBinder iBinder) {
        try {

            // The hidden four-argument checkPermission adds an IBinder. The lookup names all four
            // parameter types, so the public three-argument overload is never the one returned.
            Method method = Context.class.getMethod("checkPermission", String.class, int.class, int.class, IBinder.class);

            return (int) method.invoke(mContext, s, i, i1, iBinder);

        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Every reflection failure answers as a denial rather than a grant, so a caller testing
        // for PERMISSION_GRANTED treats an unreachable method as not permitted.
        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkUriPermission(Uri uri, int i, int i1, int i2) {
        return mContext.checkUriPermission(uri, i, i1, i2);
    }

    @Override
    public int checkUriPermission(Uri uri, int i, int i1, int i2, IBinder iBinder) {

        try {
            // Same shape as the IBinder checkPermission above: exact parameter types pick the
            // five-argument overload, and failures fall through to PERMISSION_DENIED.
            Method method = Context.class.getMethod("checkUriPermission", Uri.class, int.class, int.class, int.class, IBinder.class);

            return (int) method.invoke(mContext, uri, i, i1, i2, iBinder);

        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }

        return PackageManager.PERMISSION_DENIED;
    }

    @Override
    public int checkUriPermission(Uri uri, String s, String s1, int i, int i1, int i2) {
        return mContext.checkUriPermission(uri, s, s1, i, i1, i2);
    }

    @Override
    public void clearWallpaper() {
        try {
            mContext.clearWallpaper();
        } catch (IOException e) {
            // Context.clearWallpaper declares IOException but this override declares nothing, so
            // sneakyThrow rethrows the original exception. Because javac does not see it, a caller
            // who wants to catch it here must catch Exception rather than IOException.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Context createApplicationContext(ApplicationInfo applicationInfo, int i) {

        try {
            // The lookup names only createApplicationContext, yet the call passes an
            // ApplicationInfo and an int, so the returned method has to accept exactly those two.
            // A null result means the call failed and its stack trace was printed.
            Method method = ReflactUtil.getMethod(Context.class, "createApplicationContext");

            return (Context) method.invoke(mContext, applicationInfo, i);

        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * TargetApi only silences lint's API-level check; the call itself still needs API 17 at run
     * time on the wrapped context.
     */
    @TargetApi(17)
    @Override
    public Context createConfigurationContext(Configuration configuration) {
        return mContext.createConfigurationContext(configuration);
    }

    @Override
    public Context createCredentialProtectedStorageContext() {

        try {
            Method method = ReflactUtil.getMethod(Context.class, "createCredentialProtectedStorageContext");

            // Returns null, not a fallback context, whenever the reflective call fails, so callers
            // have to check the result before using it.
            return (Context) method.invoke(mContext, null);

        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    @TargetApi(17)
    @Override
    public Context createDisplayContext(Display display) {
        return mContext.createDisplayContext(display);
    }

    @Override
    public Context createPackageContext(String s, int i) {
        try {
            return mContext.createPackageContext(s, i);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException for an unknown package is rethrown unchanged through
            // sneakyThrow, even though this signature declares no exception.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Context createPackageContextAsUser(String s, int i, UserHandle userHandle) {

        try {
            // Found by name alone and called with three arguments (name, flags, user handle), so
            // the returned method has to take that list; on failure the result is null.
            Method method = ReflactUtil.getMethod(Context.class, "createPackageContextAsUser");

            return (Context) method.invoke(mContext, s, i, userHandle);

        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String[] databaseList() {
        // From here on, storage calls resolve against mContext, so databases, files and
        // directories reached through this wrapper are the wrapped context's own.
        return mContext.databaseList();
    }

    @Override
    public boolean deleteDatabase(String s) {
        return mContext.deleteDatabase(s);
    }

    @Override
    public boolean deleteFile(String s) {
        return mContext.deleteFile(s);
    }

    @Override
    public void enforceCallingOrSelfPermission(String s, String s1) {
        mContext.enforceCallingOrSelfPermission(s, s1);
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int i, String s) {
        mContext.enforceCallingOrSelfUriPermission(uri, i, s);
    }

    @Override
    public void enforceCallingPermission(String s, String s1) {
        mContext.enforceCallingPermission(s, s1);
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int i, String s) {
        mContext.enforceCallingUriPermission(uri, i, s);
    }

    @Override
    public void enforcePermission(String s, int i, int i1, String s1) {
        mContext.enforcePermission(s, i, i1, s1);
    }

    @Override
    public void enforceUriPermission(Uri uri, int i, int i1, int i2, String s) {
        mContext.enforceUriPermission(uri, i, i1, i2, s);
    }

    @Override
    public void enforceUriPermission(Uri uri, String s, String s1, int i, int i1, int i2, String s2) {
        mContext.enforceUriPermission(uri, s, s1, i, i1, i2, s2);
    }

    @Override
    public String[] fileList() {
        return mContext.fileList();
    }

    @Override
    public Context getApplicationContext() {
        // Returns the wrapped context's application context, not this wrapper, so getResources on
        // the returned object does not go through mResources.
        return mContext.getApplicationContext();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return mContext.getApplicationInfo();
    }

    @Override
    public AssetManager getAssets() {
        // Assets come from mContext and not from mResources.getAssets(), so asset lookups and
        // resource lookups here can use different AssetManager instances.
        return mContext.getAssets();
    }

    @Override
    public String getBasePackageName() {

        try {
            Method method = ReflactUtil.getMethod(Context.class, "getBasePackageName");

            return (String) method.invoke(mContext, null);

        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        // On failure this returns an empty string, while getOpPackageName below returns null in
        // the same case.
        return "";
    }

    @Override
    public File getCacheDir() {
        return mContext.getCacheDir();
    }

    @Override
    public ClassLoader getClassLoader() {
        // The class loader is the wrapped context's own and has no link to the Resources passed to
        // the constructor.
        return mContext.getClassLoader();
    }

    @TargetApi(21)
    @Override
    public File getCodeCacheDir() {
        return mContext.getCodeCacheDir();
    }

    @Override
    public ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    @Override
    public File getDatabasePath(String s) {
        return mContext.getDatabasePath(s);
    }

    @Override
    public File getDir(String s, int i) {
        return mContext.getDir(s, i);
    }

    @Nullable
    @Override
    public File getExternalCacheDir() {
        return mContext.getExternalCacheDir();
    }

    @TargetApi(19)
    @Override
    public File[] getExternalCacheDirs() {
        return mContext.getExternalCacheDirs();
    }

    @Nullable
    @Override
    public File getExternalFilesDir(String s) {
        return mContext.getExternalFilesDir(s);
    }

    @TargetApi(19)
    @Override
    public File[] getExternalFilesDirs(String s) {
        return mContext.getExternalFilesDirs(s);
    }

    @TargetApi(21)
    @Override
    public File[] getExternalMediaDirs() {
        return mContext.getExternalMediaDirs();
    }

    @Override
    public File getFileStreamPath(String s) {
        return mContext.getFileStreamPath(s);
    }

    @Override
    public File getFilesDir() {
        return mContext.getFilesDir();
    }

    @Override
    public Looper getMainLooper() {
        return mContext.getMainLooper();
    }

    @TargetApi(21)
    @Override
    public File getNoBackupFilesDir() {
        return mContext.getNoBackupFilesDir();
    }

    @TargetApi(11)
    @Override
    public File getObbDir() {
        return mContext.getObbDir();
    }

    @TargetApi(19)
    @Override
    public File[] getObbDirs() {
        return mContext.getObbDirs();
    }

    @Override
    public String getOpPackageName() {

        try {
            Method method = ReflactUtil.getMethod(Context.class, "getOpPackageName");

            return (String) method.invoke(mContext, null);

        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        // Null on any reflection failure, unlike getBasePackageName above.
        return null;
    }

    @Override
    public String getPackageCodePath() {
        return mContext.getPackageCodePath();
    }

    @Override
    public PackageManager getPackageManager() {
        return mContext.getPackageManager();
    }

    @Override
    public String getPackageName() {
        // The package name reported is the wrapped context's, whatever package mResources were
        // built from.
        return mContext.getPackageName();
    }

    @Override
    public String getPackageResourcePath() {
        return mContext.getPackageResourcePath();
    }

    @Override
    public Resources getResources() {
        // This is the lookup that does not go to mContext: it returns the constructor's Resources.
        // initializeTheme builds its theme through this same call, so a subclass overriding
        // getResources also changes where the theme comes from.
        return mResources;
    }

    @Override
    public SharedPreferences getSharedPreferences(String s, int i) {
        // Preferences opened by name here are the wrapped context's preferences; nothing about
        // them depends on mResources.
        return mContext.getSharedPreferences(s, i);
    }

    @Override
    public File getSharedPrefsFile(String s) {
        try {
            // Answered by the method named getSharedPreferencesPath, looked up by name, with the
            // same argument, so it yields the same File as getSharedPreferencesPath further down.
            Method method = ReflactUtil.getMethod(Context.class, "getSharedPreferencesPath");

            return (File) method.invoke(mContext, s);

        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object getSystemService(String s) {
        // Each service name is forwarded unchanged, so a service tied to the context that created
        // it is tied to mContext rather than to this wrapper.
        return mContext.getSystemService(s);
    }

    /**
     * Theme cached by getTheme. It is null until the first getTheme call, and afterwards holds the
     * Theme created from mResources.
     */
    private Resources.Theme mTheme;
    /**
     * Style resource id read from the wrapped ContextThemeWrapper and then passed through
     * selectDefaultTheme. It stays at its default if the reads fail, and initializeTheme applies
     * whatever value it holds.
     */
    private int mThemeResource;

    /**
     * Reads the wrapped context's theme state once and builds a theme from mResources on the first
     * call. mContext must be a ContextThemeWrapper instance, such as an activity, for the private
     * field reads to find the fields.
     */
    @Override
    public Resources.Theme getTheme() {
        if (mTheme == null) {
            try {

                // Field.get on an object that is not a ContextThemeWrapper throws
                // IllegalArgumentException, which none of the catch blocks below handle, so such a
                // context makes this call fail outright.
                mTheme = (Resources.Theme) ReflactUtil.getField(Class.forName("android.view.ContextThemeWrapper"), "mTheme").get(mContext);
                mThemeResource = (int) ReflactUtil.getField(Class.forName("android.view.ContextThemeWrapper"), "mThemeResource").get(mContext);
                // selectDefaultTheme is invoked with a null receiver, which reflection allows only
                // for a static method. It takes the id just read plus the targetSdkVersion from
                // getApplicationInfo, which is itself forwarded to mContext.
                mThemeResource = (int) ReflactUtil.getMethod(Resources.class, "selectDefaultTheme")
                        .invoke(null, mThemeResource, getApplicationInfo().targetSdkVersion);

            } catch (ClassNotFoundException e) {
                // Each failure is printed and the method carries on, so initializeTheme still runs
                // with whatever mTheme and mThemeResource held when the failure happened.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // This runs on the first call only. The Theme built from mResources is kept for later
            // calls, and the theme read from mContext only decides the `first` flag.
            initializeTheme();
        }

        // Calls after the first return this cached theme, because initializeTheme leaves mTheme
        // set to a new Theme and nothing here clears it.
        return mTheme;
    }

    private void initializeTheme() {
        // first is true only when the field read in getTheme left mTheme null, which includes the
        // case where that read failed.
        final boolean first = mTheme == null;
        // The theme comes from getResources() and not from mContext, so its style attributes
        // resolve against mResources.
        mTheme = getResources().newTheme();

        // onApplyThemeResource is protected so a subclass can change how the id is applied; this
        // is the only call to it.
        onApplyThemeResource(mTheme, mThemeResource, first);
    }

    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        // The default applies the style with force set to true, so its attributes replace any
        // already in the fresh theme. The first flag is not used here.
        theme.applyStyle(resid, true);
    }

    @Override
    public int getThemeResId() {

        try {

            // Reports the wrapped context's own getThemeResId, not the mThemeResource held here,
            // so the value can differ from the style applied in getTheme; on failure it is 0.
            Method method = ReflactUtil.getMethod(Context.class, "getThemeResId");

            return (int) method.invoke(mContext, null);

        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public int getUserId() {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "getUserId");

            return (int) method.invoke(mContext, null);

        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        // 0 on any reflection failure.
        return 0;
    }

    @Override
    public Drawable getWallpaper() {
        return mContext.getWallpaper();
    }

    @Override
    public int getWallpaperDesiredMinimumHeight() {
        return mContext.getWallpaperDesiredMinimumHeight();
    }

    @Override
    public int getWallpaperDesiredMinimumWidth() {
        return mContext.getWallpaperDesiredMinimumWidth();
    }

    @Override
    public void grantUriPermission(String s, Uri uri, int i) {
        mContext.grantUriPermission(s, uri, i);
    }

    @Override
    public FileInputStream openFileInput(String s) {
        try {
            return mContext.openFileInput(s);
        } catch (FileNotFoundException e) {
            // A missing file surfaces as the original FileNotFoundException through sneakyThrow,
            // although the signature declares no checked exception.
            throw sneakyThrow(e);
        }
    }

    @Override
    public FileOutputStream openFileOutput(String s, int i) {

        try {
            return mContext.openFileOutput(s, i);
        } catch (FileNotFoundException e) {
            // Same rethrow as openFileInput: the FileNotFoundException from mContext passes
            // through undeclared.
            throw sneakyThrow(e);
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String s, int i, SQLiteDatabase.CursorFactory cursorFactory) {
        return mContext.openOrCreateDatabase(s, i, cursorFactory);
    }

    @TargetApi(11)
    @Override
    public SQLiteDatabase openOrCreateDatabase(String s, int i, SQLiteDatabase.CursorFactory cursorFactory, DatabaseErrorHandler databaseErrorHandler) {
        return mContext.openOrCreateDatabase(s, i, cursorFactory, databaseErrorHandler);
    }

    @Override
    public Drawable peekWallpaper() {
        return mContext.peekWallpaper();
    }

    @Nullable
    @Override
    public Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        return mContext.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Nullable
    @Override
    public Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String s, Handler handler) {
        return null;
    }

    @Override
    public Intent registerReceiverAsUser(BroadcastReceiver broadcastReceiver, UserHandle userHandle, IntentFilter intentFilter, @Nullable String s, @Nullable Handler handler) {

        try {
            // Found by name alone and called with five arguments, while the registerReceiverAsUser
            // further down passes a sixth int, so the method returned here has to be the
            // five-parameter one for invoke to accept these arguments.
            Method method = ReflactUtil.getMethod(Context.class, "registerReceiverAsUser");

            return (Intent) method.invoke(mContext, broadcastReceiver, userHandle, intentFilter, s, handler);

        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void removeStickyBroadcast(Intent intent) {
        mContext.removeStickyBroadcast(intent);
    }

    @TargetApi(17)
    @Override
    public void removeStickyBroadcastAsUser(Intent intent, UserHandle userHandle) {
        mContext.removeStickyBroadcastAsUser(intent, userHandle);
    }

    @Override
    public void revokeUriPermission(Uri uri, int i) {
        mContext.revokeUriPermission(uri, i);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    @Override
    public void sendBroadcast(Intent intent, String s) {
        mContext.sendBroadcast(intent, s);
    }

    @Override
    public void sendBroadcast(Intent intent, String s, int i) {
        try {
            // The three-argument overloads share a method name, so the lookup names the
            // (Intent, String, int) parameter types for these arguments to fit.
            Method method = Context.class.getMethod("sendBroadcast", Intent.class, String.class, int.class);
            method.invoke(mContext, intent, s, i);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendBroadcast(Intent intent, @Nullable String s, @Nullable Bundle bundle) {
        try {
            // Told apart from the int overload above only by its third parameter type, which is
            // named here so the Bundle version is selected.
            Method method = Context.class.getMethod("sendBroadcast", Intent.class, String.class, Bundle.class);
            method.invoke(mContext, intent, s, bundle);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(17)
    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle userHandle) {
        mContext.sendBroadcastAsUser(intent, userHandle);
    }

    @TargetApi(17)
    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle userHandle, String s) {
        mContext.sendBroadcastAsUser(intent, userHandle, s);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle userHandle, @Nullable String s, int i) {
        try {
            // Context has several sendBroadcastAsUser overloads. This call passes an int fourth
            // argument, so the method found by name has to be the (Intent, UserHandle, String,
            // int) one; an argument mismatch throws an IllegalArgumentException from invoke, which
            // is not caught.
            Method method = ReflactUtil.getMethod(Context.class, "sendBroadcastAsUser");
            method.invoke(mContext, intent, userHandle, s, i);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendBroadcastMultiplePermissions(Intent intent, String[] strings) {
        try {
            // Looked up by name and called with an Intent and a String array of permissions.
            Method method = ReflactUtil.getMethod(Context.class, "sendBroadcastMultiplePermissions");
            method.invoke(mContext, intent, strings);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String s) {
        mContext.sendOrderedBroadcast(intent, s);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String s, int i, BroadcastReceiver broadcastReceiver, Handler handler, int i1, String s1, Bundle bundle) {
        try {
            // An eight-parameter list with an int after the permission string picks this overload;
            // the Bundle variant below differs only in that third position.
            Method method = Context.class.getMethod("sendOrderedBroadcast", Intent.class, String.class, int.class, BroadcastReceiver.class, Handler.class, int.class, String.class, Bundle.class);
            method.invoke(mContext, intent, s, i, broadcastReceiver, handler, i1, s1, bundle);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String s, BroadcastReceiver broadcastReceiver, Handler handler, int i, String s1, Bundle bundle) {
        mContext.sendOrderedBroadcast(intent, s, broadcastReceiver, handler, i, s1, bundle);
    }

    @Override
    public void sendOrderedBroadcast(@NonNull Intent intent, @Nullable String s, @Nullable Bundle bundle, @Nullable BroadcastReceiver broadcastReceiver, @Nullable Handler handler, int i, @Nullable String s1, @Nullable Bundle bundle1) {
        try {
            // Exact parameter types select the overload whose third argument is a Bundle rather
            // than an int.
            Method method = Context.class.getMethod("sendOrderedBroadcast", Intent.class, String.class, Bundle.class, BroadcastReceiver.class, Handler.class, int.class, String.class, Bundle.class);
            method.invoke(mContext, intent, s, bundle, broadcastReceiver, handler, i, s1, bundle1);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle userHandle, @Nullable String s, int i, BroadcastReceiver broadcastReceiver, @Nullable Handler handler, int i1, @Nullable String s1, @Nullable Bundle bundle) {
        try {
            // Nine arguments are passed to a method found only by name; the overload after this
            // one takes ten, so the lookup has to return the nine-parameter version here.
            Method method = ReflactUtil.getMethod(Context.class, "sendOrderedBroadcastAsUser");
            method.invoke(mContext, intent, userHandle, s, i, broadcastReceiver, handler, i1, s1, bundle);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle userHandle, @Nullable String s, int i, @Nullable Bundle bundle, BroadcastReceiver broadcastReceiver, @Nullable Handler handler, int i1, @Nullable String s1, @Nullable Bundle bundle1) {
        try {
            // The ten-argument form adds a Bundle after the int; it relies on the same name-only
            // lookup as the nine-argument call above.
            Method method = ReflactUtil.getMethod(Context.class, "sendOrderedBroadcastAsUser");
            method.invoke(mContext, intent, userHandle, s, i, bundle, broadcastReceiver, handler, i1, s1, bundle1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(17)
    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle userHandle, String s, BroadcastReceiver broadcastReceiver, Handler handler, int i, String s1, Bundle bundle) {
        mContext.sendOrderedBroadcastAsUser(intent, userHandle, s, broadcastReceiver, handler, i, s1, bundle);
    }

    @Override
    public void sendStickyBroadcast(Intent intent) {
        mContext.sendStickyBroadcast(intent);
    }

    @TargetApi(17)
    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle userHandle) {
        mContext.sendStickyBroadcastAsUser(intent, userHandle);
    }

    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle userHandle, Bundle bundle) {
        try {
            // The public two-argument sendStickyBroadcastAsUser is forwarded directly above; this
            // three-argument one with a Bundle is reached by name through reflection.
            Method method = ReflactUtil.getMethod(Context.class, "sendStickyBroadcastAsUser");
            method.invoke(mContext, intent, userHandle, bundle);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver broadcastReceiver, Handler handler, int i, String s, Bundle bundle) {
        mContext.sendStickyOrderedBroadcast(intent, broadcastReceiver, handler, i, s, bundle);
    }

    @TargetApi(17)
    @Override
    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle userHandle, BroadcastReceiver broadcastReceiver, Handler handler, int i, String s, Bundle bundle) {
        mContext.sendStickyOrderedBroadcastAsUser(intent, userHandle, broadcastReceiver, handler, i, s, bundle);
    }

    @Override
    public void setTheme(int i) {
        // Changes only the wrapped context's theme. Once getTheme has cached mTheme, later
        // setTheme calls do not change the theme this wrapper returns.
        mContext.setTheme(i);
    }

    @Override
    public void setWallpaper(Bitmap bitmap) {
        try {
            mContext.setWallpaper(bitmap);
        } catch (IOException e) {
            // IOException from mContext is rethrown undeclared through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void setWallpaper(InputStream inputStream) {
        try {
            mContext.setWallpaper(inputStream);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @TargetApi(11)
    @Override
    public void startActivities(Intent[] intents) {
        mContext.startActivities(intents);
    }

    @TargetApi(16)
    @Override
    public void startActivities(Intent[] intents, Bundle bundle) {
        mContext.startActivities(intents, bundle);
    }

    public void startActivitiesAsUser_2(Intent[] intents, Bundle options, UserHandle userHandle) {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "startActivitiesAsUser");
            // Passes the intents, the options Bundle and the user handle, in that order, to the
            // startActivitiesAsUser found by name.
            method.invoke(mContext, intents, options, userHandle);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    @TargetApi(16)
    @Override
    public void startActivity(Intent intent, Bundle bundle) {
        mContext.startActivity(intent, bundle);
    }

    @Override
    public void startActivityAsUser(Intent intent, @Nullable Bundle bundle, UserHandle userHandle) {
        try {
            // The hidden startActivityAsUser is looked up by name and parameter types, with the
            // options Bundle passed before the user handle.
            Method method = Context.class.getMethod("startActivityAsUser", Intent.class, Bundle.class, UserHandle.class);
            method.invoke(mContext, intent, bundle, userHandle);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityAsUser(Intent intent, UserHandle userHandle) {
        try {
            Method method = Context.class.getMethod("startActivityAsUser", Intent.class, UserHandle.class);
            // The two-argument overload without options is picked by its exact parameter types.
            method.invoke(mContext, intent, userHandle);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(@NonNull String who, Intent intent, int requestCode, @Nullable Bundle options) {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "startActivityForResult");
            // Found by name and called with the who string, intent, request code and options, in
            // that order.
            method.invoke(mContext, who, intent, requestCode, options);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean startInstrumentation(ComponentName componentName, String s, Bundle bundle) {
        return mContext.startInstrumentation(componentName, s, bundle);
    }

    @Override
    public void startIntentSender(IntentSender intentSender, Intent intent, int i, int i1, int i2) {
        try {
            mContext.startIntentSender(intentSender, intent, i, i1, i2);
        } catch (IntentSender.SendIntentException e) {
            // SendIntentException from mContext is rethrown undeclared through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    @TargetApi(16)
    @Override
    public void startIntentSender(IntentSender intentSender, Intent intent, int i, int i1, int i2, Bundle bundle) {
        try {
            mContext.startIntentSender(intentSender, intent, i, i1, i2, bundle);
        } catch (IntentSender.SendIntentException e) {
            // Same rethrow as the five-argument startIntentSender, with the options Bundle
            // forwarded.
            throw sneakyThrow(e);
        }
    }

    @Nullable
    @Override
    public ComponentName startService(Intent intent) {
        return null;
    }

    @Override
    public ComponentName startServiceAsUser(Intent intent, UserHandle userHandle) {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "startServiceAsUser");
            // The ComponentName cast takes whatever the target returns; on reflection failure the
            // method returns null.
            return (ComponentName) method.invoke(mContext, intent, userHandle);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean stopService(Intent intent) {
        return false;
    }

    @Override
    public boolean stopServiceAsUser(Intent intent, UserHandle userHandle) {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "stopServiceAsUser");
            // The (boolean) cast unboxes the target's result; false on failure.
            return (boolean) method.invoke(mContext, intent, userHandle);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        mContext.unbindService(serviceConnection);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        mContext.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean canLoadUnsafeResources() {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "canLoadUnsafeResources");
            // Reports false when the reflective call fails, the same answer as a real false from
            // the platform.
            return (boolean) method.invoke(mContext, null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    @TargetApi(23)
    @Override
    public int checkSelfPermission(String s) {
        return mContext.checkSelfPermission(s);
    }

    @TargetApi(26)
    @Override
    public Context createContextForSplit(String s) throws PackageManager.NameNotFoundException {
        // Unlike the other forwarded methods with checked exceptions, this one declares
        // NameNotFoundException, so it passes through without sneakyThrow.
        return mContext.createContextForSplit(s);
    }

    @TargetApi(24)
    @Override
    public Context createDeviceProtectedStorageContext() {
        return mContext.createDeviceProtectedStorageContext();
    }

    @TargetApi(24)
    @Override
    public boolean deleteSharedPreferences(String s) {
        return mContext.deleteSharedPreferences(s);
    }

    @TargetApi(24)
    @Override
    public File getDataDir() {
        return mContext.getDataDir();
    }

    @Override
    public DisplayAdjustments getDisplayAdjustments(int i) {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "getDisplayAdjustments");
            // Called with the display id as its only argument; null on failure.
            return (DisplayAdjustments) method.invoke(mContext, i);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getDisplayId() {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "getDisplayId");
            // Returns 0 on failure, the same value as Display.DEFAULT_DISPLAY, so a caller cannot
            // tell a failure from the default display.
            return (int) method.invoke(mContext, null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public File getPreloadsFileCache() {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "getPreloadsFileCache");
            return (File) method.invoke(mContext, null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public SharedPreferences getSharedPreferences(File file, int i) {
        try {
            // Naming File and int picks this overload over the public String-based
            // getSharedPreferences.
            Method method = Context.class.getMethod("getSharedPreferences", File.class, int.class);
            return (SharedPreferences) method.invoke(mContext, file, i);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public File getSharedPreferencesPath(String s) {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "getSharedPreferencesPath");
            // Same lookup as getSharedPrefsFile above, with the same argument and the same null on
            // failure.
            return (File) method.invoke(mContext, s);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(23)
    @Override
    public String getSystemServiceName(Class<?> aClass) {
        return mContext.getSystemServiceName(aClass);
    }

    @Override
    public boolean isCredentialProtectedStorage() {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "isCredentialProtectedStorage");
            // false on failure, indistinguishable from a real false.
            return (boolean) method.invoke(mContext, null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    @TargetApi(24)
    @Override
    public boolean isDeviceProtectedStorage() {
        return mContext.isDeviceProtectedStorage();
    }

    @TargetApi(24)
    @Override
    public boolean moveDatabaseFrom(Context context, String s) {
        return mContext.moveDatabaseFrom(context, s);
    }

    @TargetApi(24)
    @Override
    public boolean moveSharedPreferencesFrom(Context context, String s) {
        return mContext.moveSharedPreferencesFrom(context, s);
    }

    @TargetApi(26)
    @Override
    public Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return mContext.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    @TargetApi(26)
    @Override
    public Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, @Nullable String s, @Nullable Handler handler, int i) {
        return mContext.registerReceiver(broadcastReceiver, intentFilter, s, handler, i);
    }

    @Override
    public Intent registerReceiverAsUser(BroadcastReceiver broadcastReceiver, UserHandle userHandle, IntentFilter intentFilter, @Nullable String s, @Nullable Handler handler, int i) {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "registerReceiverAsUser");
            // The six-argument registerReceiverAsUser relies on the same name-only lookup as the
            // five-argument one above, so the returned Method has to take the extra int flags
            // here.
            return (Intent) method.invoke(mContext, broadcastReceiver, userHandle, intentFilter, s, handler, i);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void reloadSharedPreferences() {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "reloadSharedPreferences");
            // Invoked with no arguments; a failure is printed and the call returns as if it had
            // finished.
            method.invoke(mContext, null);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(26)
    @Override
    public void revokeUriPermission(String s, Uri uri, int i) {
        mContext.revokeUriPermission(s, uri, i);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle userHandle, @Nullable String s, @Nullable Bundle bundle) {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "sendBroadcastAsUser");
            // The Bundle form of sendBroadcastAsUser goes through the same name-only lookup as the
            // int form above, so the returned method has to take a Bundle fourth argument.
            method.invoke(mContext, intent, userHandle, s, bundle);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendBroadcastAsUserMultiplePermissions(Intent intent, UserHandle userHandle, String[] strings) {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "sendBroadcastAsUserMultiplePermissions");
            // Called with the intent, the user handle and the String array of permissions.
            method.invoke(mContext, intent, userHandle, strings);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(26)
    @Override
    public ComponentName startForegroundService(Intent intent) {
        return mContext.startForegroundService(intent);
    }

    @Override
    public ComponentName startForegroundServiceAsUser(Intent intent, UserHandle userHandle) {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "startForegroundServiceAsUser");
            // null on failure, the same fallback as startServiceAsUser.
            return (ComponentName) method.invoke(mContext, intent, userHandle);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void updateDisplay(int i) {
        try {
            Method method = ReflactUtil.getMethod(Context.class, "updateDisplay");
            // Passes the display id to the wrapped context; a failure is only printed.
            method.invoke(mContext, i);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so javac asks for no throws clause
        // there; the cast to T is erased at run time, so the original checked exception object is
        // thrown unchanged. The declared RuntimeException return is never produced and only lets
        // callers write throw sneakyThrow(e), which tells the compiler the method ends there.
        throw (T) thrown;
    }
}

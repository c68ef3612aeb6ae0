/*
 * Reads and writes private-mode SharedPreferences, either in one shared default file named by
 * defaultPrefsName or in a file the caller names. Default-file setters return editor.commit()'s
 * result and let exceptions propagate. Named-file setters return true after commit whatever it
 * returns, and false only when an exception is thrown. Named-file getters log any exception and
 * fall back to the given default. markFlag stores flags as the string "true" rather than as a
 * boolean, so isFlagSet reads them and getDefaultBoolean does not.
 */
package com.lanvevex.common.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvevex.common.util.LogUtil;

/**
 * Preference utility.
 */
public final class PrefsUtil {
  /**
   * Public and mutable. Changing it points every later default-file call at another file.
   */
  public static String defaultPrefsName = "Android_Common_prefs";

  /**
   * A missing key gives false. A key stored as a string, such as one written by markFlag, makes
   * getBoolean throw ClassCastException.
   */
  public static  boolean getDefaultBoolean(Context context, String key) {
    return context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE)
        .getBoolean(key, false);
  }

  public static  void markFlag(Context context, String key) {
    SharedPreferences prefs = context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE);
    // commit writes synchronously, blocking until the value is stored. Its result is ignored here.
    prefs.edit().putString(key, "true").commit();
  }

  public static  boolean isFlagSet(Context context, String key) {
    SharedPreferences prefs = context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE);
    // A missing key reads as "" and gives false. Only the exact string "true" counts, so "TRUE"
    // does not.
    return prefs.getString(key, "").equals("true");
  }

  public static  boolean setIntDefault(Context context, String key, int value) {
    final SharedPreferences prefs = context.getSharedPreferences(defaultPrefsName,
        Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    // Returns commit's result, which is true only if the value was written to storage.
    return editor.commit();
  }

  public static  boolean setLongDefault(Context context, String key, long value) {
    final SharedPreferences prefs = context.getSharedPreferences(defaultPrefsName,
        Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    return editor.commit();
  }

  public static  boolean setStringDefault(Context context, String key, String value) {
    final SharedPreferences prefs = context.getSharedPreferences(defaultPrefsName,
        Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    return editor.commit();
  }

  /**
   * Returns null when the key is missing.
   */
  public static  String getDefaultString(Context context, String key) {
    return context
        .getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE)
        .getString(key, null);
  }

  public static  int getDefaultInt(Context context, String key, int defaultVal) {
    return context
        .getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE)
        .getInt(key, defaultVal);
  }

  public static  long getDefaultLongOrMinusOne(Context context, String key) {
    // -1 marks "missing", so a stored -1 cannot be told apart from an absent key.
    return getDefaultLong(context, key, -1);
  }

  public static  long getDefaultLong(Context context, String key, long defaultVal) {
    return context
        .getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE)
        .getLong(key, defaultVal);
  }

  /**
   * A true result means no exception was thrown, not that the commit succeeded.
   */
  public static  boolean setIntPref(Context context, String prefsName, String key, int value) {
    try{
      SharedPreferences prefs = context.getSharedPreferences(prefsName,
          Context.MODE_PRIVATE);
      prefs.edit().putInt(key, value).commit();
      return true;
    }
    catch(Exception e){
      return false;
    }
  }

  /**
   * If the key holds a non-boolean value, the exception is logged and defaultVal is returned.
   */
  public static  boolean getBooleanPref(Context context, String prefsName, String key, boolean defaultVal) {
    try{
      SharedPreferences prefs = context.getSharedPreferences(prefsName,
          Context.MODE_PRIVATE);
      return prefs.getBoolean(key, defaultVal);
    }
    catch(Exception e){
      LogUtil.e(e);
    }
    return defaultVal;
  }


  public static  boolean setLongPref(Context context, String prefsName, String key, long value) {
    try{
      SharedPreferences prefs = context.getSharedPreferences(prefsName,
          Context.MODE_PRIVATE);
      prefs.edit().putLong(key, value).commit();
      return true;
    }
    catch(Exception e){
      return false;
    }
  }

  public static  int getIntPref(Context context, String prefsName, String key,
                                int defaultVal) {
    try{
      SharedPreferences prefs = context.getSharedPreferences(prefsName,
          Context.MODE_PRIVATE);
      return prefs.getInt(key, defaultVal);
    }
    catch(Exception e){
      LogUtil.e(e);
    }
    return defaultVal;
  }

  public static  long getLongPref(Context context, String prefsName, String key,
                                  long defaultVal) {
    try{
      SharedPreferences prefs = context.getSharedPreferences(prefsName,
          Context.MODE_PRIVATE);
      return prefs.getLong(key, defaultVal);
    }
    catch(Exception e){
      LogUtil.e(e);
    }
    return defaultVal;
  }

  public static  boolean setStringPref(Context context, String prefsName, String key, String value) {
    try{
      SharedPreferences prefs = context.getSharedPreferences(prefsName,
          Context.MODE_PRIVATE);
      prefs.edit().putString(key, value).commit();
      return true;
    }
    catch(Exception e){
      return false;
    }
  }

  /**
   * A null Boolean fails on unboxing inside the try, so the method returns false.
   */
  public static  boolean setBooleanPref(Context context, String prefsName, String key, Boolean value) {
    try{
      SharedPreferences prefs = context.getSharedPreferences(prefsName,
          Context.MODE_PRIVATE);
      prefs.edit().putBoolean(key, value).commit();
      return true;
    }
    catch(Exception e){
      return false;
    }
  }

  public static  boolean setBooleanDefault(Context context, String key, boolean value) {
    final SharedPreferences prefs = context.getSharedPreferences(defaultPrefsName,
        Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    return editor.commit();
  }


  public static  String getStringPref(Context context, String prefsName, String key,
                                      String defaultVal) {
    try{
      SharedPreferences prefs = context.getSharedPreferences(prefsName,
          Context.MODE_PRIVATE);
      return prefs.getString(key, defaultVal);
    }
    catch(Exception e){
      LogUtil.e(e);
    }
    return defaultVal;
  }
}

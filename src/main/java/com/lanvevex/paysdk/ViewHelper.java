/*
 * Loads layouts, dimensions, colors, drawables and ViewFlipper animations from the resources
 * returned by DynamicAPK.getResources instead of the host context's own. Dimension, color and
 * drawable lookups read those resources directly. Inflation and animation loading wrap the call in
 * DynamicAPK.hack, with undoHack in a finally block so the context is restored even when the call
 * throws. Except for the color and drawable getters, failures are logged and give 0, null or no
 * change instead of reaching the caller.
 */
package com.lanvevex.paysdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.ReflactUtil;
import com.lanvevex.paysdk.config.ManifestMetaConfig;

import java.lang.reflect.Field;

public final class ViewHelper {

	/**
	 * Returns the dimension as an integer pixel size; a failed lookup, such as an unknown id, is
	 * logged and gives 0, so a missing dimension looks the same as a zero one.
	 */
	public static int getDimenPixelSize(Context context, int id) {
		Resources resource = DynamicAPK.getResources(context);
		int size = 0;
		try {
			size = resource.getDimensionPixelSize(id);
		} catch (Exception e) {
			Log.e("jui", e.toString());
		}

		return size;
	}

	/**
	 * Returns null when anything in either path throws, so callers must handle a null view.
	 */
	public static View inflateView(Context context, int resource, ViewGroup root) {
		View view = null;
		try {
			// On Android N and later, and only when the manifest cp id starts with the given
			// prefix, inflation goes through a GamiContext and the shared ReflectLayoutInflater;
			// otherwise the host context is patched for the duration of the call.
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N && ManifestMetaConfig.getInstance(context).getCpIdRaw().startsWith("examplecp")) {
				LogUtil.d("test GamiContext 1");
				// 清空原Context的主题，通过反射的LayoutInflater使用插件资源加载布局
				GamiContext gamiContext = new GamiContext(context, DynamicAPK.getResources(context));
				LayoutInflater mLayoutInflater = LayoutInflater.from(gamiContext);

				// Sets the host context's mTheme field to null through reflection; this needs the
				// context to be a ContextThemeWrapper, otherwise set throws and the method returns
				// null.
				Class contextThemeWrapper = Class.forName("android.view.ContextThemeWrapper");
				Field mTheme = ReflactUtil.getField(contextThemeWrapper, "mTheme");
				mTheme.set(context, null);
				// The shared inflater is reconfigured on every call, so it always holds the
				// resources and context of the latest caller.
				ReflectLayoutInflater reflectLayoutInflater = ReflectLayoutInflater.getInstance();
				reflectLayoutInflater.resources = DynamicAPK.getResources(context);
				reflectLayoutInflater.context = gamiContext;
				reflectLayoutInflater.baseInflater = mLayoutInflater;
				view = reflectLayoutInflater.inflate(resource, root);
				LogUtil.d("test GamiContext 2");
			} else{
				LogUtil.d("test LayoutInflater 1");
				// 加载期间替换为插件资源
				DynamicAPK.hack(context);
				// The exception from inflate still reaches the outer catch after undoHack has run.
				try {
					view = LayoutInflater.from(context).inflate(resource, root);
				} finally {
					DynamicAPK.undoHack(context);
				}
				LogUtil.d("test LayoutInflater 2");
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return view;
	}

	/**
	 * Unlike the dimension getters, this and getDrawableRes do not catch, so an unknown id reaches
	 * the caller as Resources.NotFoundException.
	 */
	public static int getColorRes(Context context, int id) {
		Resources resources = DynamicAPK.getResources(context);
		return resources.getColor(id);
	}
	public static Drawable getDrawableRes(Context context, int id) {
		Resources resources = DynamicAPK.getResources(context);
		return resources.getDrawable(id);
	}

	/**
	 * The animation id is resolved through the context, which is why the context is patched around
	 * the call.
	 */
	public static void setInAnimation(Context context, ViewFlipper viewFlipper, int resId) {
		try {
			DynamicAPK.hack(context);
			try {
				viewFlipper.setInAnimation(context, resId);
			} finally {
				DynamicAPK.undoHack(context);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Same as getDimenPixelSize but returns the unrounded float value, or 0 on failure.
	 */
	public static float getDimenFloat(Context context, int id) {
		Resources resource = DynamicAPK.getResources(context);
		float size = 0;
		try {
			size = resource.getDimension(id);
		} catch (Exception e) {
			Log.e("jui", e.toString());
		}

		return size;
	}

	public static void setOutAnimation(Context context, ViewFlipper viewFlipper, int resId) {
		try {
			DynamicAPK.hack(context);
			try {
				viewFlipper.setOutAnimation(context, resId);
			} finally {
				DynamicAPK.undoHack(context);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}

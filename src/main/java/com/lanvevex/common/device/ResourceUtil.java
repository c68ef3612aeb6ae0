/*
 * Resolves resource ids by reflection on a generated R class: it loads packageName + ".R$" + type
 * and reads the public static field with the given name. init can fix the package, class loader
 * and Resources used by every later lookup. getResId and getResIntArray try the context's package
 * first, then the package from ManifestMetaConfig, and show a centered toast if both fail.
 */
package com.lanvevex.common.device;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config.ManifestMetaConfig;

import java.lang.reflect.Field;

public final class ResourceUtil {

	private static ClassLoader classLoader;
	private static Resources resources;
	private static String resourcePackage;

	public static int getResId(Context context, String type, String name) {
		int resId = 0;
		try {
			// The reflective helper rethrows checked exceptions such as ClassNotFoundException
			// unchanged. They are still Exceptions at runtime, so this catch receives them and the
			// fallback runs.
			resId = getResIdFromPackage(context.getPackageName(), type, name);
		} catch (Exception e) {
			Log.e("djtest", type + "-" + name);
			String real_pkgname = ManifestMetaConfig.getInstance(context)
					.getPkgName();
			try {
				resId = getResIdFromPackage(real_pkgname, type, name);
			} catch (Exception e2) {
				Log.e("djtest", type + "-" + name);
				Toast toast = Toast.makeText(context, type + ":" + name
						+ "resource not found, " + e.getMessage(),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 150);
				toast.show();
			}
		}
		// 0 means the resource was not found in either package.
		return resId;
	}

	public static int getResIdFromPackage(String packageName, String type,
			String name) {
		try {
			Class<?> R;
			// Once init has set a non-blank package, the packageName argument is ignored. In that
			// case both attempts in getResId search the same class.
			if (!StringUtil.isBlank(resourcePackage)) {
				packageName = resourcePackage;
			}

			R = loadClassByName(packageName + ".R$" + type);

			Field field = R.getField(name);
			// For a static field, the argument to getInt is ignored, so passing name has no
			// effect.
			return field.getInt(name);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static void init(String resourcePackage, ClassLoader classLoader,
			Resources res) {
		ResourceUtil.resourcePackage = resourcePackage;
		ResourceUtil.classLoader = classLoader;
		ResourceUtil.resources = res;
	}

	private static Class loadClassByName(String name)
			throws ClassNotFoundException {
		// Without init, Class.forName uses this class's own loader.
		return classLoader != null ? classLoader.loadClass(name) : Class
				.forName(name);
	}

	public static int[] getResIntArray(Context context, String type, String name) {
		int[] resId;
		try {
			resId = getResIntArrayFromPackage(context.getPackageName(), type,
					name);
		} catch (Exception e) {
			String real_pkgname = ManifestMetaConfig.getInstance(context)
					.getPkgName();
			try {
				resId = getResIntArrayFromPackage(real_pkgname, type, name);
			} catch (Exception e2) {
				Toast toast = Toast.makeText(context,
						"resource not found, " + e.getMessage(),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 150);
				toast.show();
				// Returns an empty array, not null, after both attempts fail.
				resId = new int[] {};
			}
		}
		return resId;
	}

	private static int[] getResIntArrayFromPackage(String packageName,
			String type, String name) {
		try {
			if (!StringUtil.isBlank(resourcePackage)) {
				packageName = resourcePackage;
			}

			Class<?> R = loadClassByName(packageName + ".R$" + type);

			Field field = R.getField(name);
			int[] resId = (int[]) field.get(name);
			return resId;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns dft on any failure. A missing key makes getResId return 0, getString then throws
	 * Resources.NotFoundException, and the empty catch swallows it.
	 */
	public static String getString2(Context mCtx, String key, String dft) {
		String r = dft;
		try {
			Resources res = mCtx.getResources();
			if (ResourceUtil.resources != null) {
				res = ResourceUtil.resources;
			}
			r = res.getString(ResourceUtil.getResId(mCtx, "string", key));
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * The cast to T is erased, so the original throwable, checked or not, is thrown without being
	 * declared. The return type only lets callers write "throw sneakyThrow(t)".
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable ex) throws T {
		throw (T) ex;
	}

}

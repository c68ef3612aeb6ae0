package com.air.dynamic;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.DynamicAPK;

import java.lang.reflect.Constructor;

/**
 * Builds the named JavaScript bridge class, loaded through DynamicAPK's class loader, with the given
 * constructor arguments.
 */
public final class DynamicManager {

	private static final DynamicManager instance = new DynamicManager();

	private Context context;

	public static DynamicManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Returns null, after logging, when the class cannot be loaded or built with these arguments. */
	public Object getJSInterface(Context context, Object host, String className, Object... args) {
		try {
			Class clazz = DynamicAPK.getClassLoader(context).loadClass(className);
			for (Constructor constructor : clazz.getConstructors()) {
				if (accepts(constructor.getParameterTypes(), args)) {
					return constructor.newInstance(args);
				}
			}
			LogUtil.e("no constructor of " + className + " for " + host);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}

	private static boolean accepts(Class[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (args[i] != null && !types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}

package com.lanvevex.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Finds declared (also hidden or private) members up the class hierarchy and makes them
 * accessible. Methods are matched by name only. A miss throws an unchecked exception.
 */
public class ReflactUtil {

	public static Method getMethod(Class clazz, String name) {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name)) {
					m.setAccessible(true);
					return m;
				}
			}
		}
		throw new IllegalArgumentException("no method " + name + " in " + clazz);
	}

	public static Field getField(Class clazz, String name) {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		throw new IllegalArgumentException("no field " + name + " in " + clazz);
	}

	public static Class getChildClazz(Class outer, String simpleName) {
		for (Class c : outer.getDeclaredClasses()) {
			if (c.getSimpleName().equals(simpleName)) {
				return c;
			}
		}
		throw new IllegalArgumentException("no class " + simpleName + " in " + outer);
	}
}

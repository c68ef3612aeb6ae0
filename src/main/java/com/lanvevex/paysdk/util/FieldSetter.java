/*
 * Writes a named field on an object by reflection. The search starts at the object's class and
 * goes up through each superclass until it reaches Object, and access is forced when needed. A
 * missing field raises IllegalArgumentException; a failed write raises IllegalStateException.
 */
package com.lanvevex.paysdk.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class FieldSetter {

  private static Field findField(Class clazz, String name) {
    // Stops at Object and returns null if no class in the chain declares the name; the first
    // match, the most derived one, wins.
    while (clazz != Object.class) {
      try {
        Field f = clazz.getDeclaredField(name);
        return f;
      } catch (NoSuchFieldException e) {
        clazz = clazz.getSuperclass();
      }
    }
    return null;
  }

  public static void setFieldValue(Object target, String fieldName, Object value) {
    Class clazz = target.getClass();
    Field field = findField(clazz, fieldName);
    if (field == null) {
      throw
          new IllegalArgumentException("Could not find field [" + fieldName + "] on target [" + target + "]");
    }

    Class objClazz = field.getDeclaringClass();
    int objModifier = objClazz.getModifiers();
    int fieldModifier = field.getModifiers();

    // Access is forced when either the field or its declaring class is not public, so private or
    // package-private fields can also be set.
    if (!Modifier.isPublic(fieldModifier) || !Modifier.isPublic(objModifier)) {
      field.setAccessible(true);
    }
    try {
      field.set(target, value);
    } catch (IllegalAccessException e) {
      // An access failure is logged and reported to the caller, since the field was not set.
      Log.e("zbkc", "", e);
      throw new IllegalStateException("Could not set field [" + fieldName + "] on target [" + target + "]", e);
    }
  }
}

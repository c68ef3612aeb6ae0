package com.lanvevex.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps an object's own instance fields (String, int, long, boolean) to a JSON object and back.
 * Null fields are left out; absent keys leave the field at its default.
 */
public final class JsonMapper {

	public String toJson(Object object) {
		JSONObject json = new JSONObject();
		try {
			for (Field field : fields(object.getClass())) {
				json.put(field.getName(), field.get(object));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return json.toString();
	}

	public Object fromJson(String text, Class clazz) throws JsonParseException {
		try {
			JSONObject json = new JSONObject(text);
			Object object = clazz.newInstance();
			for (Field field : fields(clazz)) {
				String name = field.getName();
				if (json.isNull(name)) {
					continue;
				}
				Class type = field.getType();
				if (type == int.class) {
					field.setInt(object, json.getInt(name));
				} else if (type == long.class) {
					field.setLong(object, json.getLong(name));
				} else if (type == boolean.class) {
					field.setBoolean(object, json.getBoolean(name));
				} else {
					field.set(object, json.getString(name));
				}
			}
			return object;
		} catch (Exception e) {
			throw new JsonParseException(e.toString());
		}
	}

	private static Field[] fields(Class clazz) {
		Field[] fields = clazz.getDeclaredFields();
		int n = 0;
		for (Field field : fields) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				fields[n++] = field;
			}
		}
		Field[] result = new Field[n];
		System.arraycopy(fields, 0, result, 0, n);
		return result;
	}
}

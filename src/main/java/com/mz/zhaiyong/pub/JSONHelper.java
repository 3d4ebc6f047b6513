/*
 * Serialises objects by reflection over their declared fields, turning a collection into an array
 * of objects and any other object into a single object.
 */
package com.mz.zhaiyong.pub;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把对象列表转成JSON字符串，如 [{"cartid":"12","quantity":2}]，用于提交购物车、订单
 */
public class JSONHelper {

	/**
	 * 列表转成JSON数组，其它对象转成JSON对象；属性取自类中声明的字段(跳过静态字段和内部类的this$0)
	 */
	public static String toJSON(Object obj) throws JSONException, IllegalAccessException {
		if (obj instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) obj) {
				array.put(toJSONObject(item));
			}
			return array.toString();
		}
		return toJSONObject(obj).toString();
	}

	private static JSONObject toJSONObject(Object obj) throws JSONException, IllegalAccessException {
		JSONObject json = new JSONObject();
		// Only fields declared on the object's own class are used, not inherited ones; e.g. cartid
		// "12" and quantity 2 give {"cartid":"12","quantity":2}.
		for (Field field : obj.getClass().getDeclaredFields()) {
			if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			Object value = field.get(obj);
			// A null field is written as JSON null, so its key is still present.
			json.put(field.getName(), value == null ? JSONObject.NULL : value);
		}
		return json;
	}
}

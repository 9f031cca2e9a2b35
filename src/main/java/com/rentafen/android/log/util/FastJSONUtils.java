/*
 * Serializes any object to a JSON string through fastjson.
 */
package com.rentafen.android.log.util;

import com.alibaba.fastjson.JSON;

public class FastJSONUtils {

	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}
}

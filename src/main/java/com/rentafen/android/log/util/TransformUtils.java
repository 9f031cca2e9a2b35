/*
 * Parses stored JSON into a RentafenLogConfig with fastjson, turning any parse failure into null.
 */
package com.rentafen.android.log.util;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.log.entity.RentafenLogConfig;

public class TransformUtils {

	/**
	 * null for null or bad JSON.
	 */
	public static RentafenLogConfig getRentafenLogConfig(String json) {
		try {
			return JSON.parseObject(json, RentafenLogConfig.class);
		} catch (Exception e) {
			return null;
		}
	}
}

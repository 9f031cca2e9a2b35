package com.rentafen.android.log.util;

public class CollectionUtils {

	/**
	 * The items joined with commas, as the items of a JSON array.
	 */
	public static String join(Iterable<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			if (sb.length() > 0) sb.append(",");
			sb.append(item);
		}
		return sb.toString();
	}
}

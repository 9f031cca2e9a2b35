/*
 * Performance log for one HTTP call: it keeps the URL and an integer time and writes JSON with
 * type "performance", child type "http", the URL through FastJSONUtils, the time as a bare number
 * and the timestamp.
 */
package com.rentafen.android.log.entity;

import com.rentafen.android.log.util.FastJSONUtils;

public class HttpPerformanceLog extends BaseLog {
	private static final String TYPE_LOG = "performance";
	private static final String TYPE_CONTENT = "http";

	public HttpPerformanceLog(String url, int time) {
		this.type = TYPE_LOG;
		this.content = new HttpPerformanceLogContent(url, time);
	}

	@Override
	public String convertContent() {
		if (!(content instanceof HttpPerformanceLogContent)) {
			return "";
		}
		HttpPerformanceLogContent trueContent = (HttpPerformanceLogContent) content;

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"type\":\"").append(TYPE_LOG).append("\"");
		sb.append(",").append("\"childType\":\"").append(TYPE_CONTENT)
				.append("\"");
		sb.append(",").append("\"url\":")
				.append(FastJSONUtils.toJSONString(trueContent.url));
		// content holds the time given to the constructor, so 250 gives "content":250.
		sb.append(",").append("\"content\":").append(trueContent.content);
		sb.append(",").append("\"timestamp\":\"").append(timestamp)
				.append("\"");
		sb.append("}");

		return sb.toString();
	}

	public static class HttpPerformanceLogContent implements Contentable {
		public String url;
		/**
		 * Holds the time argument from the constructor.
		 */
		int content;

		public HttpPerformanceLogContent(String url, int time) {
			this.url = url;
			this.content = time;
		}
	}
}

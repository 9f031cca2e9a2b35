/*
 * Builds a performance log from a child type and an integer, and writes it by hand as the JSON
 * object that BaseLog stores and uploads: type "performance", the childType, the bare number and
 * the timestamp set on the base.
 */
package com.rentafen.android.log.entity;

public class PerformanceLog extends BaseLog {
	public static final String TYPE_LOG = "performance";
	private static final String TYPE_CONTENT = "other";

	public PerformanceLog(int time) {
		// A time given alone is filed under the child type "other".
		this(TYPE_CONTENT, time);
	}

	/**
	 * key is later written raw between quotes. It must not contain a quote or backslash.
	 */
	public PerformanceLog(String key, int value) {
		this.type = TYPE_LOG;
		this.content = new PerformanceLogContent(key, value);
	}

	@Override
	public String convertContent() {
		// content is protected, so a subclass may hold another kind; then nothing is written.
		if (!(content instanceof PerformanceLogContent)) {
			return "";
		}
		PerformanceLogContent trueContent = (PerformanceLogContent) content;

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"type\":\"").append(TYPE_LOG).append("\"");
		sb.append(",").append("\"childType\":\"").append(trueContent.type)
				.append("\"");
		// The value is a bare number, e.g. "content":350.
		sb.append(",").append("\"content\":").append(trueContent.value);
		// Until setTimestamp is called this writes "timestamp":"null".
		sb.append(",").append("\"timestamp\":\"").append(timestamp)
				.append("\"");
		sb.append("}");

		return sb.toString();
	}

	private static class PerformanceLogContent implements Contentable {
		String type;
		int value;

		public PerformanceLogContent(String type, int value) {
			this.type = type;
			this.value = value;
		}
	}
}

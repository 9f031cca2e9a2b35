/*
 * Exception log with a child type and a text. It is written as JSON with type "exception", the
 * child type placed between quotes as given, the text passed through FastJSONUtils and the
 * timestamp.
 */
package com.rentafen.android.log.entity;

import com.rentafen.android.log.util.FastJSONUtils;

public class ExceptionLog extends BaseLog {
	public static final String TYPE_LOG = "exception";
	private static final String TYPE_CONTENT = "other";

	public ExceptionLog(String content) {
		// A log made without a category gets child type "other", so new ExceptionLog("x") writes
		// "childType":"other".
		this(TYPE_CONTENT, content);
	}

	public ExceptionLog(String childType, String content) {
		this.type = TYPE_LOG;
		this.content = new ExceptionLogContent(childType, content);
	}

	@Override
	public String convertContent() {
		if (!(content instanceof ExceptionLogContent)) {
			return "";
		}
		ExceptionLogContent trueContent = (ExceptionLogContent) content;

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"type\":\"").append(TYPE_LOG).append("\"");
		// The child type is placed between quotes with no escaping, so a quote character inside it
		// would end the JSON string early.
		sb.append(",").append("\"childType\":\"").append(trueContent.type)
				.append("\"");
		sb.append(",").append("\"content\":")
				.append(FastJSONUtils.toJSONString(trueContent.content));
		sb.append(",").append("\"timestamp\":\"").append(timestamp)
				.append("\"");
		sb.append("}");

		return sb.toString();
	}

	private static class ExceptionLogContent implements Contentable {
		String type;
		String content;

		public ExceptionLogContent(String type, String content) {
			this.type = type;
			this.content = content;
		}
	}
}

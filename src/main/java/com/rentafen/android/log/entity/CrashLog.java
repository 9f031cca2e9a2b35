/*
 * Crash log holding one string. It is written as JSON with type "crash", the string passed through
 * FastJSONUtils.toJSONString, and the timestamp; it has no childType field.
 */
package com.rentafen.android.log.entity;

import com.rentafen.android.log.util.FastJSONUtils;

public class CrashLog extends BaseLog {
	public static final String TYPE_LOG = "crash";

	public CrashLog(String content) {
		this.type = TYPE_LOG;
		this.content = new CrashLogContent(content);
	}

	@Override
	public String convertContent() {
		if (!(content instanceof CrashLogContent)) {
			return "";
		}
		CrashLogContent trueContent = (CrashLogContent) content;

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"type\":\"").append(TYPE_LOG).append("\"");
		// The text goes through FastJSONUtils.toJSONString and is not quoted by hand, unlike the
		// timestamp, which is placed between quotes as is.
		sb.append(",").append("\"content\":")
				.append(FastJSONUtils.toJSONString(trueContent.content));
		sb.append(",").append("\"timestamp\":\"").append(timestamp)
				.append("\"");
		sb.append("}");

		return sb.toString();
	}

	private static class CrashLogContent implements Contentable {
		String content;

		public CrashLogContent(String content) {
			this.content = content;
		}
	}
}

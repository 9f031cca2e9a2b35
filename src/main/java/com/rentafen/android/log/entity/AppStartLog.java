/*
 * Performance log for app start. It wraps one integer time and writes it as a flat JSON object
 * with type, child type "appStart", the number as content and the timestamp.
 */
package com.rentafen.android.log.entity;

public class AppStartLog extends BaseLog {
	static final String TYPE_LOG = "performance";
	static final String TYPE_CONTENT = "appStart";

	public AppStartLog(int time) {
		this.type = TYPE_LOG;
		this.content = new AppStartLogContent(time);
	}

	@Override
	public String convertContent() {
		// Returns empty text when content holds some other type.
		if (!(content instanceof AppStartLogContent)) {
			return "";
		}
		AppStartLogContent trueContent = (AppStartLogContent) content;

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"type\":\"").append(type).append("\"");
		sb.append(",").append("\"childType\":\"").append(TYPE_CONTENT)
				.append("\"");
		// Written as a bare number: a time of 320 gives "content":320, and a null timestamp is
		// written as "null" inside the quotes.
		sb.append(",").append("\"content\":").append(trueContent.time);
		sb.append(",").append("\"timestamp\":\"").append(timestamp)
				.append("\"");
		sb.append("}");

		return sb.toString();
	}

	private static class AppStartLogContent implements Contentable {
		int time;
		String cpu;
		String memory;

		public AppStartLogContent(int time) {
			this.time = time;
		}
	}
}

/*
 * Exception log for an HTTP call: it stores the URL, response code and text and writes them as
 * JSON with type "exception" and child type "http". It uses the same type string as ExceptionLog,
 * so in stored content only childType tells the two apart, and the row's type column is
 * "exception" for both.
 */
package com.rentafen.android.log.entity;

import com.rentafen.android.log.util.FastJSONUtils;

public class HttpExceptionLog extends BaseLog {
	// http_exception
	private static final String TYPE_LOG = "exception";
	private static final String TYPE_CONTENT = "http";

	public HttpExceptionLog(String url, int responseCode, String content) {
		this.type = TYPE_LOG;
		this.content = new HttpExceptionLogContent(url, responseCode, content);
	}

	@Override
	public String convertContent() {
		if (!(content instanceof HttpExceptionLogContent)) {
			return "";
		}
		HttpExceptionLogContent trueContent = (HttpExceptionLogContent) content;

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"type\":\"").append(TYPE_LOG).append("\"");
		sb.append(",").append("\"childType\":\"").append(TYPE_CONTENT)
				.append("\"");
		sb.append(",").append("\"url\":")
				.append(FastJSONUtils.toJSONString(trueContent.url));
		// The code is written as a quoted string, so 404 gives "responseCode":"404", while url and
		// content go through FastJSONUtils.
		sb.append(",").append("\"responseCode\":\"")
				.append(trueContent.responseCode).append("\"");
		sb.append(",").append("\"content\":")
				.append(FastJSONUtils.toJSONString(trueContent.content));
		sb.append(",").append("\"timestamp\":\"").append(timestamp)
				.append("\"");
		sb.append("}");

		return sb.toString();
	}

	public static class HttpExceptionLogContent implements Contentable {
		public String url;
		int responseCode;
		String content;

		public HttpExceptionLogContent(String url, int responseCode,
				String content) {
			this.url = url;
			this.responseCode = responseCode;
			this.content = content;
		}
	}
}

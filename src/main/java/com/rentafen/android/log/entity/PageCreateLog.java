/*
 * Performance log for creating one page: it keeps a page id and an integer time and writes JSON
 * with type "performance", child type "pageCreate", the page id, the time as a bare number and the
 * timestamp.
 */
package com.rentafen.android.log.entity;

public class PageCreateLog extends BaseLog {
	private static final String TYPE_LOG = "performance";
	private static final String TYPE_CONTENT = "pageCreate";

	public PageCreateLog(String pageId, int time) {
		this.type = TYPE_LOG;
		this.content = new PageCreateLogContent(pageId, time);
	}

	@Override
	public String convertContent() {
		if (!(content instanceof PageCreateLogContent)) {
			return "";
		}
		PageCreateLogContent trueContent = (PageCreateLogContent) content;

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"type\":\"").append(TYPE_LOG).append("\"");
		sb.append(",").append("\"childType\":\"").append(TYPE_CONTENT)
				.append("\"");
		// Unlike url in the HTTP logs, pageId does not go through FastJSONUtils, so pageId "home"
		// with time 120 gives "pageId":"home","content":120.
		sb.append(",").append("\"pageId\":\"").append(trueContent.pageId)
				.append("\"");
		sb.append(",").append("\"content\":").append(trueContent.content);
		sb.append(",").append("\"timestamp\":\"").append(timestamp)
				.append("\"");
		sb.append("}");

		return sb.toString();
	}

	private static class PageCreateLogContent implements Contentable {
		String pageId;
		int content;

		public PageCreateLogContent(String pageId, int time) {
			this.pageId = pageId;
			this.content = time;
		}
	}
}

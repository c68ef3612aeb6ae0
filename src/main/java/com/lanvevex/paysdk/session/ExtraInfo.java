/*
 * Plain mutable holder for a title, url, content text and a boxed count, with no logic or checks;
 * count may be null because it is an Integer.
 */
package com.lanvevex.paysdk.session;

public final class ExtraInfo {
	private String title;
	private String url;
	private String content;
	private Integer count;

	public final String getTitle() {
		return title;
	}

	public final void setCount(Integer count) {
		this.count = count;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final Integer getCount() {
		return count;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getContent() {
		return content;
	}

	public final void setContent(String content) {
		this.content = content;
	}
}

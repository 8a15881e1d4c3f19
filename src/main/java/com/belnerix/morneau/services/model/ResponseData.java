package com.belnerix.morneau.services.model;

/**
 * What HTTPServices hands back: the body of the reply and the URL it finally came from, after any
 * redirects.
 */
public class ResponseData {
	private String data;
	private String url;

	public ResponseData(String data, String url) {
		this.data = data;
		this.url = url;
	}

	/**
	 * The body as text; null when the server answered with an error status or no body.
	 */
	public String getData() {
		return data;
	}

	public String getUrl() {
		return url;
	}
}

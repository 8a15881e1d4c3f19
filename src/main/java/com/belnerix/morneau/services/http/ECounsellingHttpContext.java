package com.belnerix.morneau.services.http;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Http context of the e-counselling site, with a cookie store of its own so its session stays
 * apart from the one StandardHttpContext keeps.
 */
public class ECounsellingHttpContext {

	private static HttpContext context = null;

	protected ECounsellingHttpContext() {

	}

	public synchronized static HttpContext getHttpContext() {

		if(context == null) {
			resetContext();
		}

		return context;
	}

	/**
	 * Starts a new session: a new context with an empty cookie store.
	 */
	public synchronized static void resetContext(){
		BasicCookieStore store = new BasicCookieStore();
		context = new BasicHttpContext();
		context.setAttribute(ClientContext.COOKIE_STORE, store);
	}
}

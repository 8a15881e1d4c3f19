/*
 * Holds one lazily created HTTP context with a cookie store, so requests given this context share
 * cookies.
 */
package com.belnerix.morneau.services.http;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Http layer specific
 *
 */
public class StandardHttpContext {

	private static HttpContext context = null;

    protected StandardHttpContext() {
	
	}
	
	public synchronized static HttpContext getHttpContext() {
		
		if(context == null) {
			BasicCookieStore store = new BasicCookieStore();
			context = new BasicHttpContext();
			context.setAttribute(ClientContext.COOKIE_STORE, store);
		}
		
		return context;
	}

   /**
    * Swaps in a fresh context with an empty cookie store; callers that kept the old context still
    * use its cookies.
    */
   public synchronized static void resetContext(){
       BasicCookieStore store = new BasicCookieStore();
       context = new BasicHttpContext();
       context.setAttribute(ClientContext.COOKIE_STORE,store);

   }
	

	
}

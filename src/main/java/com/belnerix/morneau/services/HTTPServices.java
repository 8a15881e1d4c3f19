package com.belnerix.morneau.services;

import com.belnerix.morneau.services.model.ResponseData;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Sends the app's HTTP requests. Cookies live in the HttpContext passed in, so they are kept
 * across requests and redirects; redirects are followed, a redirected POST going on as a GET.
 * Connection failures throw IOException; a reply with an error status gives a null body.
 *
 * When the system property morneau.server is set (for example http://127.0.0.1:8089), every
 * request, redirects included, goes to that origin keeping path and query, and the URL a reply
 * reports carries the origin the caller asked for.
 */
public class HTTPServices {

	private static final String SERVER_PROPERTY = "morneau.server";

	private static final String DEFAULT_ENCODING = "UTF-8";

	private static Registry<ConnectionSocketFactory> socketFactories = null;

	/**
	 * GET, the body as text; null for an error status.
	 */
	public static String executeHttpGet(String url) throws IOException {
		return executeHttpGet(new BasicHttpContext(), url).getData();
	}

	public static ResponseData executeHttpGet(HttpContext context, String url) throws IOException {
		return executeHttpGet(context, url, null);
	}

	/**
	 * @param encoding - charset of the reply when the server names none
	 */
	public static ResponseData executeHttpGet(HttpContext context, String url, String encoding) throws IOException {
		return execute(context, url, new HttpGet(toServer(url)), encoding);
	}

	/**
	 * GET, the body as bytes. An error status throws, as no body can stand for it.
	 */
	public static byte[] executeBinaryHttpGet(String url) throws IOException {
		CloseableHttpClient client = createClient();
		try {
			CloseableHttpResponse response = client.execute(new HttpGet(toServer(url)));
			try {
				int status = response.getStatusLine().getStatusCode();
				if (status >= 400 || response.getEntity() == null) {
					throw new IOException("HTTP " + status + " for " + url);
				}
				return EntityUtils.toByteArray(response.getEntity());
			} finally {
				response.close();
			}
		} finally {
			client.close();
		}
	}

	/**
	 * POST of a url-encoded form.
	 */
	public static ResponseData executeHttpPost(HttpContext context, String url, Hashtable<String, String> postData) throws IOException {
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> field : postData.entrySet()) {
			fields.add(new BasicNameValuePair(field.getKey(), field.getValue()));
		}
		HttpPost post = new HttpPost(toServer(url));
		post.setEntity(new UrlEncodedFormEntity(fields, DEFAULT_ENCODING));
		return execute(context, url, post, null);
	}

	/**
	 * POST of a JSON body with no cookies kept; the body of the reply, null for an error status.
	 */
	public static String executeHttpPostJSON(String url, JSONObject o) throws IOException {
		return executeHttpPostJSON(new BasicHttpContext(), url, o).getData();
	}

	public static ResponseData executeHttpPostJSON(HttpContext context, String url, JSONObject o) throws IOException {
		return executeHttpPostJSON(context, url, o, null);
	}

	/**
	 * @param o - the body; null sends an empty POST
	 * @param encoding - charset of the body sent, and of the reply when the server names none
	 */
	public static ResponseData executeHttpPostJSON(HttpContext context, String url, JSONObject o, String encoding) throws IOException {
		HttpPost post = new HttpPost(toServer(url));
		if (o != null) {
			post.setEntity(new StringEntity(o.toString(),
					ContentType.create("application/json", encoding == null ? DEFAULT_ENCODING : encoding)));
		}
		return execute(context, url, post, encoding);
	}

	private static ResponseData execute(HttpContext context, String url, HttpRequestBase request, String encoding) throws IOException {
		// The request's own attributes (redirects seen, route) stay in a child context; the cookie
		// store is read from, and so shared through, the context passed in.
		HttpClientContext requestContext = HttpClientContext.adapt(new BasicHttpContext(context));
		CloseableHttpClient client = createClient();
		try {
			CloseableHttpResponse response = client.execute(request, requestContext);
			try {
				HttpEntity entity = response.getEntity();
				String data = null;
				if (entity != null && response.getStatusLine().getStatusCode() < 400) {
					data = EntityUtils.toString(entity, encoding);
				}
				return new ResponseData(data, finalUrl(url, requestContext));
			} finally {
				response.close();
			}
		} finally {
			client.close();
		}
	}

	private static CloseableHttpClient createClient() {
		return HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(getSocketFactories()))
				.setRedirectStrategy(new LaxRedirectStrategy() {
					@Override
					protected URI createLocationURI(String location) throws ProtocolException {
						return super.createLocationURI(toServer(location));
					}
				})
				.build();
	}

	/**
	 * "http" always; "https" where this runtime's SSL classes fit the client (Robolectric's
	 * android-all carries older ones, which fail to link).
	 */
	private synchronized static Registry<ConnectionSocketFactory> getSocketFactories() {
		if (socketFactories == null) {
			RegistryBuilder<ConnectionSocketFactory> builder = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory());
			try {
				builder.register("https", SSLConnectionSocketFactory.getSocketFactory());
			} catch (LinkageError e) {
			}
			socketFactories = builder.build();
		}
		return socketFactories;
	}

	/**
	 * The URL after the last redirect, with the origin of url when the requests went to the
	 * server the setting names.
	 */
	private static String finalUrl(String url, HttpClientContext requestContext) {
		List<URI> redirects = requestContext.getRedirectLocations();
		if (redirects == null || redirects.isEmpty()) {
			return url;
		}
		String last = redirects.get(redirects.size() - 1).toString();
		if (getServer() == null) {
			return last;
		}
		return url.substring(0, originEnd(url)) + last.substring(originEnd(last));
	}

	/**
	 * url with its origin replaced by the setting's; url itself when it is unset or url is
	 * relative.
	 */
	private static String toServer(String url) {
		String server = getServer();
		if (server == null || url.indexOf("://") == -1) {
			return url;
		}
		return server + url.substring(originEnd(url));
	}

	private static String getServer() {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.trim().length() == 0) {
			return null;
		}
		server = server.trim();
		return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
	}

	/**
	 * Index where the path of an absolute URL starts (its length when it has none).
	 */
	private static int originEnd(String url) {
		int start = url.indexOf("://");
		if (start == -1) {
			return 0;
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) == -1) {
			end++;
		}
		return end;
	}
}

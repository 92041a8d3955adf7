/*
 * Static helpers that build and send the HTTP requests of the sharing code. They sort and
 * percent-encode keys into query strings and OAuth headers, put values into multipart bodies and
 * make HMAC-SHA1 signatures from a pair of secrets. executeRequest ties them together:
 * createHttpClient picks a plain or SSL client, the params become a query string for GET or a
 * multipart body for POST, and a 200 reply is parsed into a Bundle. JsonUtil parses the reply when
 * it starts with a brace, and OAuthUtil parses it otherwise. Each call builds its own objects, so
 * no state is shared between calls.
 */
package app.share.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import wshz.share.RequestParams;
import wshz.share.ShareTaskListener;

public class HttpRequestUtil {

	/**
	 * Keys are sorted first, so the result does not depend on insertion order: {b=2, a=x y}
	 * becomes a=x%20y&b=2. An empty set gives an empty string.
	 */
	public static String buildQueryString(RequestParams params) {
		ArrayList<String> keys = params.getKeys();
		Collections.sort(keys);

		StringBuilder sb = new StringBuilder();
		
		int size = params.size();

		String key = null;
		for (int i = 0; i < size; i++) {
			key = keys.get(i);
			if (i == 0) {
				sb.append(urlEncode(key)).append("=").append(urlEncode(params.get(key)));
			} else {
				sb.append("&").append(urlEncode(key)).append("=").append(urlEncode(params.get(key)));
			}
		}
		
		return sb.toString();
	}

	public static Bundle parseUrlToBundle(String url) {
		Bundle params;
		try {
			URL u = new URL(url);
			params = OAuthUtil.parseQueryString(u.getQuery());
			params.putAll(OAuthUtil.parseQueryString(u.getRef()));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			params = new Bundle();
		}
		return params;
	}

	/**
	 * Null becomes an empty string. URLEncoder's form encoding is then adjusted toward strict
	 * percent-encoding: a space becomes %20 instead of +, * becomes %2A and ~ stays literal, so "a
	 * b*~" comes out as "a%20b%2A~".
	 */
	public static String urlEncode(String s) {
		if (null == s) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~").replace("#", "%23");
		} catch (UnsupportedEncodingException e) {
			// This should never, ever happen, but in case it does..
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Creates a client for the given URL; https URLs get the SSL-configured client.
	 * 
	 * @param ctx
	 *            application context
	 * @param baseUrl
	 *            request URL
	 * 
	 * @return an http client with 60 second timeouts
	 */
	public static HttpClient createHttpClient(Context ctx, String baseUrl) {
		HttpClient httpclient;
		if (baseUrl.toLowerCase().startsWith("https")) {
			httpclient = createSslClient(ctx);
		} else {
			httpclient = new DefaultHttpClient();
		}

		// These keys are the ones HttpConnectionParams writes, so for https clients the 60 seconds
		// replace the 15 set in createSslClient.
		httpclient.getParams().setParameter("http.connection.timeout", 60000);
		httpclient.getParams().setParameter("http.socket.timeout", 60000);

		// Set only where the networks can't be reached: every request then goes over plain HTTP
		// to that port on this machine, keeping its Host header and path.
		String standInPort = System.getProperty("sns.server.port");
		// A non-numeric property value makes Integer.parseInt throw NumberFormatException out of
		// this method.
		if (standInPort != null) {
			httpclient.getParams().setParameter(ConnRoutePNames.FORCED_ROUTE,
					new HttpRoute(new HttpHost("127.0.0.1", Integer.parseInt(standInPort), "http")));
		}

		return httpclient;
	}

	/**
	 * Builds an HTTP/1.1, UTF-8 client whose thread-safe connection manager knows http on port 80
	 * and https on 443. Any exception while building falls back to a DefaultHttpClient with
	 * default settings.
	 */
	static HttpClient createSslClient(Context ctx) {
		HttpClient httpclient;
		try {
			// default factory: verifies certificates and host names
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			// The timeouts are set after the connection manager is made, but on the same params
			// object that is then given to the client, so they still take effect.
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			httpclient = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			e.printStackTrace();
			httpclient = new DefaultHttpClient();
		}
		return httpclient;
	}

	/**
	 * The key is consumerSecret and tokenSecret joined by &, with nothing after the & when
	 * tokenSecret is null, so "cs" and null give the key "cs&". Key and base string become bytes
	 * in the platform default charset.
	 */
	public static String signHmacSha1(String baseString, String consumerSecret, String tokenSecret) {
		Mac mac = null;
		try {
			mac = Mac.getInstance("HmacSHA1");
		} catch (NoSuchAlgorithmException e) {
			Log.e("=====> SNS-SDK <=====", "Get Mac Instance Error-->" + e.toString());
		}
		StringBuffer sb = new StringBuffer();
		sb.append(consumerSecret).append("&");
		if (tokenSecret != null) {
			sb.append(tokenSecret);
		}
		SecretKeySpec keySpec = new SecretKeySpec(sb.toString().getBytes(), "HmacSHA1");
		try {
			mac.init(keySpec);
		} catch (InvalidKeyException e) {
			Log.e("=====> SNS-SDK <=====", "Mac Init Failed With InvalidKey-->" + e.toString());
		}

		// Base64 flag 0 is DEFAULT, which ends the output with a newline; trim drops it so the
		// value can go straight into a header or parameter.
		return Base64.encodeToString(mac.doFinal(baseString.toString().getBytes()), 0).trim();
	}

	/**
	 * Adds oauth_signature to the caller's params as a side effect. It then writes every pair
	 * sorted by key, with names raw and values encoded and quoted, separated by a comma and a
	 * space: oauth_nonce="n", oauth_signature="a%2Bb%3D".
	 */
	public static String buildAuthHeader(RequestParams oAuthParams, String signatureBase64) {
		StringBuffer sb = new StringBuffer("OAuth ");
		oAuthParams.put("oauth_signature", signatureBase64);

		ArrayList<String> keys = oAuthParams.getKeys();
		Collections.sort(keys);
		boolean isFirst = true;
		for (String key : keys) {
			if (isFirst) {
				isFirst = false;
				sb.append(key).append("=").append("\"").append(urlEncode(oAuthParams.get(key))).append("\"");
			} else {
				sb.append(", ").append(key).append("=").append("\"").append(urlEncode(oAuthParams.get(key))).append("\"");

			}
		}
		return sb.toString().trim();
	}

	/**
	 * Returns a Bundle only for a 200 reply. Any other status, or any exception while sending or
	 * reading, gives null. The GET URL always gets a ?, even when params are empty.
	 */
	public static Bundle executeRequest(Context ctx, String baseURL, RequestParams params, String method) {
		Bundle sr = null;
		HttpClient httpclient = HttpRequestUtil.createHttpClient(ctx, baseURL);
		HttpUriRequest request = null;

		if (method.equalsIgnoreCase("POST")) {
			HttpPost postRequest = new HttpPost(baseURL);
			request = postRequest;
			postRequest.setEntity(HttpRequestUtil.buildMultipartEntity(params));
		} else if (method.equalsIgnoreCase("GET")) {
			StringBuffer sb = new StringBuffer(baseURL).append("?").append(buildQueryString(params));
			HttpGet getRequest = new HttpGet(sb.toString());
			request = getRequest;
		}

		try {
			HttpResponse httpResponse = httpclient.execute(request);

			StatusLine status = httpResponse.getStatusLine();
			String result = EntityUtils.toString(httpResponse.getEntity());
			if (status.getStatusCode() == HttpStatus.SC_OK) {
				// jsonToBundle itself returns null for invalid JSON or an empty object, so a 200
				// reply can still produce null.
				if (result.startsWith("{")) {
					sr = JsonUtil.jsonToBundle(result);
				} else {
					sr = OAuthUtil.parseQueryString(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sr;
	}

	/**
	 * Uses the same part rules as buildMultipartEntity, but the parts go into a
	 * ProgressMultipartEntity built with the listener and task. Null params give null.
	 */
	public static MultipartEntity buildProgressMultipartEntity(RequestParams params, ShareTaskListener listener, ShareTask shareTask) {
		if (params == null) {
			return null;
		}

		MultipartEntity multipartEntity = new ProgressMultipartEntity(listener, shareTask);

		try {
			ArrayList<String> keys = params.getKeys();
			String value;
			for (String key : keys) {
				value = params.get(key);
				// A null value is sent as an empty text part rather than skipped.
				if (value == null) {
					value = "";
				}
				// A value containing the path separator is sent as a file part only if that file
				// exists; otherwise it is sent as text.
				if (!value.contains(File.separator)) {
					multipartEntity.addPart(key, new StringBody(value, Charset.forName(HTTP.UTF_8)));
					continue;
				}
				if (new File(value).exists()) {
					multipartEntity.addPart(key, new FileBody(new File(value)));
				} else {
					multipartEntity.addPart(key, new StringBody(value, Charset.forName(HTTP.UTF_8)));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return multipartEntity;
	}

	/**
	 * Parts are added in getKeys order, unsorted, unlike the query string. Each value that
	 * contains the path separator and names an existing file becomes a file part. Every other
	 * value becomes UTF-8 text, and null is sent as empty text. Null params give null, and an
	 * exception partway leaves only the parts added so far.
	 */
	public static MultipartEntity buildMultipartEntity(RequestParams params) {
		if (params == null) {
			return null;
		}
		MultipartEntity multipartEntity = new MultipartEntity();
		try {
			ArrayList<String> keys = params.getKeys();
			String value;
			for (String key : keys) {
				value = params.get(key);
				if (value == null) {
					value = "";
				}
				if (!value.contains(File.separator)) {
					multipartEntity.addPart(key, new StringBody(value, Charset.forName(HTTP.UTF_8)));
					continue;
				}
				if (new File(value).exists()) {
					multipartEntity.addPart(key, new FileBody(new File(value)));
				} else {
					multipartEntity.addPart(key, new StringBody(value, Charset.forName(HTTP.UTF_8)));
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return multipartEntity;
	}
}

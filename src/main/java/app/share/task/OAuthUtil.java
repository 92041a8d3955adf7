/*
 * Supplies the pieces of an OAuth 1.0 request: a timestamp in seconds, a random nonce, and the
 * fixed signature method and version. It also parses query-string style replies. buildOAuthParams
 * calls getServerTime, which opens a network connection, so building the params blocks on the
 * network.
 */
package app.share.task;

import android.os.Bundle;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Random;

import wshz.share.RequestParams;

public class OAuthUtil {

	/**
	 * Takes the reply's Date header, in milliseconds, and divides it by 1000. An IOException falls
	 * back to the device clock. A reply with no Date header gives 0, because getDate then returns
	 * 0.
	 */
	public static long getServerTime() {
		long nowServer = 0;
		try {
			URL url = new URL("http://open.baidu.com/special/time/");
			// The same setting as HttpRequestUtil.createHttpClient's takes this page to this machine.
			String standInPort = System.getProperty("sns.server.port");
			URLConnection uc = standInPort == null ? url.openConnection() : url.openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(standInPort))));
			uc.connect();
			long ld = uc.getDate();
			nowServer = ld / 1000;
		} catch (IOException e) {
			e.printStackTrace();
			nowServer = System.currentTimeMillis() / 1000;
		}
		return nowServer;
	}
	
	/**
	 * Each of the length characters is drawn from the 62 digits and letters; a length of 0 or less
	 * gives an empty string.
	 */
	public static String randomString(int length) {
		StringBuffer sb = new StringBuffer("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
		StringBuffer length_sb = new StringBuffer();
		int len = sb.length();
		Random r = new Random();
		for (int i = 0; i < length; i++) {
			length_sb.append(sb.charAt(r.nextInt(len)));
		}
		return length_sb.toString();
	}

	/**
	 * Splits on & and then on =, keeping only pairs with exactly one key and one value:
	 * "a=1&b&c=&d=x=y" gives just a=1. Both sides are URL-decoded.
	 */
	public static Bundle parseQueryString(String s) {
		Bundle ret = new Bundle();
		if (s != null) {
			for (String keyvalue : s.split("&")) {
				String[] split = keyvalue.split("=");
				if (split.length == 2) {
					ret.putString(URLDecoder.decode(split[0]), URLDecoder.decode(split[1]));
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Holds only the four protocol fields; callers add any keys, tokens and signature themselves.
	 */
	public static RequestParams buildOAuthParams() {
		RequestParams params = new RequestParams();
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_timestamp", String.valueOf(getServerTime()));
		params.put("oauth_nonce", String.valueOf(randomString(32)));
		params.put("oauth_version", "1.0");
		return params;
	}

}

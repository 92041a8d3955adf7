/*
 * Connects the sharing framework to the Facebook Graph API through the OAuth implicit flow.
 * getAuthUrl clears WebView cookies and builds the mobile OAuth dialog URL. The redirect hands an
 * access token straight to handleAuthResult, which stores it and then looks up the user's name
 * through invokeApi. invokeApi appends apiName to the Graph base URL and adds the token to the
 * caller's params on every call.
 */
package app.sns.provider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import wshz.share.AbstractAuthProvider;
import wshz.share.RequestParams;
import wshz.share.ShareTaskListener;
import wshz.share.account.OAuthConfig;
import app.share.task.HttpRequestUtil;
import app.share.task.JsonUtil;
import app.share.task.ShareTask;

public class FacebookProvider extends AbstractAuthProvider {

	private static String GRAPH_URL = "https://graph.facebook.com/";
	private final String logTag = "=====> SNS-SDK-->Facebook <=====";
	private final String dialogUrl = "https://m.facebook.com/dialog/";

	public FacebookProvider(Context context, String consumerKey,
			String consumerSecret, String callbackUrl) {
		super(context);
		config = new OAuthConfig(1004, consumerKey,
				consumerSecret, callbackUrl, false, context);
	}

	@Override
	public String getRedirectUri() {
		return config.getRedirectUri();
	}

	@Override
	public String getAuthUrl() {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// Removing all cookies drops any remembered Facebook login, so the dialog asks for
		// credentials again.
		cookieManager.removeAllCookie();

		RequestParams params = new RequestParams();
		params.put("display", "touch");
		params.put("redirect_uri", config.getRedirectUri());
		// type user_agent asks for the token itself in the redirect, so there is no code-for-token
		// exchange step.
		params.put("type", "user_agent");
		params.put("client_id", config.getAppKey());
		String scope = "friends_likes,read_stream,publish_stream,user_likes";
		params.put("scope", scope);

		StringBuffer sb = new StringBuffer(dialogUrl).append("oauth").append(
				"?").append(HttpRequestUtil.buildQueryString(params));
		return sb.toString();
	}

	@Override
	public boolean handleAuthResult(Bundle result) {
		if (result != null) {
			String access_token = result.getString("access_token");
			if (access_token != null) {
				config.setAccessToken(access_token);
				// expires_in must be present and numeric; otherwise Long.parseLong throws, and
				// nothing in this method catches it.
				config.setExpiresIn(Long.parseLong(result
						.getString("expires_in")));
				// The config is saved before fetchUserName, which goes through invokeApi and reads
				// the token from config. It is saved again once the name is set.
				config.save();
				String username = fetchUserName();
				config.setUserName(username);
				config.save();
				return true;
			}
		}

		return false;
	}

	@Override
	public int getPlatformId() {
		return 1004;
	}

	@Override
	public String invokeApi(String apiName, String httpMethod,
			RequestParams params, ShareTaskListener listener, ShareTask task) {
		this.listener = listener;
		this.task = task;
	
		if (!super.isAuthorized())
			return null;
		StringBuffer sBuffer = new StringBuffer(GRAPH_URL).append(apiName);
		// These puts change the caller's params object, so params must not be null and still holds
		// access_token and format afterwards.
		params.put("access_token",config.getAccessToken());
		params.put("format", "json");
		
		HttpUriRequest method = null;
		HttpClient hc = HttpRequestUtil.createHttpClient(context, sBuffer.toString());
		
		if (httpMethod.equalsIgnoreCase("GET")) {
			sBuffer.append("?").append(HttpRequestUtil.buildQueryString(params));
			method = new HttpGet(sBuffer.toString());
		} else if (httpMethod.equalsIgnoreCase("POST")) {
			// For POST, all params, the token included, go in a multipart body whose upload
			// progress is reported to listener and task.
			method = new HttpPost(sBuffer.toString());
			((HttpPost) method).setEntity(HttpRequestUtil
					.buildProgressMultipartEntity(params, listener, task));
			super.request = method;
		}
		String response = null;
		try {
			HttpResponse resp = hc.execute(method);
			StatusLine ligneStatut = resp.getStatusLine();
			// The body is read before the status check so that a failed call's response text can
			// be logged.
			response = EntityUtils.toString(resp.getEntity());
			Log.i(logTag, "status line-->" + ligneStatut);
			if (ligneStatut.getStatusCode() == HttpStatus.SC_OK) {
				Log.i(logTag, "Invoke Open Api Successfully. Response-->"
						+ response);
				return response;
			}
			Log.e(logTag, "Invoke Open Api Unsuccessfully. Response-->"
					+ response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e(logTag, "Invoke Open Api Unsuccessfully.");
		return null;

	}

	@Override
	public void clearSession() {
		config.clear();
	}

	
	private String fetchUserName() {
		RequestParams params = new RequestParams();
		params.put("fields", "name");
		String result = invokeApi("me", "GET", params, listener, task);
		// A failed lookup stores an empty name rather than null.
		return result != null ? JsonUtil.getJsonString(result, "name") : "";
	}

}

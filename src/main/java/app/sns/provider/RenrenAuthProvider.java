/*
 * Connects the app to a social service through the OAuth 2 authorization-code flow, then calls its
 * REST API with the token it gets. getAuthUrl builds the login page address. handleAuthResult
 * takes the code from the redirect and posts it to the token endpoint through invokeApi. It stores
 * the token and expiry in the OAuthConfig, then looks up the user name with a second invokeApi
 * call. Every request passes through invokeApi, which adds the stored token and keeps the caller's
 * listener and task in fields that later calls reuse.
 */
package app.sns.provider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import app.share.task.HttpRequestUtil;
import app.share.task.JsonUtil;
import app.share.task.ShareTask;
import wshz.share.AbstractAuthProvider;
import wshz.share.RequestParams;
import wshz.share.ShareTaskListener;
import wshz.share.account.OAuthConfig;

/**
 * Provider for the OAuth 2 authorization-code flow. The same invokeApi sends both the token
 * exchange and the later API calls.
 */
public class RenrenAuthProvider extends AbstractAuthProvider {

	private final String authorizeUrl = "https://graph.renren.com/oauth/authorize";
	private final String tokenUrl = "https://graph.renren.com/oauth/token";
	private final String apiUrl = "https://api.renren.com/restserver.do/";

	public RenrenAuthProvider(Context context, String appKey, String appSecret,String redirectUri) {
		super(context);
		// The id given to OAuthConfig is the same value getPlatformId returns, so the two must
		// change together.
		this.config = new OAuthConfig(1002, appKey, appSecret,redirectUri,false, context);
	}

	@Override
	public String getAuthUrl() {
		// Removes every WebView cookie first, so the authorization page cannot reuse a session
		// left by an earlier login.
		CookieSyncManager.createInstance(this.context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		RequestParams params = new RequestParams();
		params.put("client_id", this.config.getAppKey());
		params.put("redirect_uri", this.config.getRedirectUri());
		params.put("response_type", "code");
		params.put("display", "popup");
		// All permissions go in one space-separated value, which buildQueryString encodes as a
		// single parameter.
		params.put("scope",
				"operate_like status_update photo_upload publish_blog");
		StringBuffer sb = new StringBuffer(authorizeUrl).append("?").append(HttpRequestUtil.buildQueryString(params));
		return sb.toString();
	}

	@Override
	public boolean handleAuthResult(Bundle bundle) {
		// A redirect without a code parameter returns false before any network call.
		if ((bundle == null) || (bundle.getString("code") == null)) {
			return false;
		}
		String code = bundle.getString("code");
		RequestParams params = new RequestParams();
		params.put("client_id", this.config.getAppKey());
		params.put("grant_type", "authorization_code");
		params.put("client_secret", this.config.getAppSecret());
		params.put("code", code);
		params.put("redirect_uri", this.config.getRedirectUri());
		// The exchange reuses invokeApi with POST, so the parameters go out as a multipart body. A
		// non-200 status, or a body containing error_msg, comes back as null.
		String resText = invokeApi(this.tokenUrl, "POST", params, this.listener, this.task);
		Bundle tokenResp = resText == null ? null : JsonUtil.jsonToBundle(resText);
		if (tokenResp != null && tokenResp.getString("access_token") != null) {
			this.config.setAccessToken(tokenResp.getString("access_token"));
			// expires_in must be present and numeric. Otherwise Long.parseLong throws after the
			// token is set in memory but before it is saved.
			this.config.setExpiresIn(Long.parseLong(tokenResp
					.getString("expires_in")));
			// The token is persisted before the extra lookup. The second save adds the name, which
			// is the empty string when that lookup fails.
			this.config.save();
			String userName = fetchUserName();
			this.config.setUserName(userName);
			this.config.save();
			return true;
		}
		return false;
	}

	@Override
	public String invokeApi(String url, String method, RequestParams params,
			ShareTaskListener listener, ShareTask task) {
		HttpUriRequest lastRequest = null;
		HttpClient httpClient = null;
		this.listener = listener;
		this.task = task;
		StringBuffer sb;
		if ("https://graph.renren.com/oauth/token".equals(url)) {
			sb = new StringBuffer(url);
		} else {
			sb = new StringBuffer(url);
		}
		// Whenever a token is already stored, it is added to every request, the code exchange
		// included.
		if (!"".equals(this.config.getAccessToken())) {
			params.put("access_token", this.config.getAccessToken());
		}
		httpClient = HttpRequestUtil.createHttpClient(this.context, url);
		if (method.equalsIgnoreCase("GET")) {
			// For GET, every parameter, the token included, is encoded into the query string.
			sb.append("?").append(HttpRequestUtil.buildQueryString(params));
			lastRequest = new HttpGet(sb.toString());
		} else if (method.equalsIgnoreCase("POST")) {
			lastRequest = new HttpPost(sb.toString());
			HttpEntity entity = HttpRequestUtil.buildProgressMultipartEntity(
					params, listener, task);
			((HttpPost) lastRequest).setEntity(entity);
			// Only POST requests are recorded in this.request. GET requests are not.
			this.request = lastRequest;
		}
		try {
			HttpResponse response = httpClient.execute(lastRequest);
			StatusLine status = response.getStatusLine();

			String respString = EntityUtils.toString(response.getEntity());
			Log.i("=====> SNS-SDK-->Renren <=====", "status line-->" + status);
			Log.i("=====> SNS-SDK-->Renren <=====", "status entity received for api-->" + url);
			// A 200 reply still fails if error_msg appears anywhere in its body, so any body that
			// contains that text yields null.
			if (status.getStatusCode() == 200) {
				boolean b = respString.contains("error_msg");
				if (!b) {
					Log.i("=====> SNS-SDK-->Renren <=====", "Successfully! The api-->" + url);
					return respString;
				}
				Log.e("=====> SNS-SDK-->Renren <=====", "Fail! The response is " + respString);
				return null;
			}
			// Any other status, and any exception while sending or reading, also yields null, so
			// callers cannot tell the causes apart.
			return null;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return null;
	}

	@Override
	public String getRedirectUri() {
		return this.config.getRedirectUri();
	}

	@Override
	public int getPlatformId() {
		return 1002;
	}

	@Override
	public void clearSession() {
		this.config.clear();
	}

	private String fetchUserName() {
		RequestParams params = new RequestParams();
		// No parameters are needed here because invokeApi adds the stored access_token to the
		// query.
		String resText = invokeApi("https://api.renren.com/v2/user/login/get", "GET", params, this.listener, this.task);
		if (resText != null) {
			Bundle bundle = JsonUtil.responseToBundle(resText);
			return bundle.getString("name");
		}
		return "";
	}
}

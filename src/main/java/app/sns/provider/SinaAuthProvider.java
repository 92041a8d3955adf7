/*
 * Connects the app to a social service through the OAuth 2 authorization-code flow, then calls its
 * API with the token it gets. getAuthUrl returns the login page address. handleAuthResult swaps
 * the redirect's code for a token with a POST through invokeApi and saves it. It then uses the uid
 * from the same reply to fetch a display name. invokeApi sends every request, token exchange and
 * later calls alike. It picks a multipart body only for upload URLs and a URL-encoded form for
 * other POSTs.
 */
package app.sns.provider;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import app.share.task.HttpRequestUtil;
import app.share.task.JsonUtil;
import app.share.task.ShareTask;
import wshz.share.AbstractAuthProvider;
import wshz.share.RequestParams;
import wshz.share.ShareTaskListener;
import wshz.share.account.OAuthConfig;

public class SinaAuthProvider extends AbstractAuthProvider {
	
	private final String authorizeUrl = "https://open.weibo.cn/oauth2/authorize";
	private final String tokenUrl = "https://api.weibo.com/oauth2/access_token";
	/**
	 * Empty here, so getAuthUrl sends no scope parameter unless entries are added to this array.
	 */
	private String[] scopes = {};
	
	public SinaAuthProvider(Context context, String appKey, String appSecret,String redirectUri) {
		super(context);
		this.config = new OAuthConfig(1000,appKey, appSecret,redirectUri,false, context);
	}

	@Override
	public String getAuthUrl() {
		RequestParams params = new RequestParams();
		if (scopes.length > 0) {
			String scopesString = TextUtils.join(",", this.scopes);
			params.put("scope", scopesString);
		}
		// Only the cookie sync manager is created; existing WebView cookies are left in place.
		CookieSyncManager.createInstance(this.context);
		params.put("client_id", this.config.getAppKey());
		params.put("response_type", "code");
		params.put("redirect_uri", this.config.getRedirectUri());
		params.put("display", "mobile");
		StringBuffer sb = new StringBuffer(this.authorizeUrl).append("?").append(HttpRequestUtil.buildQueryString(params));
		return sb.toString();
	}
	
	@Override
	public boolean handleAuthResult(Bundle bundle) {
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
		// The POST goes through invokeApi and buildFormEntity, so these five values travel as a
		// UTF-8 URL-encoded form.
		String resText = invokeApi(this.tokenUrl, "POST", params, this.listener, this.task);
		Bundle tokenResp = resText == null ? null : JsonUtil.jsonToBundle(resText);
		if (tokenResp == null) {
			return false;
		}
		String token = tokenResp.getString("access_token");
		// A reply without access_token returns false, and nothing is saved.
		if (tokenResp.getString("access_token") != null) {
			this.config.setAccessToken(token);
			// expires_in must be present and numeric, or Long.parseLong throws after the token is
			// set in memory but before it is saved.
			this.config.setExpiresIn(Long.parseLong(tokenResp
					.getString("expires_in")));
			this.config.save();//获取AccessToken后，内存和文件中都保存下来
			// The uid comes from the token reply itself. If the lookup fails, fetchScreenName
			// returns the uid, so the stored user name is then the uid.
			String screenName = fetchScreenName(tokenResp.getString("uid"));
			this.config.setUserName(screenName);//获取用户的screenName，
			this.config.save();
			return true;
		}
		return false;
	}

	@Override
	public String invokeApi(String url, String method, RequestParams params,
			ShareTaskListener listener, ShareTask task) {
		StringBuffer sb = null;
		HttpUriRequest lastRequest = null;
		HttpClient httpClient = null;
		this.listener = listener;
		this.task = task;
		if ("https://api.weibo.com/oauth2/access_token".equals(url))
			sb = new StringBuffer(url);
		else {
			sb = new StringBuffer(url);
		}

		// Any stored token is copied into the caller's params, which therefore changes the
		// caller's object too.
		if (!"".equals(this.config.getAccessToken())) {
			params.put("access_token", this.config.getAccessToken());
		}
		httpClient = HttpRequestUtil.createHttpClient(this.context, sb.toString());
		if (method.equalsIgnoreCase("GET")) {
			sb.append("?").append(HttpRequestUtil.buildQueryString(params));
			lastRequest = new HttpGet(sb.toString());
		} else if (method.equalsIgnoreCase("POST")) {
			lastRequest = new HttpPost(sb.toString());
			// Only URLs containing upload.json get a multipart body that reports progress through
			// the listener and task. Every other POST gets a plain form body.
			if (url.contains("upload.json")) {
				HttpEntity entity = HttpRequestUtil.buildProgressMultipartEntity(params,listener, task);
				((HttpPost) lastRequest).setEntity(entity);
				this.request = lastRequest;
			} else {
				HttpEntity entity = buildFormEntity(params);
				((HttpPost) lastRequest).setEntity(entity);
				this.request = lastRequest;
			}
		}
		try {
			HttpResponse response = httpClient.execute(lastRequest);
			StatusLine status = response.getStatusLine();

			String respString = EntityUtils.toString(response.getEntity());
			Log.i("=====> SNS-SDK-->Sina <=====", "StatusLine when invoke api-->" + status.toString());
			Log.i("=====> SNS-SDK-->Sina <=====", "The result received for api-->" + url);
			// Success depends only on the 200 status; the body is returned without checking for an
			// error field.
			if (status.getStatusCode() == 200) {
				Log.i("=====> SNS-SDK-->Sina <=====", "Successfully! The api-->" + url);
				return respString;
			}
			// Both a non-200 reply and an exception end at the null return below.
			Log.e("=====> SNS-SDK-->Sina <=====", "Fail! The api-->" + url);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		Log.e("=====> SNS-SDK-->Sina <=====", "Fail! The api-->" + url);
		return null;
	}
	
	/**
	 * Copies each key of params, in getKeys order, into a name-value pair for a UTF-8 form body.
	 */
	private HttpEntity buildFormEntity(RequestParams params) {
		ArrayList<String> keys = params.getKeys();
		ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>();
		for (String key : keys) {
			formParams.add(new BasicNameValuePair(key, params.get(key)));
		}

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(formParams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 were unsupported the entity would stay null and the POST would be sent
			// without a body.
			e.printStackTrace();
		}
		return entity;
	}
	
	@Override
	public String getRedirectUri() {
		return this.config.getRedirectUri();
	}
	
	@Override
	public int getPlatformId(){
		return 1000;
	}
	
	@Override
	public void clearSession() {
		this.config.clear();
	}
	
	private String fetchScreenName(String uid) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// The uid goes in the query together with the access_token that invokeApi adds.
		String resText = invokeApi("https://api.weibo.com/2/users/show.json", "GET", params, this.listener, this.task);
		if (resText != null) {
			return JsonUtil.getJsonString(resText, "screen_name");
		}
		return uid;
	}
}

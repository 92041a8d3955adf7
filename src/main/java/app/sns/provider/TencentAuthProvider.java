/*
 * Connects the app to a social service through the OAuth 2 implicit flow, where the redirect
 * itself carries the token. getAuthUrl asks for response_type token. handleAuthResult reads the
 * token, openid, refresh token, expiry and name straight from the redirect bundle and saves them
 * without a network call. invokeApi runs only once authorized. It adds the service's fixed
 * parameters to every request and accepts only replies whose errcode is 0. refreshToken swaps the
 * saved refresh token for a new token pair.
 */
package app.sns.provider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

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

public class TencentAuthProvider extends AbstractAuthProvider {

	private final String logTag = "=====> SNS-SDK-->Tencent <=====";
	private final String authorizeUrl = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
	private final String accessTokenUrl = "https://open.t.qq.com/cgi-bin/oauth2/access_token";

	public TencentAuthProvider(Context context, String appKey, String appSecret,String redirectUri) {
		super(context);
		// Unlike the other providers, this one passes true to OAuthConfig, which it stores
		// together with this platform id.
		this.config = new OAuthConfig(1001, appKey, appSecret,redirectUri,true, context);
	}

	@Override
	public String getAuthUrl() {
		RequestParams params = new RequestParams();
		params.put("client_id", this.config.getAppKey());
		params.put("redirect_uri", this.config.getRedirectUri());
		// Asking for token rather than code means no code exchange follows; the token comes back
		// in the redirect.
		params.put("response_type", "token");
		params.put("wap", "2");
		StringBuffer sb = new StringBuffer(this.authorizeUrl).append("?").append(HttpRequestUtil.buildQueryString(params));
		return sb.toString();
	}
	
	@Override
	public boolean handleAuthResult(Bundle bundle) {
		if (bundle == null) {
			Log.e(logTag, "Get AccessToken Unsuccessfully.");
			return false;
		}
		String accessToken = bundle.getString("access_token");
		// A bundle without access_token falls through to false and nothing is stored.
		if (accessToken != null) {
			this.config.setAccessToken(accessToken);
			this.config.setOpenId(bundle.getString("openid"));
			this.config.setRefreshToken(bundle.getString("refresh_token"));
			// expires_in must be present and numeric, or Long.parseLong throws after the token
			// fields are set in memory but before they are saved.
			this.config.setExpiresIn(Long.parseLong(bundle.getString("expires_in")));
			this.config.save();//获取AccessToken后，内存和文件中都保存下来
			// The name is taken from the redirect bundle, so no lookup request is made.
			String userName = bundle.getString("name");
			this.config.setUserName(userName);//获取用户的name，
			this.config.save();
			return true;
		}

		Log.e(logTag, "Get AccessToken Unsuccessfully.");
		return false;
	}
	
	@Override
	public String invokeApi(String url, String method, RequestParams params,
			ShareTaskListener listener, ShareTask task) {
		String respString = null;
		HttpUriRequest lastRequest = null;
		HttpClient httpClient = null;
		this.listener = listener;
		this.task = task;
		// When not authorized, the method returns null without any request and without logging.
		if (super.isAuthorized()) {
			// These values are written into the caller's params object, so it keeps them after the
			// call.
			params.put("format", "json");
			params.put("oauth_consumer_key", this.config.getAppKey());
			params.put("access_token", this.config.getAccessToken());
			params.put("oauth_version", "2.a");
			// openid from the redirect must be saved, or every call sends a null openid.
			params.put("openid", this.config.getOpenId());
			StringBuffer sb = new StringBuffer(url);
			httpClient = HttpRequestUtil.createHttpClient(this.context, sb.toString());
			if (method.equalsIgnoreCase(HttpGet.METHOD_NAME)) {
				sb.append("?").append(HttpRequestUtil.buildQueryString(params));
				lastRequest = new HttpGet(sb.toString());
			} else if (method.equalsIgnoreCase(HttpPost.METHOD_NAME)) {
				lastRequest = new HttpPost(sb.toString());
				HttpEntity entity = HttpRequestUtil.buildProgressMultipartEntity(params, listener, task);
				((HttpPost) lastRequest).setEntity(entity);
				this.request = lastRequest;
			}
			try {
				HttpResponse response = httpClient.execute(lastRequest);
				StatusLine status = response.getStatusLine();
				respString = EntityUtils.toString(response.getEntity());
				Log.i(logTag, "Invoke open api-->" + url + ", StatusLine-->" + status);
				Log.i(logTag, "respone-->" + respString);
				// Success needs both status 200 and errcode 0 in the JSON body; any other errcode
				// yields null.
				if (status.getStatusCode() == 200 && JsonUtil.getJsonInt(respString, "errcode") == 0) {
					return respString;
				}
				Log.e(logTag, "Invoke open Unsuccessfully!");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(logTag, "Invoke open Unsuccessfully!");
			return null;
		}
		return null;
	}

	@Override
	public boolean refreshToken() {
		RequestParams params = new RequestParams();
		params.put("client_id", this.config.getAppKey());
		params.put("refresh_token", this.config.getRefreshToken());
		params.put("grant_type", "refresh_token");
		// HttpRequestUtil.executeRequest posts the form and returns the reply as a Bundle, or null
		// on failure.
		Bundle refreshToken = HttpRequestUtil.executeRequest(this.context, this.accessTokenUrl, params, HttpPost.METHOD_NAME);
		if (refreshToken == null) {
			return false;
		}
		String accessToken = refreshToken.getString("access_token");
		if (accessToken != null) {
			// Only the token, refresh token and expiry are replaced; openid and user name keep
			// their saved values.
			this.config.setAccessToken(accessToken);
			this.config.setRefreshToken(refreshToken.getString("refresh_token"));
			// expires_in must be numeric here too; otherwise parseLong throws after the new token
			// is set but before saving.
			this.config.setExpiresIn(Long.parseLong(refreshToken.getString("expires_in")));
			this.config.save();
			return true;
		}
		return false;
	}

	@Override
	public String getRedirectUri() {
		return this.config.getRedirectUri();
	}

	@Override
	public int getPlatformId() {
		return 1001;
	}
	
	@Override
	public void clearSession() {
		this.config.clear();
	}
}

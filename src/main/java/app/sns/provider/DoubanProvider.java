/*
 * Connects the sharing framework to Douban through the OAuth 2 authorization code flow. getAuthUrl
 * builds the login page URL, and handleAuthResult receives the redirect result, trades its code
 * for tokens and saves them in config. invokeApi then sends GET or POST calls with a Bearer
 * header. For POST it builds the body with buildFormEntity or buildMultipartEntity. The listener
 * and task from the latest invokeApi call are kept in inherited fields, and buildMultipartEntity
 * reads them for its progress-reporting entity.
 */
package app.sns.provider;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import wshz.share.AbstractAuthProvider;
import wshz.share.RequestParams;
import wshz.share.ShareTaskListener;
import wshz.share.account.OAuthConfig;
import app.share.task.HttpRequestUtil;
import app.share.task.JsonUtil;
import app.share.task.ProgressMultipartEntity;
import app.share.task.ShareTask;

public class DoubanProvider extends AbstractAuthProvider {

	private final String authUrl = "https://www.douban.com/service/auth2/auth";
	/**
	 * getAuthUrl joins these with commas into a single scope value; an empty array leaves the
	 * scope parameter out.
	 */
	private String[] scopes = new String[] { "shuo_basic_r", "shuo_basic_w",
			"douban_basic_common" };

	public DoubanProvider(Context context, String consumerKey,
			String consumerSecret, String callbackUrl) {
		super(context);
		// The id passed here is the same one getPlatformId returns.
		config = new OAuthConfig(1013, consumerKey,
				consumerSecret, callbackUrl, false, context);
	}

	@Override
	public String getAuthUrl() {
		RequestParams params = new RequestParams();
		if (scopes.length > 0) {
			params.put("scope", TextUtils.join(",", scopes));
		}

		// Creates the CookieSyncManager singleton that WebView cookie syncing uses on older
		// Android versions.
		CookieSyncManager.createInstance(context);

		params.put("client_id", config.getAppKey());
		// With response_type code the redirect carries a code rather than a token, and
		// handleAuthResult exchanges it.
		params.put("response_type", "code");
		params.put("redirect_uri", config.getRedirectUri());

		StringBuffer sb = new StringBuffer(authUrl);
		sb.append("?").append(HttpRequestUtil.buildQueryString(params));

		return sb.toString();
	}

	@Override
	public boolean handleAuthResult(Bundle result) {

		if (result != null) {
			String code = result.getString("code");
			// A result with no code returns false without any network call.
			if (code != null) {
				RequestParams params = new RequestParams();
				params.put("client_id", config.getAppKey());
				params.put("client_secret", config.getAppSecret());
				params.put("redirect_uri", config.getRedirectUri());
				params.put("grant_type", "authorization_code");
				params.put("code", code);

				StringBuffer sBuffer = new StringBuffer(
						"https://www.douban.com/service/auth2/token");
				// All token parameters, the client secret included, travel in the query string, so
				// the form body built below is empty.
				sBuffer.append("?").append(
						HttpRequestUtil.buildQueryString(params));
				HttpClient hc = HttpRequestUtil.createHttpClient(context,
						sBuffer.toString());
				HttpPost hp = new HttpPost(sBuffer.toString());
				try {

					List<NameValuePair> formparams = new ArrayList<NameValuePair>();

					UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(
							formparams);
					hp.setEntity(p_entity);
					HttpResponse resp = hc.execute(hp);
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String responseStr = EntityUtils.toString(resp
								.getEntity());
						if (responseStr != null) {
							Bundle bundle = JsonUtil.jsonToBundle(responseStr);
							// The token, refresh token, lifetime and user name come from the JSON
							// response. A missing or non-numeric expires_in makes Long.parseLong
							// throw; the catch turns that into false before save runs.
							config.setAccessToken(bundle.getString(
									"access_token"));
							config.setRefreshToken(bundle
									.getString("refresh_token"));
							config.setExpiresIn(Long.parseLong(bundle
									.getString("expires_in")));
							config.setUserName(bundle
									.getString("douban_user_name"));
							config.save();
							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	@Override
	public String invokeApi(String apiName, String httpMethod,
			RequestParams params, ShareTaskListener listener, ShareTask task) {

		this.listener = listener;
		this.task = task;
		// An unauthorized session returns null before any request is built.
		if (!super.isAuthorized())
			return null;
		String response;
		HttpClient hc = HttpRequestUtil.createHttpClient(context, apiName);
		HttpUriRequest method = null;
		if (httpMethod.equalsIgnoreCase("GET")) {
			StringBuffer sb;
			if (params == null) {
				// With no params the URL ends in a bare question mark.
				sb = new StringBuffer(apiName).append("?");
			} else {
				sb = new StringBuffer(apiName).append("?").append(
						HttpRequestUtil.buildQueryString(params));
			}
			method = new HttpGet(sb.toString());
			super.request = method;
			// The token goes in an OAuth 2 Bearer header, not in the parameters, for both GET and
			// POST.
			method.addHeader("Authorization", "Bearer "
					+ config.getAccessToken());

		} else if (httpMethod.equalsIgnoreCase("POST")) {
			method = new HttpPost(apiName);
			// Requests carrying an image go as multipart, the rest as a URL-encoded form
			if (params.get("image") != null) {
				((HttpPost) method).setEntity(buildMultipartEntity(params, task));
			} else {
				((HttpPost) method).setEntity(buildFormEntity(params));
			}
			super.request = method;
			method.addHeader("Authorization", "Bearer "
					+ config.getAccessToken());
		}
		try {
			HttpResponse resp = hc.execute(method);
			StatusLine ligneStatut = resp.getStatusLine();
			// The body is read before the status check. On a non-200 status only the status line
			// is logged, and null is returned.
			response = EntityUtils.toString(resp.getEntity());
			if (ligneStatut.getStatusCode() == HttpStatus.SC_OK) {
				Log.i("=====> SNS-SDK-->DoubanHelper <=====",
						"Invoke open api Successfully. api-->" + apiName
								+ ", response-->" + response);
				return response;
			} else {
				Log.e("=====> SNS-SDK-->DoubanHelper <=====",
						"Invoke open api Unsuccessfully. api-->" + apiName
								+ ", StatusLine-->" + ligneStatut.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e("=====> SNS-SDK-->DoubanHelper <=====",
				"Invoke open api Unsuccessfully. api-->" + apiName);
		return null;
	}

	/**
	 * Turns every key of params into a name-value pair and encodes them as a UTF-8 form body.
	 * Every JVM must support UTF-8, so the catch that would leave a null entity is not reached in
	 * practice.
	 */
	private HttpEntity buildFormEntity(RequestParams params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (String key : params.getKeys()) {
			list.add(new BasicNameValuePair(key, params.get(key)));
		}

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Returns null when params is null. The ProgressMultipartEntity reports upload progress to the
	 * listener field and the given task, so invokeApi sets listener before this runs.
	 */
	public org.apache.http.entity.mime.MultipartEntity buildMultipartEntity(
            RequestParams params, ShareTask task) {
		if (params == null)
			return null;
		org.apache.http.entity.mime.MultipartEntity entity = new ProgressMultipartEntity(
				listener, task);
		try {
			// Values that look like paths to existing files are sent as JPEG file parts
			for (String key : params.getKeys()) {
				String value = params.get(key);
				// A null value becomes an empty text part rather than being skipped.
				if (value == null)
					value = "";
				// Example: "hello" has no separator and becomes a text part. A path such as
				// /sdcard/a.png that exists becomes a file part labelled image/jpeg, whatever its
				// real format. A value such as a/b that does not exist falls back to a text part.
				if (!value.contains(File.separator)) {
					entity.addPart(
							key,
							new org.apache.http.entity.mime.content.StringBody(
									value,
                                    Charset.forName(HTTP.UTF_8)));
				} else {
					File file = new File(value);
					if (file.exists()) {
						entity.addPart(
								key,
								new org.apache.http.entity.mime.content.FileBody(
										file, "image/jpeg"));
					} else {
						entity.addPart(
								key,
								new org.apache.http.entity.mime.content.StringBody(
										value,
                                        Charset.forName(HTTP.UTF_8)));
					}
				}
			}
		} catch (Exception e) {
			// A failure while adding parts is logged, and the entity is returned with the parts
			// added before the failure.
			e.printStackTrace();
		}
		return entity;
	}

	@Override
	public String getRedirectUri() {
		return config.getRedirectUri();
	}

	@Override
	public int getPlatformId() {
		return 1013;
	}

	@Override
	public void clearSession() {
		config.clear();
	}

}

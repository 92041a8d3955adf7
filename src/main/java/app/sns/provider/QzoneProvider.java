/*
 * Connects the sharing framework to Qzone through the QQ OAuth 2 implicit flow. handleAuthResult
 * takes the token from the redirect and looks up the user's openid at the me endpoint. Only then
 * does it store the token, openid and lifetime and fetch the nickname. invokeApi adds the token,
 * app key and openid to params on every call.
 */
package app.sns.provider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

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
import app.share.task.OAuthUtil;
import app.share.task.ShareTask;

public class QzoneProvider extends AbstractAuthProvider {
	private final String logTag = "=====> SNS-SDK-->Qzone <=====";
	private final String authorizeUrl = "https://graph.z.qq.com/moc2/authorize";

	public QzoneProvider(Context context, String consumerKey,
			String consumerSecret, String callbackUrl) {
		super(context);
		config = new OAuthConfig(1007, consumerKey,
				consumerSecret, callbackUrl, false, context);
	}

	@Override
	public String getRedirectUri() {
		return config.getRedirectUri();
	}

	@Override
	public String getAuthUrl() {
		RequestParams params = new RequestParams();
		params.put("response_type", "token");
		params.put("state", "1");
		params.put("client_id", config.getAppKey());
		params.put("redirect_uri", config.getRedirectUri());
		String scopeStr = "get_user_info,list_album,upload_pic";
		params.put("scope", scopeStr);

		StringBuffer sb = new StringBuffer(authorizeUrl).append("?").append(
				HttpRequestUtil.buildQueryString(params));
		return sb.toString();
	}

	@Override
	public boolean handleAuthResult(Bundle result) {
		if (result != null) {
			String access_token = result.getString("access_token");
			StringBuffer sb = new StringBuffer(
					"https://graph.z.qq.com/moc2/me").append("?").append(
					"access_token=").append(access_token);
			HttpClient hc = HttpRequestUtil.createHttpClient(context,
					sb.toString());
			HttpGet hg = new HttpGet(sb.toString());
			try {
				HttpResponse resp = hc.execute(hg);
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String str = EntityUtils.toString(resp.getEntity());
					if (str != null) {
						// The me response is parsed as a query string into a Bundle, and its
						// openid value is required.
						Bundle b = OAuthUtil.parseQueryString(str);
						String openid = b.getString("openid");
						if (openid != null) {
							config.setAccessToken(access_token);
							config.setOpenId(openid);
							// A missing or non-numeric expires_in makes Long.parseLong throw; the
							// catch turns that into false before save runs.
							config.setExpiresIn(Long.parseLong(result
									.getString("expires_in")));
							// The config is saved before fetchUserName because invokeApi reads the
							// token and openid from config; the second save adds the nickname.
							config.save();
							String username = fetchUserName();
							config.setUserName(username);
							config.save();
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;

	}

	@Override
	public String invokeApi(String apiName, String httpMethod,
			RequestParams params, ShareTaskListener listener, ShareTask task) {
		this.listener = listener;
		this.task = task;
		if (!super.isAuthorized())
			return null;
		String result = null;
		final StringBuffer sb = new StringBuffer(apiName);
		// These puts change the caller's params, so params must not be null.
		params.put("access_token", config.getAccessToken());
		params.put("oauth_consumer_key", config.getAppKey());
		params.put("openid", config.getOpenId());

		HttpUriRequest method = null;
		HttpClient hc = HttpRequestUtil.createHttpClient(context,sb.toString());
		if (httpMethod.equalsIgnoreCase("GET")) {
			sb.append("?").append(HttpRequestUtil.buildQueryString(params));
			method = new HttpGet(sb.toString());
		} else if (httpMethod.equalsIgnoreCase("POST")) {
			// POST sends every param, the three added above included, as a multipart body whose
			// upload progress is reported to listener and task.
			method = new HttpPost(sb.toString());
			((HttpPost) method).setEntity(HttpRequestUtil
					.buildProgressMultipartEntity(params, listener, task));
			super.request = method;
		}
		try {
			HttpResponse resp = hc.execute(method);
			StatusLine ligneStatut = resp.getStatusLine();
			String response = EntityUtils.toString(resp.getEntity());
			Log.i(logTag, "StatusLine When invoke api-->" + apiName + ": "
					+ ligneStatut.toString());
			Log.i(logTag, "Response when invoke api-->" + apiName + ": "
					+ response);

			// Success is reported by ret == 0 in the response body, not by the HTTP status
			if (JsonUtil.getJsonInt(response, "ret") == 0) {
				Log.i(logTag, "Invoke open api Successfully.");
				result = response;
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when ret is not 0 or when the request or JSON read throws; result is still null
		// here.
		Log.e(logTag, "Invoke open api Unsuccessfully");
		return result;
	}

	@Override
	public int getPlatformId() {
		return 1007;
	}

	@Override
	public void clearSession() {
		config.clear();
	}

	
	private String fetchUserName() {
		RequestParams params = new RequestParams();
		params.put("format", "json");
		String result = invokeApi("https://graph.qq.com/user/get_user_info",
				"GET", params, listener, task);
		// Uses the nickname field of get_user_info, or an empty string when the call fails.
		return result != null ? JsonUtil.getJsonString(result, "nickname") : "";
	}
}

/*
 * Connects the sharing framework to the NetEase microblog OAuth 2 API. getAuthUrl builds a mobile
 * authorize URL that returns a token in the redirect. handleAuthResult stores the token, refresh
 * token and lifetime without fetching a user name. invokeApi sends the token as an oauth_token
 * query parameter on every call. refreshToken renews the tokens at tokenUrl using the stored
 * refresh token.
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
import app.share.task.ShareTask;

public class NeteaseProvider extends AbstractAuthProvider {
	private final String logTag = "=====> SNS-SDK--> Netease <=====";
	private final String authorizeUrl = "https://api.t.163.com/oauth2/authorize";
	private final String tokenUrl = "https://api.t.163.com/oauth2/access_token";

	public NeteaseProvider(Context context, String consumerKey,
			String consumerSecret, String callbackUrl) {
		super(context);
		config = new OAuthConfig(1010, consumerKey,
				consumerSecret, callbackUrl, true, context);
	}

	@Override
	public String getRedirectUri() {
		return config.getRedirectUri();
	}

	@Override
	public String getAuthUrl() {
		RequestParams params = new RequestParams();
		params.put("client_id", config.getAppKey());
		params.put("redirect_uri", config.getRedirectUri());
		params.put("response_type", "token");
		params.put("display", "mobile");

		StringBuffer sb = new StringBuffer(authorizeUrl).append("?").append(
				HttpRequestUtil.buildQueryString(params));
		return sb.toString();
	}

	@Override
	public boolean handleAuthResult(Bundle result) {
		if (result != null) {
			String access_token = result.getString("access_token");
			if (access_token != null) {
				config.setAccessToken(access_token);
				config.setRefreshToken(result.getString("refresh_token"));
				// expires_in must be present and numeric; otherwise Long.parseLong throws and the
				// config is not saved.
				config.setExpiresIn(Long.parseLong(result
						.getString("expires_in")));
				config.save();
				return true;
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
		// Example: apiName A with token T becomes A?oauth_token=T, so a GET adds its further
		// params after an ampersand.
		StringBuffer sb = new StringBuffer(apiName).append("?oauth_token=")
				.append(config.getAccessToken());

		HttpUriRequest method = null;
		HttpClient hc = HttpRequestUtil
				.createHttpClient(context, sb.toString());
		if (httpMethod.equalsIgnoreCase("GET")) {
			// params is only read here, never changed; for GET it supplies the rest of the query.
			sb.append("&").append(HttpRequestUtil.buildQueryString(params));
			method = new HttpGet(sb.toString());
		} else if (httpMethod.equalsIgnoreCase("POST")) {
			// POST keeps the token in the URL and sends params as a multipart body whose upload
			// progress is reported to listener and task.
			method = new HttpPost(sb.toString());
			((HttpPost) method).setEntity(HttpRequestUtil
					.buildProgressMultipartEntity(params, listener, task));
			super.request = method;
		}
		try {
			HttpResponse resp = hc.execute(method);
			StatusLine ligneStatut = resp.getStatusLine();
			// The body is read before the status check so that a failed call's body can be logged.
			// result stays null unless the status is 200.
			String response = EntityUtils.toString(resp.getEntity());
			Log.i(logTag, ligneStatut.toString());
			Log.i(logTag, "response while invoke api: " + apiName
					+ ", response-->" + response);
			if (ligneStatut.getStatusCode() == HttpStatus.SC_OK) {
				result = response;
			} else {
				Log.e(logTag, "Invoke open api Unsuccessfully! api name: "
						+ apiName + ", response-->" + response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int getPlatformId() {
		return 1010;
	}

	@Override
	public void clearSession() {
		config.clear();
	}

	@Override
	public boolean refreshToken() {
		RequestParams params = new RequestParams();
		params.put("client_id", config.getAppKey());
		params.put("client_secret", config.getAppSecret());
		params.put("refresh_token", config.getRefreshToken());
		params.put("grant_type", "refresh_token");
		// The refresh request is a GET with the client secret and refresh token in the query;
		// executeRequest hands back a Bundle, or null.
		Bundle bundle = HttpRequestUtil.executeRequest(context, tokenUrl,
				params, "GET");
		if (bundle != null) {
			String access_token = bundle.getString("access_token");
			// Tokens are replaced only when the response holds a new access token. Otherwise false
			// is returned and the stored tokens stay as they were.
			if (access_token != null) {
				config.setAccessToken(access_token);
				config.setRefreshToken(bundle.getString("refresh_token"));
				config.setExpiresIn(Long.parseLong(bundle
						.getString("expires_in")));
				config.save();
				return true;
			}
		}
		return false;
	}
}

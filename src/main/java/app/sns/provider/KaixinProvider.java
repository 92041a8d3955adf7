/*
 * Connects the sharing framework to the Kaixin OAuth 2 API using the implicit flow plus token
 * refresh. getAuthUrl builds an authorize URL that asks for a token directly. handleAuthResult
 * stores the token, refresh token and lifetime, then fetches the user name through invokeApi.
 * invokeApi adds the token and app key to params and sends a GET or a multipart POST. refreshToken
 * trades the stored refresh token at tokenUrl for a new set of tokens.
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
import app.share.task.ShareTask;

public class KaixinProvider extends AbstractAuthProvider {
	private final String logTag = "=====> SNS-SDK-->Kaixin <=====";
	private final String authorizeUrl = "https://api.kaixin001.com/oauth2/authorize";
	private final String tokenUrl = "https://api.kaixin001.com/oauth2/access_token";
	
	public KaixinProvider(Context context, String consumerKey,
			String consumerSecret, String callbackUrl) {
		super(context);
		config = new OAuthConfig(1009, consumerKey,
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
		// response_type token returns the token in the redirect, so handleAuthResult needs no code
		// exchange.
		params.put("response_type", "token");
		params.put("redirect_uri", config.getRedirectUri());
		params.put("scope", "create_records");
		params.put("oauth_client", "1");
		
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
				// A missing or non-numeric expires_in makes Long.parseLong throw out of this
				// method before anything is saved.
				config.setExpiresIn(Long.parseLong(result
						.getString("expires_in")));
				// The token is stored before fetchUserName because invokeApi reads it from config;
				// the second save adds the name.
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
	public String invokeApi(String apiName, String httpMethod,
			RequestParams params, ShareTaskListener listener, ShareTask task) {
		this.listener = listener;
		this.task = task;
		if(!super.isAuthorized()) return null;
		String result = null;
		StringBuffer sb = new StringBuffer(apiName);
		// Both values are put into the caller's params, so params must not be null and is changed
		// by the call.
		params.put("access_token", config.getAccessToken());
		params.put("consumer_key", config.getAppKey());

		HttpUriRequest method = null;
		HttpClient hc = HttpRequestUtil.createHttpClient(context, sb.toString());
		if (httpMethod.equalsIgnoreCase("GET")) {
			sb.append("?").append(HttpRequestUtil.buildQueryString(params));
			method = new HttpGet(sb.toString());
		} else if (httpMethod.equalsIgnoreCase("POST")) {
			// POST keeps the bare URL and sends every param, the token included, as a multipart
			// body whose progress is reported to listener and task.
			method = new HttpPost(sb.toString());
			((HttpPost) method).setEntity(HttpRequestUtil
					.buildProgressMultipartEntity(params, listener, task));
			super.request = method;
		}
		try {
			HttpResponse resp = hc.execute(method);
			StatusLine ligneStatut = resp.getStatusLine();
			// The body is decoded as UTF-8 explicitly. It is read before the status check so that
			// failures can log it.
			String response = EntityUtils.toString(resp.getEntity(), "UTF-8");
			Log.i(logTag, "Status Line while invoke open api-->"
					+ ligneStatut.toString());
			Log.i(logTag, "Response while invoke open api-->" + apiName
					+ ", result-->" + response);
			if (ligneStatut.getStatusCode() == HttpStatus.SC_OK) {
				Log.i(logTag, "Invoke open api successfully. response-->"
						+ response);
				// Only a 200 status sets result; any other status or an exception leaves it null.
				result = response;
			} else {
				Log.e(logTag, "Invoke open api unsuccessfully. response-->"
						+ response);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, "Invoke open api unsuccessfully");
		}
		return result;
	}

	@Override
	public int getPlatformId() {
		return 1009;
	}

	@Override
	public void clearSession() {
		config.clear();
	}

	@Override
	public boolean refreshToken() {
		RequestParams params = new RequestParams();
		params.put("client_id",config.getAppKey());
		params.put("client_secret", config.getAppSecret());
		params.put("refresh_token", config.getRefreshToken());
		params.put("grant_type", "refresh_token");
		// Sends a GET with the client secret in the query; executeRequest returns the response as
		// a Bundle, or null.
		Bundle bundle = HttpRequestUtil.executeRequest(context, tokenUrl, params,
				"GET");
		if (bundle != null) {
			String access_token = bundle.getString("access_token");
			// The refresh counts as successful only when a new access token comes back, and the
			// stored tokens are then replaced.
			if (access_token != null) {
				config.setAccessToken(access_token);
				config.setRefreshToken(bundle.getString("refresh_token"));
				config.setExpiresIn(Long.parseLong(bundle.getString("expires_in")));
				config.save();
				return true;
			}
		}
		return false;
	} 
	
	private String fetchUserName() {
		RequestParams params = new RequestParams();
		params.put("fields", "uid,name");
		String result = invokeApi("https://api.kaixin001.com/users/me.json",
				"GET", params, listener, task);
		// Returns the name field of the users/me response, or an empty string when the call fails.
		return result != null ? JsonUtil.getJsonString(result, "name") : "";
	}
}

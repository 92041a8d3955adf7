/*
 * Connects the app to a social service through three-legged OAuth 1.0a, signing each request with
 * HMAC-SHA1. getAuthUrl fetches a request token and keeps its token and secret in fields. It
 * returns the authorize page address carrying that token. handleAuthResult signs with that secret
 * to trade the verifier for an access token, which it saves before looking up the user's screen
 * name. invokeApi refuses to run until the saved token exists. It then signs each GET or POST with
 * the consumer secret and the access-token secret.
 */
package app.sns.provider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

import app.share.task.HttpRequestUtil;
import app.share.task.JsonUtil;
import app.share.task.OAuthUtil;
import app.share.task.ProgressMultipartEntity;
import app.share.task.ShareTask;
import wshz.share.AbstractAuthProvider;
import wshz.share.RequestParams;
import wshz.share.ShareTaskListener;
import wshz.share.account.OAuthConfig;

/**
 * Provider for the three-legged OAuth 1.0a flow with HMAC-SHA1 signed requests. The request token
 * from getAuthUrl is held in fields, so handleAuthResult must be called on the same
 * instance.
 */
public class SohuAuthProvider extends AbstractAuthProvider {

	private final String logTag = "=====> SNS-SDK-->Sohu <=====";
	private final String requestTokenUrl = "https://api.t.sohu.com/oauth/request_token";
	private final String authorizeUrl = "https://api.t.sohu.com/oauth/authorize";
	private final String accessTokenUrl = "https://api.t.sohu.com/oauth/access_token";
	/**
	 * Both fields are written by each getAuthUrl call and read by handleAuthResult. oauthToken
	 * becomes null when the request-token reply lacks oauth_token.
	 */
	private String oauthToken;
	private String oauthTokenSecret;

	public SohuAuthProvider(Context context, String appKey, String appSecret,String redirectUri) {
		super(context);
		this.config = new OAuthConfig(1011 ,appKey, appSecret,redirectUri,false, context);
	}

	@Override
	public String getRedirectUri() {
		return this.config.getRedirectUri();
	}

	@Override
	public String getAuthUrl() {
		String authUrl = null;
		RequestParams params = new RequestParams();
		// The OAuth parameters from OAuthUtil, plus the consumer key, are both signed and sent, so
		// the base string and the query must use the same params.
		params.putAll(OAuthUtil.buildOAuthParams());
		params.put("oauth_consumer_key", this.config.getAppKey());

		// The base string has three parts joined by ampersands: the method, the encoded URL, and
		// the encoded query. The query is encoded a second time as one unit.
		StringBuffer sb = new StringBuffer(HttpGet.METHOD_NAME).append("&")
				.append(HttpRequestUtil.urlEncode(this.requestTokenUrl)).append("&")
				.append(HttpRequestUtil.urlEncode(HttpRequestUtil.buildQueryString(params)));
		String baseString = sb.toString();
		// No token secret exists yet at this step, so only the encoded consumer secret keys the
		// signature.
		String signature = HttpRequestUtil.signHmacSha1(baseString,
				HttpRequestUtil.urlEncode(this.config.getAppSecret()), null);
		StringBuffer queryString = new StringBuffer(this.requestTokenUrl).append("?").append(HttpRequestUtil.buildQueryString(params));
		// The signature is appended after the signed parameters because it cannot be part of its
		// own base string.
		queryString.append("&oauth_signature=").append(HttpRequestUtil.urlEncode(signature));
		HttpClient client = HttpRequestUtil.createHttpClient(this.context,queryString.toString());
		HttpGet get = new HttpGet(queryString.toString());
		try {
			HttpResponse response = client.execute(get);
			StatusLine status = response.getStatusLine();
			String respString = EntityUtils.toString(response.getEntity());
			Log.i(logTag, "StatusLine while get Request Token-->" + status.toString());
			Log.i(logTag, "Response while get Request Token received");
			// The status code is not checked here. Any reply that parses to an oauth_token counts
			// as success.
			if (respString != null) {
				Bundle bundle = OAuthUtil.parseQueryString(respString);
				this.oauthToken = bundle.getString("oauth_token");
				if (this.oauthToken != null) {
					this.oauthTokenSecret = bundle.getString("oauth_token_secret");
					StringBuffer authorizationUrl = new StringBuffer(this.authorizeUrl);
					// The request token goes in unencoded, while the callback is URL-encoded
					// because it is itself a URL.
					authorizationUrl.append("?oauth_token=").append(this.oauthToken).append("&clientType=phone");
					authorizationUrl.append("&oauth_callback=").append(HttpRequestUtil.urlEncode(this.config.getRedirectUri()));
					authUrl = authorizationUrl.toString();
					return authUrl;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if the request fails or the reply has no oauth_token.
		return authUrl;
	}
	
	@Override
	public boolean handleAuthResult(Bundle bundle) {
		// Only the verifier is required here. Without a prior getAuthUrl call, oauthToken is also
		// null and is still put into the signed params.
		if ((bundle == null) || (bundle.getString("oauth_verifier") == null)) {
			return false;
		}
		String oauthVerifier = bundle.getString("oauth_verifier");
		RequestParams params = new RequestParams();
		params.putAll(OAuthUtil.buildOAuthParams());
		params.put("oauth_consumer_key", this.config.getAppKey());
		params.put("oauth_token", this.oauthToken);
		params.put("oauth_verifier", oauthVerifier);
		StringBuffer sb = new StringBuffer(HttpGet.METHOD_NAME).append("&")
				.append(HttpRequestUtil.urlEncode(this.accessTokenUrl)).append("&")
				.append(HttpRequestUtil.urlEncode(HttpRequestUtil.buildQueryString(params)));
		String baseString = sb.toString();
		// The request-token secret from getAuthUrl joins the consumer secret as the key.
		// Without that earlier call on this instance, the secret is null.
		String signature = HttpRequestUtil.signHmacSha1(baseString,
				HttpRequestUtil.urlEncode(this.config.getAppSecret()), HttpRequestUtil.urlEncode(this.oauthTokenSecret));
		// The access-token request is a GET whose query carries the signed params and the
		// signature, in the same shape as the request-token call.
		StringBuffer queryString = new StringBuffer(this.accessTokenUrl).append("?")
				.append(HttpRequestUtil.buildQueryString(params)).append("&oauth_signature=")
				.append(HttpRequestUtil.urlEncode(signature));
		HttpClient client = HttpRequestUtil.createHttpClient(this.context,queryString.toString());
		HttpGet get = new HttpGet(queryString.toString());
		try {
			HttpResponse response = client.execute(get);
			StatusLine status = response.getStatusLine();
			String respString = EntityUtils.toString(response.getEntity());
			Log.i("=====> SNS-SDK-->Sohu <=====", "StatusLine while get Access Token-->" + status);
			Log.i("=====> SNS-SDK-->Sohu <=====", "Response while get Access Token received");
			// Unlike getAuthUrl, this step requires status 200 as well as an oauth_token in the
			// form-encoded reply.
			if (status.getStatusCode() == 200) {
				Bundle accessBundle = OAuthUtil.parseQueryString(respString);
				String accessToken = accessBundle.getString("oauth_token");
				if (accessToken != null) {
					this.config.setAccessToken(accessToken);
					this.config.setAccessTokenSecret(accessBundle.getString("oauth_token_secret"));
					// The token and secret are saved before the user lookup, because
					// invokeApi signs with them and refuses to run unless authorized.
					this.config.save();
					String userName = fetchUserName();
					this.config.setUserName(userName);
					this.config.save();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String invokeApi(String url, String method, RequestParams params,
			ShareTaskListener listener, ShareTask task) {
		this.listener = listener;
		this.task = task;
		HttpClient httpClient = null;
		HttpUriRequest lastRequest = null;
		StringBuffer sb = null;
		String respString = null;
		// Returns null before any network work when no access token is saved.
		if (!isAuthorized()) {
			return null;
		}
		RequestParams oauthParams = new RequestParams();
		oauthParams.putAll(OAuthUtil.buildOAuthParams());
		oauthParams.put("oauth_consumer_key", this.config.getAppKey());
		// The access token goes into the signed set; the caller's own params are merged in below.
		oauthParams.put("oauth_token", this.config.getAccessToken());
		sb = new StringBuffer(url);
		httpClient = HttpRequestUtil.createHttpClient(this.context, sb.toString());
		if (method.equalsIgnoreCase(HttpGet.METHOD_NAME)) {
			// For GET, every caller parameter is signed and sent in the query.
			oauthParams.putAll(params);
			sb = new StringBuffer(method.toUpperCase());
			sb.append("&").append(HttpRequestUtil.urlEncode(url)).append("&")
					.append(HttpRequestUtil.urlEncode(HttpRequestUtil.buildQueryString(oauthParams)));
			String baseString = sb.toString();
			String signature = HttpRequestUtil.signHmacSha1(baseString,
					HttpRequestUtil.urlEncode(this.config.getAppSecret()), HttpRequestUtil.urlEncode(this.config.getAccessTokenSecret()));
			sb = new StringBuffer(url);
			sb.append("?").append(HttpRequestUtil.buildQueryString(oauthParams));
			sb.append("&oauth_signature=").append(HttpRequestUtil.urlEncode(signature));
			lastRequest = new HttpGet(sb.toString());
		} else if (method.equalsIgnoreCase(HttpPost.METHOD_NAME)) {
			oauthParams.putAll(params);
			// the picture file is left out of the signature base string
			if (params.get("pic") != null) {
				oauthParams.remove("pic");
			}
			sb = new StringBuffer(method.toUpperCase());
			sb.append("&").append(HttpRequestUtil.urlEncode(url)).append("&").append(
					HttpRequestUtil.urlEncode(HttpRequestUtil.buildQueryString(oauthParams)));
			String baseString = sb.toString();
			String signature = HttpRequestUtil.signHmacSha1(baseString,
					HttpRequestUtil.urlEncode(this.config.getAppSecret()), HttpRequestUtil.urlEncode(this.config.getAccessTokenSecret()));
			// After signing, the caller's params gain all the OAuth values and the signature, so
			// the caller's object changes and holds the whole multipart body.
			params.putAll(oauthParams);
			params.put("oauth_signature", signature);
			lastRequest = new HttpPost(url);
			ProgressMultipartEntity entity = new ProgressMultipartEntity(listener,task);
			ArrayList<String> pa = params.getKeys();
			for (String key : pa) {
				// The pic value is a local file path sent as a file part. This is why it was
				// removed from the signed set above.
				if (key.equals("pic")) {
					File file = new File(params.get(key));
					FileBody fileBody = new FileBody(file);
					entity.addPart(key, fileBody);
				} else {
					try {
						// Each text part carries the URL-encoded value, not the raw one.
						entity.addPart(key, new StringBody(HttpRequestUtil.urlEncode(params.get(key)), Charset.forName("UTF-8")));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// This runs after the signature is computed, so it does not affect the signed
					// base string.
					oauthParams.put(key, HttpRequestUtil.urlEncode(params.get(key)));
				}
			}
			((HttpPost) lastRequest).setEntity(entity);
			this.request = lastRequest;
		}
		try {
			HttpResponse response = httpClient.execute(lastRequest);
			StatusLine status = response.getStatusLine();
			respString = EntityUtils.toString(response.getEntity());
			Log.i("=====> SNS-SDK-->Sohu <=====", "StatusLine when invoke api-->" + url + ", statusLine-->" + status.toString());
			Log.i("=====> SNS-SDK-->Sohu <=====", "Response when invoke api-->" + url + ", response-->" + respString);
			// Any 200 reply is returned as is; any other status or an exception gives null.
			if (status.getStatusCode() == 200) {
				Log.i("=====> SNS-SDK-->Sohu <=====", "Invoke open api Successfully-->" + respString);
				return respString;
			}
			Log.e("=====> SNS-SDK-->Sohu <=====", "Invoke open api unsuccessfully-->" + respString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("=====> SNS-SDK-->Sohu <=====", "Invoke open api unsuccessfully-->");
		return null;
	}
	
	@Override
	public int getPlatformId() {
		return 1011;
	}
	
	@Override
	public void clearSession() {
		this.config.clear();
	}

	private String fetchUserName() {
		String url = "https://api.t.sohu.com/users/show.json";
		// An empty parameter set is enough: invokeApi adds the OAuth values and the access token,
		// and signs the GET.
		String resText = invokeApi(url, "GET", new RequestParams(), this.listener, this.task);
		if (resText != null)
			return JsonUtil.getJsonString(resText, "screen_name");
		else {
			return "";
		}
	}
}

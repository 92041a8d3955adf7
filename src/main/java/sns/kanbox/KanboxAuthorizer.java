/*
 * Runs an OAuth 2.0 authorization-code flow for one storage service, then calls its API with a
 * bearer token. getAuthUrl builds the browser URL. handleAuthResult trades the returned code for
 * tokens at the token endpoint, saves them in the inherited config, then reads the user's email
 * through invokeApi and saves again. refreshToken swaps the refresh token for a new access token.
 * invokeApi sends GET or POST calls with the stored token and keeps the listener, task and request
 * on inherited fields.
 */
package sns.kanbox;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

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

/**
 * Kanbox 授权，采用 OAuth2.0 规范
 */
public class KanboxAuthorizer extends AbstractAuthProvider {

	/**
	 * Authorization endpoint; the browser is sent here with the query built by getAuthUrl.
	 */
	private final String AUTH_URL = "https://auth.kanbox.com/0/auth";
	/**
	 * Used both for the code exchange and for the refresh.
	 */
	private final String TOKEN_URL = "https://auth.kanbox.com/0/token";

	@Override
	public String getRedirectUri() {
		return config.getRedirectUri();
	}

	public KanboxAuthorizer(Context context, String appId, String appKey, String calbackUrl) {
		super(context);
		// 1012 is the same SNS type that getPlatformId returns; the two must stay equal.
		config = new OAuthConfig(1012, appId, appKey, calbackUrl, true, context);
	}

	@Override
	public String getAuthUrl() {
		// All WebView cookies are removed so the login page does not reuse an earlier session.
		CookieManager.getInstance().removeAllCookie();

		RequestParams params = new RequestParams();

		params.put("response_type", "code");
		params.put("client_id", config.getAppKey());
		params.put("redirect_uri", config.getRedirectUri());
		params.put("user_language", "ZH");
		params.put("user_platform", "android");

		StringBuffer url = new StringBuffer(AUTH_URL);
		// buildQueryString sorts the keys, so the parameters appear in alphabetical order.
		url.append("?").append(HttpRequestUtil.buildQueryString(params));
		return url.toString();
	}

	@Override
	public boolean handleAuthResult(Bundle values) {
		if (values != null) {
			String code = values.getString("code");

			if (code != null) {
				RequestParams params = new RequestParams();

				params.put("grant_type", "authorization_code");
				params.put("client_id", config.getAppKey());
				params.put("client_secret", config.getAppSecret());
				params.put("code", code);
				params.put("redirect_uri", config.getRedirectUri());

				String url = TOKEN_URL;
				HttpClient client = HttpRequestUtil.createHttpClient(context, url);

				HttpPost post = new HttpPost(TOKEN_URL);

				post.setEntity(HttpRequestUtil.buildMultipartEntity(params));

				try {
					HttpResponse response = client.execute(post);

					StatusLine status = response.getStatusLine();
					String result = EntityUtils.toString(response.getEntity());
					if (status.getStatusCode() == HttpStatus.SC_OK) {
						Log.i("=====> SNS-SDK--> Kanbox <=====", "Get AccessToken successfully.");

						Bundle bundle = JsonUtil.jsonToBundle(result);
						config.setAccessToken(bundle.getString("access_token"));
						config.setRefreshToken(bundle.getString("refresh_token"));
						// If expires_in is absent or not a number, parseLong throws and the catch
						// returns false before anything is saved, although the access and refresh
						// tokens are already set on config.
						config.setExpiresIn(Long.parseLong(bundle.getString("expires_in")));

						// Tokens are saved before the email lookup, because invokeApi checks
						// isAuthorized and sends the stored access token.
						config.save();

						// 获取用户邮箱
						this.config.setUserName(fetchUserEmail());
						// Whatever the email lookup gives, the tokens stay saved and true is
						// returned.
						this.config.save();

						return true;
					} else {
						Log.e("=====> SNS-SDK--> Kanbox <=====", "Get AccessToken successfully. " + status.toString() + " " + result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.e("=====> SNS-SDK--> Kanbox <=====", "Get AccessToken successfully.");
		return false;
	}

	@Override
	public int getPlatformId() {
		return 1012;
	}

	@Override
	public boolean refreshToken() {
		RequestParams params = new RequestParams();
		params.put("grant_type", "refresh_token");
		params.put("client_id", config.getAppKey());
		params.put("client_secret", config.getAppSecret());
		params.put("refresh_token", config.getRefreshToken());

		Bundle bundle = HttpRequestUtil.executeRequest(context, TOKEN_URL, params, "POST");
		if (bundle != null) {
			String updateToken = bundle.getString("access_token");
			if (updateToken != null) {
				config.setAccessToken(updateToken);
				config.save();
				return true;
			}
		}
		return false;
	}

	@Override
	public String invokeApi(String api, String method, RequestParams params, ShareTaskListener listener, ShareTask shareTask) {
		this.listener = listener;
		this.task = shareTask;

		String response = null;

		if (super.isAuthorized()) {
			String url = api;
			HttpClient client = HttpRequestUtil.createHttpClient(context, url);

			HttpUriRequest lastRequest = null;
			if (method.equalsIgnoreCase("GET")) {
				StringBuffer sb = new StringBuffer(url).append("?").append(HttpRequestUtil.buildQueryString(params));

				lastRequest = new HttpGet(sb.toString());
				this.request = lastRequest;
			} else if (method.equalsIgnoreCase("POST")) {
				// For POST, the path parameter moves out of the body into the URL: each non-empty
				// segment is encoded and appended, so path "/docs/my file" adds /docs/my%20file.
				StringBuffer sb = new StringBuffer(url);
				String dirs = params.get("path");
				if (dirs != null) {
					params.remove("path");
					String[] pathElements = dirs.split("/");
					for (int i = 0; i < pathElements.length; i++) {
						if (!pathElements[i].equals("")) {
							sb.append("/").append(HttpRequestUtil.urlEncode(pathElements[i]));
						}
					}
				}
				// The file parameter stays in params, so the body still carries the file itself.
				// Only the name in the URL gets a timestamp, as photo.jpg becomes
				// photo_<stamp>.jpg.
				String oldFile = params.get("file");
				if (oldFile != null) {
					File f = new File(oldFile);
					String fileName = f.getName();
					int dotIndex = fileName.lastIndexOf(".");
					// 没有扩展名时时间戳追加在文件名末尾
					if (dotIndex < 0) {
						dotIndex = fileName.length();
					}

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

					// lastIndexOf means only the last extension is kept after the stamp, as in
					// "a.tar_<stamp>.gz". The new name is encoded before it is appended to the URL.
					String newFileName = fileName.subSequence(0, dotIndex) + "_" + sdf.format(new Date()) + fileName.substring(dotIndex);

					sb.append("/").append(HttpRequestUtil.urlEncode(newFileName));
				}
				HttpPost post = new HttpPost(sb.toString());
				lastRequest = post;

				post.setEntity(HttpRequestUtil.buildMultipartEntity(params));
				this.request = lastRequest;
			}

			// Every call carries the stored access token as a bearer token; nothing here refreshes
			// it first.
			lastRequest.addHeader("Authorization", "Bearer " + config.getAccessToken());

			try {
				HttpResponse httpResponse = client.execute(lastRequest);

				StatusLine status = httpResponse.getStatusLine();
				String result = EntityUtils.toString(httpResponse.getEntity());
				if (status.getStatusCode() == HttpStatus.SC_OK) {
					Log.i("=====> SNS-SDK--> Kanbox <=====", "Invoke open api Successfully. api-->" + url + ", response-->" + result);
					return result;
				} else {
					Log.e("=====> SNS-SDK--> Kanbox <=====", "Invoke open api Unsuccessfully. api-->" + url + ", StatusLine-->" + status.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.e("=====> SNS-SDK--> Kanbox <=====", "Invoke open api Unsuccessfully. api-->" + url);
		}
		return response;
	}

	/**
	 * Gives an empty string when the call fails, and null when the reply has no email field.
	 */
	private String fetchUserEmail() {
		String userEmail = "";
		String url = "https://api.kanbox.com/0/info";
		RequestParams params = new RequestParams();
		// Goes through invokeApi, so it reuses the listener and task already stored on this
		// object.
		String result = invokeApi(url, "GET", params, listener, task);
		if (result != null) {
			userEmail = JsonUtil.getJsonString(result, "email");
		}
		return userEmail;
	}

}

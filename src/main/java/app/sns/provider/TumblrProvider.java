/*
 * Runs a three-legged OAuth 1.0a sign-in against the service and then sends signed multipart POST
 * requests using the stored token. getAuthUrl fetches a request token with a signed GET, keeps the
 * token and its secret in fields, and returns the authorize page address. handleAuthResult trades
 * that token, the secret and the user's verifier for an access token, saves it in config, and then
 * looks up the blog name. invokeApi signs each call with the saved token and secret, and fills a
 * USER_NAME placeholder in the path from config or through fetchBlogName, which itself goes back
 * through invokeApi with a path that has no placeholder.
 */
package app.sns.provider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import wshz.share.AbstractAuthProvider;
import wshz.share.RequestParams;
import wshz.share.ShareTaskListener;
import wshz.share.account.OAuthConfig;
import app.share.task.HttpRequestUtil;
import app.share.task.JsonUtil;
import app.share.task.OAuthUtil;
import app.share.task.ProgressMultipartEntity;
import app.share.task.ShareTask;

/**
 * OAuth 1.0a provider with service id 1008. The request-token fields hold state between
 * getAuthUrl and handleAuthResult, so both steps must run on the same instance.
 */
public class TumblrProvider extends AbstractAuthProvider {
    /**
     * Endpoints for the three OAuth steps; the access and request token URLs also go,
     * percent-encoded, into the signature base strings.
     */
    private final String accessTokenUrl = "https://www.tumblr.com/oauth/access_token";
    private final String requestTokenUrl = "https://www.tumblr.com/oauth/request_token";
    private final String authorizeUrl = "https://www.tumblr.com/oauth/authorize";
    /**
     * Request token and its secret from the last successful getAuthUrl; they stay null until then
     * and are not reset by clearSession.
     */
    private String oauthToken;
    private String tokenSecret;
    
    public TumblrProvider(Context context, String consumerKey, String consumerSecret, String callbackUrl) {
        super(context);
        // config is the inherited holder of keys, redirect URI, tokens and user name; every method
        // below reads or writes it, and save() persists changes.
        config = new OAuthConfig(1008, consumerKey, consumerSecret, callbackUrl, false,
            context);
    }

    @Override
    public String getRedirectUri() {
        return config.getRedirectUri();
    }

    @Override
    public String getAuthUrl() {
        // Clears all WebView cookies so the authorize page opened next starts without a stored
        // login.
        CookieManager.getInstance().removeAllCookie();
        RequestParams commParams = new RequestParams();
        // Base OAuth fields come from OAuthUtil; consumer key, callback and timestamp are added on
        // top, and the signature covers all of them.
        commParams.putAll(OAuthUtil.buildOAuthParams());
        commParams.put("oauth_consumer_key", config.getAppKey());
        commParams.put("oauth_callback", config.getRedirectUri());
        // Timestamp in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
        commParams.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Signature base string is METHOD&encoded-URL&encoded-query; encoding the query a second
        // time keeps its inner & and = apart from the two separators.
        StringBuffer requestStr = new StringBuffer("GET").append("&")
            .append(HttpRequestUtil.urlEncode(requestTokenUrl)).append("&")
            .append(HttpRequestUtil.urlEncode(HttpRequestUtil.buildQueryString(commParams)));
        // There is no token yet, so the HMAC key is built from the consumer secret with a null
        // token secret.
        String sign = HttpRequestUtil.signHmacSha1(requestStr.toString(), config.getAppSecret(), null);
        // oauth_signature is appended after the signed query, so it is sent but not part of what
        // was signed.
        String reqUrl = new StringBuffer(requestTokenUrl).append("?")
            .append(HttpRequestUtil.buildQueryString(commParams)).toString();
        reqUrl = new StringBuffer(reqUrl)
            .append("&").append("oauth_signature").append("=")
            .append(HttpRequestUtil.urlEncode(sign)).toString();
        HttpClient client = HttpRequestUtil.createHttpClient(context, reqUrl);
        HttpGet get = new HttpGet(reqUrl);
        try {
            HttpResponse response = client.execute(get);
            // Only a 200 counts as success; the body is read as a form-encoded list of key=value
            // pairs.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String retString = EntityUtils.toString(response.getEntity());
                Bundle params = OAuthUtil.parseQueryString(retString);
                Log.i("=====> SNS-SDK-->Tumblr <=====", "Get RequsetToken Successfully");
                oauthToken = params.getString("oauth_token");
                tokenSecret = params.getString("oauth_token_secret");
                // The returned address carries the request token so the user can approve it; the
                // redirect then brings back the verifier that handleAuthResult needs.
                return new StringBuffer(authorizeUrl).append("?")
                    .append("oauth_token=").append(oauthToken).toString();
            } else {
                // A non-200 logs status and body, then falls through to the shared null return
                // below.
                Log.e("=====> SNS-SDK-->Tumblr <=====", "Get RequestToken Unsuccessfully. status line: " + response.getStatusLine()
                    + "Response: " + EntityUtils.toString(response.getEntity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("=====> SNS-SDK-->Tumblr <=====", "Get RequestToken Unsuccessfully.");
        // null means no request token was obtained, either from a bad status or from any
        // exception, including one thrown while parsing.
        return null;
    }

    @Override
    public boolean handleAuthResult(Bundle args) {
        // A null bundle skips all network work and the method returns false.
        if (args != null) {
            String verifier = args.getString("oauth_verifier");
            RequestParams commParams = new RequestParams();
            commParams.putAll(OAuthUtil.buildOAuthParams());
            commParams.put("oauth_consumer_key", config.getAppKey());
            commParams.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // Both the request token and its secret come from getAuthUrl on this instance, so
            // that call must come first. Otherwise both are null.
            commParams.put("oauth_token", oauthToken);
            commParams.put("oauth_verifier", verifier);
            StringBuffer requestStr = new StringBuffer("GET").append("&")
                .append(HttpRequestUtil.urlEncode(accessTokenUrl)).append("&")
                .append(HttpRequestUtil.urlEncode(HttpRequestUtil.buildQueryString(commParams)));
            // Unlike getAuthUrl, the HMAC key here includes the request token secret kept from
            // that step.
            String sign = HttpRequestUtil.signHmacSha1(requestStr.toString(),
                config.getAppSecret(), tokenSecret);
            StringBuffer url = new StringBuffer(accessTokenUrl)
                .append("?").append(HttpRequestUtil.buildQueryString(commParams))
                .append("&").append("oauth_signature").append("=").append(HttpRequestUtil.urlEncode(sign));
            HttpGet get = new HttpGet(url.toString());
            HttpClient client = HttpRequestUtil.createHttpClient(context, url.toString());
            try {
                HttpResponse response = client.execute(get);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String response_str = EntityUtils.toString(response.getEntity());
                    Bundle params = OAuthUtil.parseQueryString(response_str);
                    Log.i("=====> SNS-SDK-->Tumblr <=====", "Get AccessToken Successfully");
                    // The access token and secret replace any earlier ones in config and are saved
                    // before the blog-name lookup, because that lookup goes through invokeApi,
                    // which needs them.
                    config.setAccessToken(params.getString("oauth_token"));
                    config.setAccessTokenSecret(params.getString("oauth_token_secret"));
                    config.save();

                    // The blog name is looked up right after the token is stored. A failed lookup
                    // still returns true, with the user name set to null; invokeApi then looks
                    // it up again on the next call that needs it.
                    String userName = fetchBlogName();
                    config.setUserName(userName);
                    config.save();
                    // true reports that the access token was stored, whether or not the blog name
                    // was found.
                    return true;
                } else {
                    Log.e("=====> SNS-SDK-->Tumblr <=====", "Get AccessToken Unsuccessfully. status line: " + response.getStatusLine()
                        + "Response: " + EntityUtils.toString(response.getEntity()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("=====> SNS-SDK-->Tumblr <=====", "Get AccessToken Unsuccessfully.");
        }
        // Reached on a null bundle, a non-200 response or any exception during the exchange.
        return false;
    }

    @Override
    public String invokeApi(String url, String method, RequestParams args, ShareTaskListener listener, ShareTask task) {
        String ret = null;
        // listener and task are kept in fields so fetchBlogName can pass the same ones to its
        // nested invokeApi call.
        this.listener = listener;
        this.task = task;
        // Without an authorized session no request is built and null is returned.
        if (!super.isAuthorized()) {
            return ret;
        }
        // A path such as "blog/USER_NAME/post" becomes "blog/alpha/post" when the blog name is
        // "alpha".
        if (url.contains("USER_NAME")) {
            String blogName = config.getUserName();
            // The cached name is used first; a network lookup happens only when it is null or
            // empty.
            if (blogName == null || blogName.equals("")) {
                blogName = fetchBlogName();
            }
            // If the name is still missing, the call is abandoned with null rather than sent to a
            // path holding the placeholder.
            if (blogName == null || blogName.equalsIgnoreCase("")) {
                return ret;
            }
            url = url.replace("USER_NAME", blogName);
        }
        RequestParams commParams = new RequestParams();
        // Fresh OAuth fields on each call, with the saved access token; the text arguments are
        // added to this same set inside the loop below.
        commParams.putAll(OAuthUtil.buildOAuthParams());
        commParams.put("oauth_consumer_key", config.getAppKey());
        commParams.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        commParams.put("oauth_token", config.getAccessToken());
        // Request body built as multipart; it is given the listener and task passed to this call.
        ProgressMultipartEntity multiPart = new ProgressMultipartEntity(listener, task);
        ArrayList<String> keys = args.getKeys();
        try {
            // The "data" value is taken as a file path and sent as a file part; any other key is
            // sent as a UTF-8 text part.
            for (String key : keys) {
                // every part except the file is also signed
                if (!"data".equals(key)) {
                    commParams.put(key, args.get(key));
                    multiPart.addPart(key, new StringBody(args.get(key), Charset.forName("UTF-8")));
                } else {
                    multiPart.addPart(key, new FileBody(new File(args.get(key))));
                }
            }
        } catch (Exception e) {
            // An exception here stops adding parts, but the request below is still signed and sent
            // with whatever was added.
            e.printStackTrace();
        }
        // The base string uses the URL after placeholder replacement, so the signature matches the
        // path actually requested.
        StringBuffer requestStr = new StringBuffer("POST").append("&")
            .append(HttpRequestUtil.urlEncode(url)).append("&")
            .append(HttpRequestUtil.urlEncode(HttpRequestUtil.buildQueryString(commParams)));
        // HMAC key combines the consumer secret with the saved access token secret.
        String sign = HttpRequestUtil.signHmacSha1(requestStr.toString(),
            config.getAppSecret(), config.getAccessTokenSecret());
        // The Authorization header is built from commParams, which also holds the signed text
        // arguments, together with the signature.
        String queryString = HttpRequestUtil.buildAuthHeader(commParams, sign);
        HttpClient client = HttpRequestUtil.createHttpClient(context, url);
        HttpPost post = new HttpPost(url);
        post.setHeader("Authorization", queryString);

        try {
            post.setEntity(multiPart);
            // The post is kept in the inherited request field before it is executed.
            request = post;
            HttpResponse response = client.execute(post);
            StatusLine responseStatus = response.getStatusLine();
            // The body is read before the status check, so it is logged for failures as well.
            ret = EntityUtils.toString(response.getEntity());
            Log.i("=====> SNS-SDK-->Tumblr <=====", "Status Line-->" + responseStatus);
            Log.i("=====> SNS-SDK-->Tumblr <=====", "response-->" + ret);
            // Both 201 and 200 count as success and return the raw response body.
            if (responseStatus.getStatusCode() == HttpStatus.SC_CREATED
                || responseStatus.getStatusCode() == HttpStatus.SC_OK) {
                Log.i("=====> SNS-SDK-->Tumblr <=====", "Invoke openapi successfully. response-->" + ret);
                return ret;
            } else {
                Log.e("=====> SNS-SDK-->Tumblr <=====", "Invoke openapi successfully. response-->" + ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("=====> SNS-SDK-->Tumblr <=====", "Invoke openapi successfully.");
        // null covers an unauthorized session, a missing blog name, a status other than 200 or
        // 201, and any exception.
        return null;
    }

    @Override
    public int getPlatformId() {
        // Same id that the constructor passes to OAuthConfig.
        return 1008;
    }

    @Override
    public void clearSession() {
        // Clears the saved tokens and name in config; the request token fields are not touched.
        config.clear();
    }

    /**
     * Calls the user info endpoint, takes the first entry of response.user.blogs and reads its
     * "name" through JsonUtil. Only that first blog is used. On success the name is cached in
     * config and saved; on a null response, a missing key or any parse error it returns null
     * without changing config.
     */
    private String fetchBlogName() {
        // This calls invokeApi, which is authorized by the saved token; handleAuthResult calls
        // this only after config.save(), so the new token is already in config.
        String retStr = invokeApi("https://api.tumblr.com/v2/user/info", "POST",
            new RequestParams(), listener, task);
        String userName = null;
        if (retStr != null) {
            try {
                JSONObject obj = new JSONObject(retStr);
                obj = obj.getJSONObject("response").getJSONObject("user");
                String blog = obj.getJSONArray("blogs").getString(0);
                userName = JsonUtil.getJsonString(blog, "name");
                if (userName != null) {
                    config.setUserName(userName);
                    config.save();
                    return userName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}

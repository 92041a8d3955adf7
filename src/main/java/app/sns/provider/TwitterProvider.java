/*
 * Performs three-legged OAuth 1.0a sign-in and signed API calls for service id 1003, sending all
 * OAuth fields in an Authorization header. getAuthUrl POSTs for a request token signed with the
 * consumer secret alone, keeps the token and its secret in fields, and returns the authenticate
 * page address. handleAuthResult signs the token exchange with that secret and the user's
 * verifier, then saves the access token, its secret and the screen name in config. invokeApi signs
 * GET calls over the OAuth fields plus the arguments, and POST calls over the OAuth fields only,
 * sending the POST arguments as multipart parts.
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
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

import wshz.share.AbstractAuthProvider;
import wshz.share.RequestParams;
import wshz.share.ShareTaskListener;
import wshz.share.account.OAuthConfig;
import app.share.task.HttpRequestUtil;
import app.share.task.OAuthUtil;
import app.share.task.ShareTask;
import app.share.task.SnsLog;

/**
 * OAuth 1.0a provider with service id 1003. getAuthUrl must run on this instance before
 * handleAuthResult, because the request token and its secret are kept in fields.
 */
public class TwitterProvider extends AbstractAuthProvider {
    private final String logTag = "=====> SNS-SDK-->Twitter <=====";
    /**
     * Token endpoints; each is percent-encoded into its signature base string and also used as the
     * POST target.
     */
    private final String accessTokenUrl = "https://api.twitter.com/oauth/access_token";
    private final String requestTokenUrl = "https://api.twitter.com/oauth/request_token";
    /**
     * Request token and secret from getAuthUrl; they stay null until a successful call there.
     */
    private String oauthToken;
    private String tokenSecret;

    public TwitterProvider(Context context, String consumerKey, String consumerSecret, String callbackUrl) {
        super(context);
        // config, inherited, holds keys, redirect URI, access token, secret and screen name for id
        // 1003.
        config = new OAuthConfig(1003,  consumerKey,  consumerSecret,  callbackUrl, false, context);
    }
    
    @Override
    public String getRedirectUri()
    {
        return config.getRedirectUri();
    }

    @Override
    public String getAuthUrl() {
        // Removes all WebView cookies so the authenticate page opened next starts without a stored
        // login.
        CookieManager.getInstance().removeAllCookie();
        // Null token and non-null callback yield a set containing oauth_callback and no
        // oauth_token, as the first step needs.
        RequestParams commParams = buildOAuthParams(config.getAppKey(), null,
            config.getRedirectUri());
        String args = HttpRequestUtil.buildQueryString(commParams);
        // Base string is POST&encoded-URL&encoded-query; the query is encoded a second time so its
        // & and = stay apart from the separators.
        StringBuffer requestStr = new StringBuffer("POST&").append(HttpRequestUtil.urlEncode(requestTokenUrl)).append("&").append(HttpRequestUtil.urlEncode(args));
        Log.i(logTag, "signture based string when get RequestToken-->" + requestStr.toString());
        // No token exists yet, so only the consumer secret keys the HMAC.
        String sign = HttpRequestUtil.signHmacSha1(requestStr.toString(), config.getAppSecret(), null);
        HttpClient client = HttpRequestUtil.createHttpClient(context,  requestTokenUrl);
        HttpPost post = new HttpPost(requestTokenUrl);
        // OAuth fields and signature travel in the header; the POST has no body.
        String header = HttpRequestUtil.buildAuthHeader(commParams, sign);
        post.setHeader("Authorization", header);
        try{
            HttpResponse response = client.execute(post);
            // Only a 200 is accepted; the body is parsed as form-encoded pairs.
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String tokenStr = EntityUtils.toString(response.getEntity());
                Bundle params = OAuthUtil.parseQueryString(tokenStr);
                Log.i(logTag, "Get RequsetToken Successfully");
                oauthToken = params.getString("oauth_token");
                tokenSecret = params.getString("oauth_token_secret");
                // Reads oauth_token again from the bundle; it is the same value just stored in the
                // field.
                return new StringBuffer("https://api.twitter.com/oauth/authenticate")
                .append("?").append("oauth_token=").append( params.get("oauth_token")).toString();
            } else {
                Log.e(logTag, "Get RequestToken Unsuccessfully. status line: " + response.getStatusLine() + "Response: " + EntityUtils.toString(response.getEntity()));
            }
        } catch(Exception e) {
            e.printStackTrace();            
        }
        Log.e(logTag, "Get RequestToken Unsuccessfully.");
        // null on a non-200 response or any exception.
        return null;        
    }

    /**
     * Builds the OAuth field set: callback and token are added only when non-null, the nonce is 32
     * random characters and the timestamp is in seconds. getAuthUrl passes (key, null, callback)
     * and gets no token field; handleAuthResult passes (key, token, null) and gets no callback
     * field.
     */
    private RequestParams buildOAuthParams(String comsumerKey, String oauthToken, String callbackUrl)
    {
        RequestParams commParams = new RequestParams();
        if(callbackUrl != null)
        {
            commParams.put("oauth_callback", callbackUrl);
        }
        commParams.put("oauth_consumer_key", comsumerKey);
        commParams.put("oauth_nonce", String.valueOf(OAuthUtil.randomString(32)));
        commParams.put("oauth_signature_method", "HMAC-SHA1");
        commParams.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        if(oauthToken != null)
        {
            commParams.put("oauth_token", oauthToken);
        }
        commParams.put("oauth_version", "1.0");
        return commParams;
    }
    
    @Override
    public boolean handleAuthResult(Bundle args) {
        // A null bundle skips the exchange and returns false.
        if(args != null)
        {
            String verifier = args.getString("oauth_verifier");
            // The token from getAuthUrl is signed together with the user's verifier. A null
            // verifier is not checked here.
            RequestParams commParams = buildOAuthParams(config.getAppKey(), oauthToken, null);
            commParams.put("oauth_verifier", verifier);
            String argStr = HttpRequestUtil.buildQueryString(commParams);
            StringBuffer requestStr = new StringBuffer("POST&").append(HttpRequestUtil.urlEncode(accessTokenUrl)).append("&").append(HttpRequestUtil.urlEncode(argStr));
            Log.i(logTag, "signture based string when get AccessToken-->" + commParams);
            // HMAC key combines the consumer secret with the request token secret kept from
            // getAuthUrl.
            String sign = HttpRequestUtil.signHmacSha1(requestStr.toString(), config.getAppSecret(), tokenSecret);
            HttpClient client = HttpRequestUtil.createHttpClient(context, accessTokenUrl);
            HttpPost post = new HttpPost(accessTokenUrl);
            String header = HttpRequestUtil.buildAuthHeader(commParams, sign);
            post.setHeader("Authorization", header);
            try {
                HttpResponse response = client.execute(post);
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    String ret = EntityUtils.toString(response.getEntity());
                    Bundle params = OAuthUtil.parseQueryString(ret);
                    Log.i(logTag, "Get AccessToken Successfully");
                    String oauthToken = params.getString("oauth_token");
                    // A 200 without oauth_token saves nothing and falls through to false.
                    if(oauthToken != null){
                        config.setAccessToken(oauthToken);
                        config.setAccessTokenSecret(params.getString("oauth_token_secret"));
                        // The screen_name from the token response becomes the stored user name.
                        config.setUserName(params.getString("screen_name"));
                        config.save();
                        return true;
                    }
                } else {
                    Log.e(logTag, "Get AccessToken Unsuccessfully. status line: " + response.getStatusLine() + "Response: " + EntityUtils.toString(response.getEntity()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e(logTag, "Get AccessToken Unsuccessfully");
        // false covers a null bundle, a non-200 status, a missing token and any exception.
        return false;
    }

    @Override
    public int getPlatformId() {
        // Same id that the constructor passes to OAuthConfig.
        return 1003;
    }
    
    @Override
    public String invokeApi(String url, String method, RequestParams args,
        ShareTaskListener listener, ShareTask task) {
        String ret = null;
        this.listener = listener;
        this.task = task;
        // With no authorized session, no request is built and null is returned.
        if (!super.isAuthorized()) {
            return ret;
        }
        // Starts as the bare URL; the query is appended only after the signature base string has
        // used it.
        StringBuffer responseURL = new StringBuffer();
        responseURL.append(url);
        RequestParams commParams = new RequestParams();
        commParams.put("oauth_consumer_key", config.getAppKey());
        commParams.put("oauth_nonce", String.valueOf(OAuthUtil.randomString(32)));
        commParams.put("oauth_signature_method", "HMAC-SHA1");
        commParams.put("oauth_timestamp",
            String.valueOf(System.currentTimeMillis() / 1000));
        commParams.put("oauth_token", config.getAccessToken());
        commParams.put("oauth_version", "1.0");
        // include_entities is signed: "true" for POST, "false" for any other method; the GET and
        // POST branches each append that literal value to the URL.
        commParams.put("include_entities", (method.equalsIgnoreCase("post")) ? "true" : "false");
        HttpUriRequest request = null;
        if (method.equalsIgnoreCase("GET")) {
            // For GET the caller's arguments join the signed set; media[] is removed because a
            // file path is not a query parameter.
            commParams.putAll(args);
            if (commParams.get("media[]") != null) {
                commParams.remove("media[]");
            }
            String args_str = HttpRequestUtil.buildQueryString(commParams);
            StringBuffer requestStr = new StringBuffer("GET").append("&")
                .append(HttpRequestUtil.urlEncode(responseURL.toString())).append("&")
                .append(HttpRequestUtil.urlEncode(args_str));
            String sign = HttpRequestUtil.signHmacSha1(requestStr.toString(),
                config.getAppSecret(), config.getAccessTokenSecret());
            // The query holds the caller's arguments, while the OAuth fields go only in the
            // header.
            responseURL.append("?").append(HttpRequestUtil.buildQueryString(args));
            responseURL.append("&").append("include_entities").append("=")
                .append("false");
            request = new HttpGet(responseURL.toString());
            String queryString = HttpRequestUtil.buildAuthHeader(commParams, sign);
            ((HttpGet)request).setHeader("Authorization", queryString);
        } else {
            // the signature base string uses the bare URL; the query is appended afterwards
            String queryString = HttpRequestUtil.buildQueryString(commParams);
            StringBuffer requestStr = new StringBuffer("POST").append("&")
                .append(HttpRequestUtil.urlEncode(responseURL.toString())).append("&")
                .append(HttpRequestUtil.urlEncode(queryString));
            String sign = HttpRequestUtil.signHmacSha1(requestStr.toString(),
                config.getAppSecret(), config.getAccessTokenSecret());
            responseURL.append("?").append("include_entities=true");
            String header = HttpRequestUtil.buildAuthHeader(commParams, sign);
            request = new HttpPost(responseURL.toString());
            // media[] is sent as a file part, status as UTF-8 text, and every other key as text
            // using StringBody's default charset.
            MultipartEntity multiPart = new MultipartEntity();

            ArrayList<String> keys = args.getKeys();
            try {
                for (String key : keys) {
                    if (key.equals("media[]")) {
                        multiPart.addPart(key, new FileBody(new File(args.get(key))));
                    } else if (key.equals("status")) {
                        multiPart.addPart(key, new StringBody(args.get(key), Charset.forName("UTF-8")));
                    } else {
                        multiPart.addPart(key, new StringBody(args.get(key)));
                    }
                }
            } catch (Exception e) {
                // An exception stops adding parts, but the request is still sent with the parts
                // added so far.
                e.printStackTrace();
            }
            ((HttpPost)request).setEntity(multiPart);
            // Only POST requests are recorded in this.request; GET requests are not.
            this.request = (HttpPost) request;
            ((HttpPost)request).setHeader("Authorization", header);

        }

        // The client is created for the final URL including its query.
        HttpClient client = HttpRequestUtil.createHttpClient(context, responseURL.toString());
        try {
            HttpResponse response = client.execute(request);
            StatusLine responseStatus = response.getStatusLine();
            // The body is read before the status check so it can be logged for any outcome.
            ret = EntityUtils.toString(response.getEntity());
            SnsLog.info(logTag, "status line-->" + responseStatus);
            SnsLog.info(logTag, "url --> " + responseURL.toString());
            SnsLog.info(logTag, "Result-->" + ret);
            // Only 200 counts as success here; any other status goes on to the shared error log.
            if(responseStatus.getStatusCode() == HttpStatus.SC_OK ) {
                SnsLog.info(logTag, "Successfully!");
                return ret;
               }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SnsLog.error(logTag, "Unsuccessfully!");
        // null covers an unauthorized session, a status other than 200 and any exception.
        return null;
    }

    @Override
    public void clearSession() {
        // Clears the saved session in config; the request token fields are left as they are.
        config.clear();
    }

}

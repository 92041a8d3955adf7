package wshz.share;

import android.content.Context;
import android.os.Bundle;

import org.apache.http.client.methods.HttpUriRequest;

import app.share.task.ShareTask;
import wshz.share.account.OAuthConfig;

/**
 * Base for per-platform authorization and sharing. Subclasses must set config before getStatus,
 * clearSession, isAuthorized or getUserName are used.
 */
public abstract class AbstractAuthProvider {
	protected Context context;
	protected OAuthConfig config;
	protected ShareTask task;
	protected ShareTaskListener listener;
	protected HttpUriRequest request;

	public AbstractAuthProvider(Context context) {
		this.context = context;
	}
	public abstract boolean handleAuthResult(Bundle result);
	public abstract int getPlatformId();
	public abstract String getRedirectUri();
	public boolean refreshToken() {
		return true;
	}
	public int getStatus()
	{
		return config.getState();
	}
	public void clearSession()
	{
		config.clear();
	}
	public void cancel()
	{
		// Aborts the in-flight request, if any.
		if(request != null)
			request.abort();
	}
	/**
	 * An expired token counts as authorized only when refreshToken succeeds. An unknown state is
	 * never authorized.
	 */
	public boolean isAuthorized() {
		int state = config.getState();
		switch (state) {
		case OAuthConfig.STATE_UN_KNOWN:
			return false;
		case OAuthConfig.STATE_EXPIRED:
			return refreshToken();
		default:
			return true;
		}
	}
	public String getUserName()
	{
		return config.getUserName();
	}
	public abstract String getAuthUrl();
	public abstract String invokeApi(String url,String httpMethod,RequestParams params,ShareTaskListener listener,ShareTask task);
}

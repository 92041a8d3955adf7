package wshz.share;

import android.content.Context;
import android.os.Bundle;

import org.apache.http.client.methods.HttpUriRequest;

import app.share.task.ShareTask;
import wshz.share.account.OAuthConfig;

/**
 * Base for per-platform authorization and sharing. Subclasses must set account before getStatus,
 * reset, isDone or getUserName are used.
 */
public abstract class AbstractAuthProvider {
	protected Context context;
	protected OAuthConfig account;
	protected ShareTask resultCallback;
	protected ShareTaskListener listener;
	protected HttpUriRequest request;

	public AbstractAuthProvider(Context context) {
		this.context = context;
	}
	public abstract boolean handleAuthResult(Bundle result);
	public abstract int getShareType();
	public abstract String getPlatformName();
	public boolean canRetry() {
		return true;
	}
	public int getStatus()
	{
		return account.getState();
	}
	public void reset()
	{
		account.clear();
	}
	public void cancel()
	{
		// Aborts the in-flight request, if any.
		if(request != null)
			request.abort();
	}
	/**
	 * An expired token counts as done only when canRetry allows it. An unknown state is never
	 * done.
	 */
	protected boolean isDone() {
		int state = account.getState();
		switch (state) {
		case OAuthConfig.STATE_UN_KNOWN:
			return false;
		case OAuthConfig.STATE_EXPIRED:
			return canRetry();
		default:
			return true;
		}
	}
	public String getUserName()
	{
		return account.getUserName();
	}
	public abstract String getAuthorizeUrl();
	public abstract String submitShare(String hashstr,String imageFile,RequestParams params,ShareTaskListener listener,ShareTask shareTask);
}

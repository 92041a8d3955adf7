/*
 * Keeps the account for one shareId in SnsPreferences under the key String.valueOf(shareId) and
 * reports its token state. The constructor loads the stored JSON, or builds a fresh AccountInfo
 * when nothing is stored, the text fails to parse or the app key differs, and then computes state.
 * Setters change only the in-memory data and never recompute state. save persists the data and
 * marks the state OK, and clear deletes the stored entry.
 */
package wshz.share.account;

import android.content.Context;

import app.share.task.SnsPreferences;

public class OAuthConfig {
	public static final int STATE_UN_KNOWN = -1;
	public static final int STATE_EXPIRED = 0;
	public static final int STATE_OK = 1;
	private SnsPreferences store;
	private AccountInfo data;
	private int state = STATE_UN_KNOWN;
	private int shareId;

	public OAuthConfig(int shareId, String appKey, String appSecret,
			String redirectUrl, boolean canRefreshToken, Context context) {
		store = SnsPreferences.getInstance(context);
		this.shareId = shareId;
		String json = store.getString(String.valueOf(shareId), null);
		if (json != null) {
			data = AccountInfo.fromJson(json);
		}
		if (data == null)
			data = new AccountInfo(shareId, appKey, appSecret, redirectUrl,
					canRefreshToken);
		// The comparison ignores case: stored "abc" with appKey "ABC" keeps the saved tokens,
		// while "abd" replaces them all.
		if (!data.appKey.equalsIgnoreCase(appKey)) {
			data = new AccountInfo(shareId, appKey, appSecret, redirectUrl,
					canRefreshToken);
		}
		refreshState();
	}

	/**
	 * No token gives UN_KNOWN. A past expiry gives EXPIRED only if refresh is allowed, otherwise
	 * UN_KNOWN. Anything else is OK.
	 */
	private void refreshState() {
		if (data.accessToken == null || data.accessToken.equals("")) {
			state = STATE_UN_KNOWN;
			return;
		}
		long now = System.currentTimeMillis() / 1000;
		if (data.tokenExpiredTime < now) {
			if (data.canRefreshToken)
				state = STATE_EXPIRED;
			else
				state = STATE_UN_KNOWN;
		} else {
			state = STATE_OK;
		}
	}

	public String getAppKey() {
		return data.appKey;
	}

	public String getAppSecret() {
		return data.appSecret;
	}

	public String getRedirectUri() {
		return data.redirectUrl;
	}

	public void setAccessToken(String accessToken) {
		data.accessToken = accessToken;
	}

	public String getAccessToken() {
		return data.accessToken;
	}

	public void setAccessTokenSecret(String accessTokenSecret) {
		data.accessTokenSecret = accessTokenSecret;
	}

	public String getAccessTokenSecret() {
		return data.accessTokenSecret;
	}

	public void setOpenId(String openId) {
		data.openId = openId;
	}

	public String getOpenId() {
		return data.openId;
	}

	public void setUserName(String userName) {
		data.userName = userName;
	}

	public String getUserName() {
		return data.userName;
	}

	public void setRefreshToken(String refreshToken) {
		data.refreshToken = refreshToken;
	}

	public String getRefreshToken() {
		return data.refreshToken;
	}

	/**
	 * expiresIn is in seconds and 0 means no expiry. For example, with now at 1000 s and expiresIn
	 * 3600, tokenExpiredTime becomes 4600.
	 */
	public void setExpiresIn(long expiresIn) {
		long tokenExpiredTime = Long.MAX_VALUE;
		if (expiresIn != 0) {
			tokenExpiredTime = System.currentTimeMillis() / 1000 + expiresIn;
		}
		data.tokenExpiredTime = tokenExpiredTime;
	}

	public int getState() {
		return state;
	}

	public void save() {
		String json = data.toJson();
		store.putString(String.valueOf(shareId), json);
		// State becomes OK whatever the token holds, without refreshState.
		state = STATE_OK;
	}

	public void clear() {
		store.remove(String.valueOf(shareId));
		// The in-memory data is kept, so the getters still return the old values after clear.
		state = STATE_UN_KNOWN;
	}
}

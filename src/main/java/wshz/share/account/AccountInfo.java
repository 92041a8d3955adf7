/*
 * One platform account's app credentials and OAuth tokens, written to and read from a JSON string
 * with the same key names. toJson writes each null string except userName as "", so a round trip
 * gives empty strings rather than nulls. fromJson starts from the field defaults and overwrites
 * only the keys that are present. It returns null if the text cannot be parsed or a value has the
 * wrong type.
 */
package wshz.share.account;

import org.json.JSONException;
import org.json.JSONObject;

class AccountInfo {
	int shareId = 0;
	String userName = "";
	String appKey = "";
	String appSecret = "";
	String redirectUrl = "";
	boolean canRefreshToken = false;
	String accessToken = "";
	String accessTokenSecret = "";
	String openId = "";
	String refreshToken = "";
	/**
	 * Expiry time in seconds since the epoch, because OAuthConfig compares it with
	 * currentTimeMillis / 1000; Long.MAX_VALUE means the token never expires.
	 */
	long tokenExpiredTime = Long.MAX_VALUE;
	/**
	 * Used only by fromJson, so missing keys keep the defaults above (shareId 0, empty strings, no
	 * refresh).
	 */
	private AccountInfo(){}
	public AccountInfo(int shareId, String appKey, String appSecret,
			String redirectUrl, boolean canRefreshToken) {
		this.shareId = shareId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.redirectUrl = redirectUrl;
		this.canRefreshToken = canRefreshToken;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {

			json.put("shareId", shareId);
			json.put("userName", userName);
			json.put("appKey", appKey == null ? "" : appKey);
			json.put("appSecret", appSecret == null ? "" : appSecret);
			json.put("redirectUrl", (redirectUrl == null ? "" : redirectUrl));
			json.put("canRefreshToken", canRefreshToken);
			json.put("accessToken", accessToken == null ? "" : accessToken);
			json.put("accessTokenSecret", accessTokenSecret == null ? ""
					: accessTokenSecret);
			json.put("openId", openId == null ? "" : openId);
			json.put("refreshToken", refreshToken == null ? "" : refreshToken);
			json.put("tokenExpiredTime", tokenExpiredTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static AccountInfo fromJson(String jsonText) {
		AccountInfo result = new AccountInfo();
		try {
			JSONObject json = new JSONObject(jsonText);
			if (json.has("shareId"))
				result.shareId = json.getInt("shareId");
			if (json.has("userName"))
				result.userName = json.getString("userName");
			if (json.has("appKey"))
				result.appKey = json.getString("appKey");
			if (json.has("appSecret"))
				result.appSecret = json.getString("appSecret");
			if (json.has("redirectUrl"))
				result.redirectUrl = json.getString("redirectUrl");
			if (json.has("canRefreshToken"))
				result.canRefreshToken = json.getBoolean("canRefreshToken");
			if (json.has("accessToken"))
				result.accessToken = json.getString("accessToken");
			if (json.has("accessTokenSecret"))
				result.accessTokenSecret = json.getString("accessTokenSecret");
			if (json.has("openId"))
				result.openId = json.getString("openId");
			if (json.has("refreshToken"))
				result.refreshToken = json.getString("refreshToken");
			if (json.has("tokenExpiredTime"))
				result.tokenExpiredTime = json.getLong("tokenExpiredTime");
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}

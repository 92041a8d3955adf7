package com.cydalin.newpowerselfie.phototaker.share.platform;

import android.app.Activity;

import com.cydalin.newpowerselfie.phototaker.activity.PhotoShareSettingActivity;
import com.cydalin.newpowerselfie.phototaker.share.ResultListener;
import com.cydalin.newpowerselfie.phototaker.share.ShareDialog;
import com.cydalin.newpowerselfie.phototaker.share.ShareMultiActivity;
import com.cydalin.newpowerselfie.phototaker.share.ShareView;
import com.cydalin.newpowerselfie.phototaker.share.model.ItemStatus;
import com.cydalin.newpowerselfie.phototaker.share.model.ShareItem;
import com.cydalin.newpowerselfie.phototaker.share.model.TopicCount;
import com.cydalin.newpowerselfie.phototaker.share.weibo.WeiboUser;

import org.json.JSONArray;
import org.json.JSONObject;

import app.share.task.ShareTask;
import wshz.share.AbstractAuthProvider;
import wshz.share.RequestParams;
import wshz.share.ShareTaskListener;

/**
 * One share network as the screens see it: its provider (login, token, API calls) and the
 * network's API for posting a photo, following the app's account and listing friends.
 * PlatformFactory hands out one instance per label.
 */
public class SharePlatform {
    private final String name;
    private final AbstractAuthProvider provider;
    // API of the network: where a photo is posted and under which keys text and file go; the
    // follow and friend-list calls (null when the network has none).
    private String publishUrl, textKey, imageKey;
    private String followUrl, followKey, followAccount;
    private String friendsUrl;
    // KB above which the photo is scaled down, on a mobile network and on wifi.
    private int mobileLimit = 500, wifiLimit = 2048;
    /**
     * Set by share() according to the host activity; dismissDialog releases whichever is set.
     */
    private ShareView shareView;
    private ShareDialog shareDialog;

    /**
     * Callers go through PlatformFactory. A name that no branch matches leaves every API field
     * null and the limits at 500 and 2048 KB.
     */
    SharePlatform(String name, AbstractAuthProvider provider) {
        this.name = name;
        this.provider = provider;
        if (name.equals("sina")) {
            api("https://api.weibo.com/2/statuses/upload.json", "status", "pic");
            followUrl = "https://api.weibo.com/2/friendships/create.json";
            followKey = "screen_name";
            followAccount = "YOUR_SINA_ACCOUNT";
            friendsUrl = "https://api.weibo.com/2/friendships/friends.json";
            // 5120 KB is 5 MB. The mobile limit stays at 500 KB.
            wifiLimit = 5120;
        } else if (name.equals("tencent")) {
            api("https://open.t.qq.com/api/t/add_pic", "content", "pic");
            followUrl = "https://open.t.qq.com/api/friends/add";
            followKey = "name";
            followAccount = "YOUR_TENCENT_ACCOUNT";
            friendsUrl = "https://open.t.qq.com/api/friends/idollist";
            wifiLimit = 4096;
        } else if (name.equals("qzone")) {
            api("https://graph.qq.com/photo/upload_pic", "photodesc", "picture");
        } else if (name.equals("renren")) {
            api("https://api.renren.com/v2/photo/upload", "description", "file");
        } else if (name.equals("douban")) {
            api("https://api.douban.com/shuo/v2/statuses/", "text", "image");
            followUrl = "https://api.douban.com/shuo/v2/friendships/create";
            followKey = "user_id";
            followAccount = "YOUR_DOUBAN_ACCOUNT";
        } else if (name.equals("facebook")) {
            // The Facebook provider puts the graph host before the name.
            api("me/photos", "message", "source");
            wifiLimit = 4096;
        } else if (name.equals("twitter")) {
            api("https://api.twitter.com/1.1/statuses/update_with_media.json", "status", "media[]");
            followUrl = "https://api.twitter.com/1.1/friendships/create.json";
            followKey = "screen_name";
            followAccount = "YOUR_TWITTER_ACCOUNT";
            wifiLimit = 3072;
        } else if (name.equals("tumblr")) {
            // The Tumblr provider puts the user's blog name in place of USER_NAME.
            api("https://api.tumblr.com/v2/blog/USER_NAME.tumblr.com/post", "caption", "data");
            wifiLimit = 4096;
        } else if (name.equals("kaixin")) {
            api("https://api.kaixin001.com/records/add.json", "content", "pic");
        } else if (name.equals("netease")) {
            api("https://api.t.163.com/statuses/upload.json", "status", "pic");
        } else if (name.equals("sohu")) {
            api("https://api.t.sohu.com/statuses/upload.json", "status", "pic");
        } else if (name.equals("kanbox")) {
            // A file store: the provider sends the file into the folder named by "path".
            api("https://api-upload.kanbox.com/0/upload", "path", "file");
        }
    }

    /**
     * Sets the three publish fields together, so a network has either all of them or none.
     */
    private void api(String url, String textKey, String imageKey) {
        publishUrl = url;
        this.textKey = textKey;
        this.imageKey = imageKey;
    }

    /**
     * Starts the login: the web page opens in the host's panel on the multi-share and the
     * social-accounts screens, and in a dialog anywhere else. The listener gets the platform id
     * and the outcome.
     */
    public void share(ResultListener listener, Activity activity) {
        if (activity instanceof ShareMultiActivity || activity instanceof PhotoShareSettingActivity) {
            // The view is not shown here; the host gets it through getShareDialog.
            shareView = new ShareView(activity, provider, listener);
        } else {
            shareDialog = new ShareDialog(activity, provider, listener);
            shareDialog.show();
        }
    }

    /**
     * Returns the panel view made by share(). It is null when the login went to a dialog or has
     * not started.
     */
    public ShareView getShareDialog() {
        return shareView;
    }

    /**
     * Either field, or both, may be null. Each one is released once and then cleared.
     */
    public void dismissDialog() {
        if (shareView != null) {
            shareView.destroyWebView();
            shareView = null;
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    /** Follows the app's account on networks that have one; runs on the caller's thread. */
    public void followOfficialAccount() {
        // Does nothing on networks without a follow call or before login. The reply is ignored and
        // no failure is reported.
        if (followUrl != null && provider.isAuthorized()) {
            RequestParams params = new RequestParams();
            params.put(followKey, followAccount);
            provider.invokeApi(followUrl, "POST", params, null, null);
        }
    }

    public String getPlatformName() {
        return name;
    }

    public int getPlatformId() {
        return provider.getPlatformId();
    }

    /** -1 not logged in, 0 token expired, 1 logged in. */
    public int getAuthState() {
        return provider.getStatus();
    }

    public boolean isAuthorized() {
        return provider.isAuthorized();
    }

    public AbstractAuthProvider getClient() {
        return provider;
    }

    public void logout() {
        provider.clearSession();
    }

    /** Aborts the request in flight; the login stays. */
    public void clearAuth() {
        provider.cancel();
    }

    /**
     * netType comes from ShareUtils.getNetworkType. Only 1 (mobile) gets the mobile limit; 0
     * (none) and 2 (wifi) both get the wifi limit.
     */
    public int getImageSizeLimit(int netType) {
        return netType == 1 ? mobileLimit : wifiLimit;
    }

    /** Posts the photo with the text; true when the network took it. */
    public boolean publish(String text, String path, ShareTask task, ShareTaskListener listener) {
        if (!provider.isAuthorized()) {
            return false;
        }
        RequestParams params = new RequestParams();
        // Kanbox's text key is "path", so the caption is replaced by the target folder.
        if (name.equals("kanbox")) {
            params.put(textKey, "/PowerSelfie");
        } else {
            params.put(textKey, text);
        }
        // Tumblr's post call needs the post type next to the caption.
        if (name.equals("tumblr")) {
            params.put("type", "photo");
        }
        // The photo goes by its local file path under the network's image key.
        params.put(imageKey, path);
        // A null reply counts as failure; any other reply counts as success.
        return provider.invokeApi(publishUrl, "POST", params, listener, task) != null;
    }

    /**
     * The accounts the user follows, as TopicCounts named by their @name with the avatar URL as
     * alias (WeiboUser with its remark on sina); status OK only when the network answered.
     */
    public ShareItem getFriendList() {
        FriendList item = new FriendList();
        item.setName(name);
        // Starts as ERROR, so every early return and every parse failure report it.
        item.setStatus(ItemStatus.ERROR);
        if (friendsUrl == null || !provider.isAuthorized()) {
            return item;
        }
        RequestParams params = new RequestParams();
        // Asks for up to 200 accounts in one page; no further pages are fetched.
        params.put("count", "200");
        String result = provider.invokeApi(friendsUrl, "GET", params, null, null);
        if (result == null) {
            return item;
        }
        try {
            JSONObject json = new JSONObject(result);
            boolean tencent = name.equals("tencent");
            // Tencent wraps the list in data.info, while the others give a top-level users array.
            JSONArray users = tencent ? json.getJSONObject("data").getJSONArray("info")
                    : json.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                TopicCount friend;
                if (tencent) {
                    // The topic and the display name are both the @name.
                    friend = new TopicCount(user.getString("name"));
                    friend.setName(user.getString("name"));
                    friend.setAlias(user.optString("headurl"));
                } else {
                    WeiboUser weiboUser = new WeiboUser(user.getString("screen_name"));
                    weiboUser.setName(user.getString("screen_name"));
                    // optString gives "" for a missing field, so alias and remark are never null
                    // here.
                    weiboUser.setAlias(user.optString("profile_image_url"));
                    weiboUser.setRemark(user.optString("remark"));
                    friend = weiboUser;
                }
                item.getMembers().add(friend);
            }
            // Set only after every entry has parsed. A bad entry leaves the status at ERROR, but
            // the members added before it stay in the list.
            item.setStatus(ItemStatus.OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /** A friend list read from a network. */
    static class FriendList extends ShareItem {
        @Override
        protected String computeId() {
            // Every FriendList returns the same id, whichever network it came from.
            return "friends";
        }
    }
}

/*
 * Keeps one SharePlatform per name in a static map and creates it the first time that name is
 * asked for, along with a provider chosen by the name. getPlatformById turns an id into a name
 * through ShareUtils and then uses the same cache, so both lookups give the same instance. A name
 * that createProvider does not know throws IllegalArgumentException, and nothing is cached for it.
 */
package com.cydalin.newpowerselfie.phototaker.share.platform;

import android.content.Context;

import java.util.HashMap;

import app.sns.provider.DoubanProvider;
import app.sns.provider.FacebookProvider;
import app.sns.provider.KaixinProvider;
import app.sns.provider.NeteaseProvider;
import app.sns.provider.QzoneProvider;
import app.sns.provider.RenrenAuthProvider;
import app.sns.provider.SinaAuthProvider;
import app.sns.provider.SohuAuthProvider;
import app.sns.provider.TencentAuthProvider;
import app.sns.provider.TumblrProvider;
import app.sns.provider.TwitterProvider;
import sns.kanbox.KanboxAuthorizer;
import wshz.share.AbstractAuthProvider;

/**
 * Hands out one SharePlatform per label for the life of the process, so a login keeps its
 * provider (and an OAuth 1 request token) from the auth page to the redirect.
 */
public class PlatformFactory {
    /**
     * Keyed by platform name and never cleared in this class, so an entry lasts as long as the
     * class stays loaded.
     */
    private static final HashMap<String, SharePlatform> platforms = new HashMap<String, SharePlatform>();

    /**
     * The lock on the class makes two threads asking for the same name at once get one instance.
     */
    public static synchronized SharePlatform getPlatformByName(Context context, String name) {
        SharePlatform platform = platforms.get(name);
        if (platform == null) {
            // The cached provider outlives any screen, so it is given the application context
            // rather than the caller's activity.
            platform = new SharePlatform(name, createProvider(context.getApplicationContext(), name));
            // The entry is stored only after construction succeeds, so a throw leaves the map
            // unchanged.
            platforms.put(name, platform);
        }
        return platform;
    }

    /** The id is the provider's platform id, as ResultListener.onResult reports it. */
    public static SharePlatform getPlatformById(Context context, int id) {
        // For example, id 1003 gives index 3, which is "twitter". An id with no name gives null,
        // which fails at toUpperCase in createProvider.
        return getPlatformByName(context, ShareUtils.getPlatformName(id));
    }

    private static AbstractAuthProvider createProvider(Context context, String name) {
        // For example, "sina" gives the key "YOUR_SINA_APP_KEY". The secret and the redirect are
        // built from the name in the same way.
        String key = "YOUR_" + name.toUpperCase() + "_APP_KEY";
        String secret = "YOUR_" + name.toUpperCase() + "_APP_SECRET";
        String redirect = "https://www.example.com/oauth/" + name;
        // Names are matched exactly and case-sensitively, one test after another.
        if (name.equals("sina"))
            return new SinaAuthProvider(context, key, secret, redirect);
        if (name.equals("tencent"))
            return new TencentAuthProvider(context, key, secret, redirect);
        if (name.equals("renren"))
            return new RenrenAuthProvider(context, key, secret, redirect);
        if (name.equals("twitter"))
            return new TwitterProvider(context, key, secret, redirect);
        if (name.equals("facebook"))
            return new FacebookProvider(context, key, secret, redirect);
        if (name.equals("qzone"))
            return new QzoneProvider(context, key, secret, redirect);
        if (name.equals("tumblr"))
            return new TumblrProvider(context, key, secret, redirect);
        if (name.equals("kaixin"))
            return new KaixinProvider(context, key, secret, redirect);
        if (name.equals("netease"))
            return new NeteaseProvider(context, key, secret, redirect);
        if (name.equals("sohu"))
            return new SohuAuthProvider(context, key, secret, redirect);
        if (name.equals("kanbox"))
            return new KanboxAuthorizer(context, key, secret, redirect);
        if (name.equals("douban"))
            return new DoubanProvider(context, key, secret, redirect);
        throw new IllegalArgumentException("Unknown share platform: " + name);
    }
}

package com.cydalin.newpowerselfie.phototaker.update;

import android.os.Handler;

import com.cydalin.newpowerselfie.helper.HttpUtil;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

import org.json.JSONObject;

import java.io.File;

/**
 * Fetches the home screen's ad from the ad server, stores its icon and click URLs under
 * "ads_icon_url" and "ads_click_url", and sends message 768 when there is an icon to show. A
 * changed icon URL drops the cached ads.png. A failed fetch changes nothing.
 */
public class AdConfigFetcher extends Thread {
    private final Handler handler;

    public AdConfigFetcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // A network or JSON failure jumps to the catch before any pref or file is touched.
            JSONObject reply = new JSONObject(HttpUtil.request(UpdateChecker.serverUrl("/ads"), "GET", null));
            // A reply without iconUrl counts as no ad: the stored URLs are emptied and no message
            // is sent.
            String iconUrl = reply.optString("iconUrl", "");
            if (!iconUrl.equals(SharedPrefsUtil.getString("ads_icon_url", ""))) {
                // A new ad: the home screen downloads its icon once the old ad's cached one is gone.
                new File(PhotoPaths.getImageDir() + "ads.png").delete();
            }
            // Written on every successful fetch, even when the value has not changed.
            SharedPrefsUtil.putString("ads_icon_url", iconUrl);
            SharedPrefsUtil.putString("ads_click_url", reply.optString("clickUrl", ""));
            if (iconUrl.length() > 0) {
                // Sent from this background thread; the handler handles it on its own looper.
                handler.sendEmptyMessage(768);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

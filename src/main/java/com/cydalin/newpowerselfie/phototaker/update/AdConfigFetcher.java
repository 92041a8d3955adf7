package com.cydalin.newpowerselfie.phototaker.update;

import android.os.Handler;

import com.cydalin.newpowerselfie.helper.HttpUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

import org.json.JSONObject;

/**
 * Fetches the home screen's ad from the ad server, stores its icon and click URLs under
 * "ads_icon_url" and "ads_click_url", and sends message 768 when there is an icon to show. A
 * failed fetch changes nothing.
 */
public class AdConfigFetcher extends Thread {
    private final Handler handler;

    public AdConfigFetcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            JSONObject reply = new JSONObject(HttpUtil.request(UpdateChecker.serverUrl("/ads"), "GET", null));
            String iconUrl = reply.optString("iconUrl", "");
            SharedPrefsUtil.putString("ads_icon_url", iconUrl);
            SharedPrefsUtil.putString("ads_click_url", reply.optString("clickUrl", ""));
            if (iconUrl.length() > 0) {
                handler.sendEmptyMessage(768);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.cydalin.newpowerselfie.phototaker.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydalin.newpowerselfie.helper.HttpUtil;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the update server for the newest release of this app, off the UI thread, and reports to
 * the handler: 4128 with an UpdateInfo when it is newer than the installed version, 4129 when the
 * installed version is up to date, 4130 when the check fails.
 */
public class UpdateChecker {
    /**
     * System property naming another base URL for the update and ad servers, such as
     * "http://127.0.0.1:8080". Absent by default.
     */
    public static final String SERVER_PROPERTY = "selfie.update.server";
    private static final String SERVER = "https://update.photo-app.example";

    private final Context context;
    private final Handler handler;

    public UpdateChecker(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    static String serverUrl(String path) {
        return System.getProperty(SERVER_PROPERTY, SERVER) + path;
    }

    public void checkForUpdate() {
        new Thread() {
            @Override
            public void run() {
                handler.sendMessage(check());
            }
        }.start();
    }

    private Message check() {
        try {
            String installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            Bundle params = new Bundle();
            params.putString("package", context.getPackageName());
            params.putString("version", installed);
            // Any failure, from the connection to a reply without versionName, reports 4130.
            JSONObject reply = new JSONObject(HttpUtil.request(serverUrl("/update"), "GET", params));
            UpdateInfo info = new UpdateInfo();
            info.versionName = reply.getString("versionName");
            info.downloadUrl = reply.optString("downloadUrl", null);
            info.changeLog = reply.optString("changeLog", "");
            if (isNewer(info.versionName, installed)) {
                return handler.obtainMessage(4128, info);
            }
            return handler.obtainMessage(4129);
        } catch (Exception e) {
            e.printStackTrace();
            return handler.obtainMessage(4130);
        }
    }

    /**
     * Compares the numbers of two version names in turn, so "1.0.10" is newer than "1.0.9"; a
     * missing number counts as 0.
     */
    static boolean isNewer(String offered, String installed) {
        Matcher a = Pattern.compile("\\d+").matcher(offered);
        Matcher b = Pattern.compile("\\d+").matcher(installed);
        while (true) {
            boolean moreA = a.find();
            boolean moreB = b.find();
            if (!moreA && !moreB) {
                return false;
            }
            long x = moreA ? Long.parseLong(a.group()) : 0;
            long y = moreB ? Long.parseLong(b.group()) : 0;
            if (x != y) {
                return x > y;
            }
        }
    }
}

/*
 * Checks whether WeChat is installed by asking the package manager for the package
 * "com.tencent.mm", without going through the WeChat SDK.
 */
package com.cydalin.newpowerselfie.wxapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WxInstallChecker {

    /**
     * 判断微信是否安装
     * */
    public static boolean isWeChatInstalled(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            if(packageInfo != null) {
                return true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package throws rather than returning null, so this path reports not
            // installed.
            e.printStackTrace();
        }
        return false;
    }
}

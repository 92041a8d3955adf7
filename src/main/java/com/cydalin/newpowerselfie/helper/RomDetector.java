/*
 * Classifies the device build once, on first use of the class, and publishes the code in type.
 */
package com.cydalin.newpowerselfie.helper;

import android.os.Build;
import android.util.Log;

public class RomDetector {

    public static int type;

    static {
        detect();
        Log.i("RomHelper",String.format("The Rom Of This Device is %d",type));
    }

    private static void detect() {

        String displayInfo = Build.DISPLAY.toLowerCase();

                Log.i("RomHelper", ""+displayInfo);

        String[] INFO = displayInfo.split("-");

        // Checked in order: a display string with exactly one '-', then one containing "miui",
        // then an incremental version with three dot-separated parts; anything else gives 0.
        if(INFO.length == 2) {
            type = 536870913;
        }else if (displayInfo.contains("miui")) {
            type = 268435457;
        }else if (Build.VERSION.INCREMENTAL.split("\\.").length == 3) {
            type = 268435457;
        }
        else {
            type = 0;
        }
    }
}

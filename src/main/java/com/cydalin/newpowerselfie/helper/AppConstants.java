/*
 * Holds shared static settings: an app token string, a fixed list of two mode names, and a mutable
 * enabled flag.
 */
package com.cydalin.newpowerselfie.helper;

import java.util.ArrayList;

public class AppConstants {

    public static String appToken = "YOUR_API_KEY";

    public static final ArrayList modeNames;

    static {
        modeNames = new ArrayList();
        modeNames.add("Panorama");
        modeNames.add("PowerCam");
    }

    public static boolean enabled = false;

}

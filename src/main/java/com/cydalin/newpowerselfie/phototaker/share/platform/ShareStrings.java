package com.cydalin.newpowerselfie.phototaker.share.platform;

/**
 * The share platforms' names (labels, also their pref keys) and display names (hints), at the
 * same index; PowerCamApplication fills both from the string arrays at start.
 */
public class ShareStrings {
    /**
     * Null until filled at start; labels[i] and hints[i] name the same platform.
     */
    public static String[] labels;
    public static String[] hints;
}

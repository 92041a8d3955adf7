/*
 * Sizes grid items from the screen width: a quarter of the width after 10dp side margins, minus
 * 3dp on each side, rounded down to a multiple of 10.
 */
package com.cydalin.newpowerselfie.helper;

public class ItemSize{
    /**
     * Both values stay at 108 until computeItemSize runs.
     */
    public static int sItemSize = 3 * 36;
    public static int sItemSizeCopy = 3 * 36;
    public static void computeItemSize(){
        // Worked example, assuming dpToPx(10) is 30 and dpToPx(3) is 9 on a 1080px screen: (1080 -
        // 60) / 4 = 255, then 255 - 18 = 237, and 237 / 10 * 10 = 230.
        int width = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(10) * 2) / 4;
        width = width - ScreenUtil.dpToPx(3) * 2;
        sItemSize = width / 10 * 10;
        sItemSizeCopy = width / 10 * 10;
    }
}

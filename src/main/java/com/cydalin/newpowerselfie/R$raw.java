/*
 * Resource IDs for raw files under type byte 0x05; open one with Resources.openRawResource.
 */
package com.cydalin.newpowerselfie;

public final class R$raw
{
    public static final int focusbeep = 2131034112;
    public static final int take_video_end = 2131034113;
    public static final int take_video_start = 2131034114;
    public static final int timer = 2131034115;
}

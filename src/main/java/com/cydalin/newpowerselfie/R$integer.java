/*
 * Resource IDs for integer values, entries 0 to 5 under type byte 0x0a; pass one to
 * Resources.getInteger to read the number itself.
 */
package com.cydalin.newpowerselfie;

public final class R$integer
{
    public static final int abc_config_activityDefaultDur = 2131361793;
    public static final int abc_config_activityShortDur = 2131361794;
    public static final int abc_max_action_buttons = 2131361792;
    public static final int cancel_button_image_alpha = 2131361795;
    public static final int google_play_services_version = 2131361796;
    public static final int status_bar_notification_info_maxnum = 2131361797;
}

package com.cydalin.newpowerselfie.phototaker.update;

/**
 * A release offered by the update server. changeLog is HTML; downloadUrl may be null.
 */
public class UpdateInfo {
    /**
     * Never null when built by UpdateChecker: a reply without it counts as a failed check.
     */
    public String versionName;
    public String downloadUrl;
    public String changeLog;
}

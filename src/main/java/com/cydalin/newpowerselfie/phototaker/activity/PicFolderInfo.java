/*
 * Describes one album: its name, picture count, bucket id and cover image path. Albums sort by
 * folder name, ignoring case. A cover path is accepted only when BitmapUtils judges it a valid
 * image.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import com.cydalin.newpowerselfie.helper.BitmapUtils;

class PicFolderInfo implements Comparable {
    private String logoSourcePath;
    private String folderName;
    int picCount;
    private String bucketId;
    
    final PhotoLoadPictureActivity activity;
    
    /**
     * Raw Comparable: passing anything other than a PicFolderInfo throws ClassCastException.
     */
    @Override
    public int compareTo(final Object o) {
        return this.compareFolder((PicFolderInfo)o);
    }
    
    public PicFolderInfo(final PhotoLoadPictureActivity activity) {
        this.activity = activity;
    }
    
    public String getFolderName() {
        return this.folderName;
    }
    
    public void setFolderName(final String folderName) {
        this.folderName = folderName;
    }
    
    public int getPicCount() {
        return this.picCount;
    }
    
    public void setPicCount(final int picCount) {
        this.picCount = picCount;
    }
    
    public String getBucketId() {
        return this.bucketId;
    }
    
    public void setBucketId(final String bucketId) {
        this.bucketId = bucketId;
    }
    
    public String getLogoSourcePath() {
        return this.logoSourcePath;
    }
    
    public void setLogoSourcePath(final String logoSourcePath) {
        // An invalid path is ignored, so the previous cover stays, which is null if none was set.
        if (BitmapUtils.isValidImage(logoSourcePath)) {
            this.logoSourcePath = logoSourcePath;
        }
    }
    
    @Override
    public String toString() {
        return "PicFolderInfo [logoSourcePath=" + this.logoSourcePath + ", folderName=" + this.folderName + ", picCount=" + this.picCount + ", bucket_id=" + this.bucketId + "]";
    }
    
    /**
     * Returns zero when either name is null, so such a folder compares equal to every other. "abc"
     * against "ABD" gives a negative result.
     */
    public int compareFolder(final PicFolderInfo picFolderInfo) {
        int compareToIgnoreCase = 0;
        if (this.folderName != null) {
            if (picFolderInfo.folderName != null) {
                compareToIgnoreCase = this.folderName.compareToIgnoreCase(picFolderInfo.folderName);
            }
        }
        return compareToIgnoreCase;
    }
}

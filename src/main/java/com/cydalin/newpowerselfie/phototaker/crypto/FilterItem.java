/*
 * Holds one filter entry's data in public, mutable fields, which are filled by whichever
 * constructor matches the arguments at hand.
 */
package com.cydalin.newpowerselfie.phototaker.crypto;

public final class FilterItem {

    public int categoryId;
    public String fileName;
    public int flags;
    public int iconResId;
    public int itemId;
    public boolean isNew;
    public boolean isFeatured;
    /**
     * FilterManager uses this as the shared-preferences key when it clears the new flag, so it
     * must match the key the flag was read from.
     */
    public String prefKey;
    public String filterPath;

    /**
     * Sets prefKey and fileName to empty strings, but leaves filterPath null and isFeatured false.
     */
    public FilterItem() {
        itemId = 0;
        iconResId = 0;
        flags = 0;
        categoryId = 0;
        prefKey = "";
        fileName = "";
        isNew = false;
    }

    /**
     * The name parameter is stored as prefKey, and isNew, isFeatured and filterPath keep their
     * defaults of false, false and null.
     */
    public FilterItem(int itemId, int categoryId, int iconResId, int flags, String fileName, String name) {
        this.itemId = itemId;
        this.categoryId = categoryId;
        this.iconResId = iconResId;
        this.flags = flags;
        this.fileName = fileName;
        this.prefKey = name;
    }

    /**
     * Same as the shorter constructor, but also sets isNew, while isFeatured stays false and
     * filterPath stays null.
     */
    public FilterItem(int itemId, int categoryId, int iconResId, int flags, String fileName, String name, boolean isNew) {
        this.itemId = itemId;
        this.categoryId = categoryId;
        this.iconResId = iconResId;
        this.flags = flags;
        this.fileName = fileName;
        this.prefKey = name;
        this.isNew = isNew;
    }

    public FilterItem(int itemId, int categoryId, int iconResId, int flags, String fileName, String name, boolean isNew, boolean isFeatured) {
        this.itemId = itemId;
        this.categoryId = categoryId;
        this.iconResId = iconResId;
        this.flags = flags;
        this.fileName = fileName;
        this.prefKey = name;
        this.isNew = isNew;
        this.isFeatured = isFeatured;
    }

    public FilterItem(int itemId, int categoryId, int iconResId, int flags, String fileName, String name, boolean isNew, boolean isFeatured, String filterPath) {
        this.itemId = itemId;
        this.categoryId = categoryId;
        this.iconResId = iconResId;
        this.flags = flags;
        this.fileName = fileName;
        this.prefKey = name;
        this.isNew = isNew;
        this.isFeatured = isFeatured;
        this.filterPath = filterPath;
    }
}

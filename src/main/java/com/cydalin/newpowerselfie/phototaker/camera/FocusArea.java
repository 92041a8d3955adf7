/*
 * Pairs a focus rectangle, built from four edge coordinates, with a weight. Two areas are equal
 * when their Rects are equal or both null, and their weights match.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

import android.graphics.Rect;

public final class FocusArea {
    public Rect area;
    public int weight;

    public FocusArea(int left, int top, int right, int bottom, int weight) {
        area = new Rect(left, top, right, bottom);
        this.weight = weight;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof FocusArea) {
            FocusArea other = (FocusArea) obj;
            equal = (area == null ? other.area == null : area.equals(other.area)) && weight == other.weight;
        }

        return equal;
    }
}

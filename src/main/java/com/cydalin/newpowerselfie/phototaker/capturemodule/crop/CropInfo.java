/*
 * Holds one crop selection in view-relative terms (centre as percent, width and height as
 * fractions, size as percent of the longer side) so a tool can rebuild it at a new view size.
 * Tools in this package fill the fields directly.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.crop;

public class CropInfo {
	float centerXPercent, centerYPercent, widthRatio, heightRatio;
	int size, angle;
	/**
	 * NaN marks an unset ratio; StripCropTool never sets it.
	 */
	float aspectRatio = Float.NaN;
	byte kind;
	byte shapeType;
	
	public CropInfo( byte shape) {
		shapeType = shape;
	}
	
	public float getCenterXPercent() {
		return centerXPercent;
	}
	
	public float getCenterYPercent() {
		return centerYPercent;
	}
	
	public int getSize() {
		return size;
	}
	
	public int getAngle() {
		return angle;
	}
	
	public byte getKind() {
		return kind;
	}
	
	public float getAspectRatio() {
		return aspectRatio;
	}
	
	public boolean equals(Object otherObj) {
		if(otherObj instanceof CropInfo) {
			CropInfo other = (CropInfo)otherObj;
			
			// widthRatio, heightRatio and shapeType take no part in the comparison. Two NaN aspect
			// ratios count as equal, since NaN never equals itself under ==.
			return this == otherObj ||
				   (other.centerXPercent == centerXPercent &&
					other.centerYPercent == centerYPercent &&
					other.size == size &&
					other.angle == angle &&
					other.kind == kind &&
					(((Float.isNaN(aspectRatio) && Float.isNaN(other.aspectRatio))) || (other.aspectRatio == aspectRatio)));
		}
		// Reached only for null or another type, so Object identity gives false.
		return super.equals(otherObj);
	}
}

/*
 * Builds the crop tool for a shape code with the listener attached and records the code in the
 * static currentShape. The returned tool has no bounds until the caller passes it a view size.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.crop;

public class CropToolFactory {
	/**
	 * StripCropTool.getInfo reports STRIP_ROTATE or ANGLE_ROTATE as its shape depending on its
	 * rotation.
	 */
	public static final byte STRIP_ROTATING = 0x01, OVAL = 0x02, CIRCLE = 0x03, STRIP_ROTATE = 0x04, ANGLE_ROTATE = 0x05;
	public static final byte[] shapeCodes = {STRIP_ROTATING, OVAL, CIRCLE, STRIP_ROTATE, ANGLE_ROTATE};
	public static byte currentShape = ANGLE_ROTATE;
	
	public static CropTool create(int code, CropListener listener, boolean mask) {
		CropTool cropToolNew = null ;
		// Set before the switch, so an unknown code is still recorded even though null is
		// returned.
		currentShape = (byte) code;
		switch(code) {
			case STRIP_ROTATING:
				cropToolNew = new AngledCropShape(mask);
				cropToolNew.setListener(listener);
				return cropToolNew ;
			case OVAL:
				cropToolNew = new OvalCropTool(mask);
				cropToolNew.setListener(listener);
				return cropToolNew ;
			case CIRCLE:
				cropToolNew = new CircleCropShape(mask);
				cropToolNew.setListener(listener);
				return cropToolNew ;
			case STRIP_ROTATE:
				cropToolNew = new StripCropTool(mask);
				cropToolNew.setListener(listener);
				return cropToolNew ;
			case ANGLE_ROTATE:
				cropToolNew = new StripCropShape(mask);
				cropToolNew.setListener(listener);
				return cropToolNew ;
			default:
				return null;
		}
	}
}

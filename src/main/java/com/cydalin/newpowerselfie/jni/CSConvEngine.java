/*
 * Exposes native pixel-format converters whose source and destination are byte or int arrays, plus
 * a table from Android format codes to the codes the native side takes.
 */
package com.cydalin.newpowerselfie.jni;

import android.util.Log;

import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.util.FileUtils;

public class CSConvEngine {

	public static final native void convertBI(byte[] srcBuffer, int[] dstBuffer, int srcFormat, int dstFormat, int width, int height);
	public static final native void convertII(int[] srcBuffer, int[] dstBuffer, int srcFormat, int dstFormat, int width, int height);
	public static final native void convertIB(int[] srcBuffer, byte[] dstBuffer, int srcFormat, int dstFormat, int width, int height);
	
	static {
		// Every load here, including the converter library, is inside the try, so a failure is
		// logged instead of failing class initialization. Calls to the converters would then throw
		// UnsatisfiedLinkError.
		try {
			if (FileUtils.fileExists("/system/lib/libstdc++.so")) {
				System.load("/system/lib/libstdc++.so");
			} else {
				System.loadLibrary("stdc++");
			}
            System.loadLibrary("Common");
			System.loadLibrary("CSConvEngine" + ScreenUtil.getSuffix());
		} catch (UnsatisfiedLinkError e) {
			Log.e("CSConvEngine", "can't load:" + e);
		} catch (SecurityException e1) {
			Log.e("CSConvEngine", "security problem:" + e1);
		}
	}
	
	// maps an Android image format code to the native engine's format code, 0 if unsupported
	public static int mapFormat(int androidFmt)
	{
		int Fmt;
		
		// A fixed lookup: mapFormat(4) returns 8195, and any code not listed, such as 99, falls to
		// the default and returns 0.
		switch(androidFmt)
		{
		case 4:         Fmt = 8195;  break;
		case 5:         Fmt = 8193;  break;
		case 17:        Fmt = 4115;  break;
		case 18:        Fmt = 4114;  break;
		case 256:       Fmt = 61441; break;
		case 842094169: Fmt = 4097;  break;
		case 842094176: Fmt = 4098;  break;
		case 842094177: Fmt = 4099;  break;
		default:        Fmt = 0;     break;
		}
		
		return Fmt;
	}
}

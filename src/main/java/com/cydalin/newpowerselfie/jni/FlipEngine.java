/*
 * Exposes one native routine that flips an int pixel array, after loading the C++ runtime (a
 * failure is tolerated) and then FlipEngine (a failure is not).
 */
package com.cydalin.newpowerselfie.jni;

import com.cydalin.util.FileUtils;

public class FlipEngine {

	static {
		try {
			if (FileUtils.fileExists("/system/lib/libstdc++.so")) {
				System.load("/system/lib/libstdc++.so");
			} else {
				System.loadLibrary("stdc++");
			}
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		System.loadLibrary("FlipEngine");
	}

	public static native void FlipI(int[] pixels, int width, int height, int type, int bitCount);
}

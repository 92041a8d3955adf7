/*
 * Logs a shared count of live instances, raised when one is created and lowered when the garbage
 * collector finalizes it, tagged with its label.
 */
package com.cydalin.util;

import android.util.Log;

/** 
 * 用于检查内存泄露
 * 
 */
public class LeakTracker {
	private static int liveCount = 0;
	public String label;

	public LeakTracker(String labelArg) {
		label = labelArg;
		liveCount++;
		Log.i("MemoryLeakChecker", "[+][" + String.valueOf(liveCount) + "]" + label);
	}

	@Override
	protected void finalize() throws Throwable {
		liveCount--;
		Log.d("MemoryLeakChecker", "[-][" + String.valueOf(liveCount) + "]" + label);
		super.finalize();
	}
}

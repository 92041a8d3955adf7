/*
 * Wraps an integer status code and maps it to a message through a fixed table.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.util.SparseArray;

public class EffectResult {
	
	private static final SparseArray<String> MESSAGES;
	
	static {
		MESSAGES = new SparseArray<String>();

		MESSAGES.append(-1, "Not implemented");
		MESSAGES.append(0, "Success");
		MESSAGES.append(1, "Unkown Error");
		MESSAGES.append(2, "Illegal state");
		MESSAGES.append(3, "Invalid parameters");
		MESSAGES.append(4, "Out of memory");
		MESSAGES.append(5, "IO Error");
		MESSAGES.append(6, "File is not exsit");
	}

	/**
	 * Public and mutable, so EffectTask can set the outcome after constructing the result.
	 */
	public int code;
	
	public EffectResult(int code) {
		this.code = code;
	}
	
	@Override
	public String toString() {
		// Codes outside -1 to 6 have no entry, so this returns null.
		return MESSAGES.get(code);
	}
}

/*
 * Holds one public five-element byte array constant.
 */
package com.cydalin.newpowerselfie.effectengineserver;

public class EffectConstants {
	
	public static final byte[] SAMPLE_BYTES = new byte[] {
		0x01, 0x02, 0x03, 0x04, 0x05
	};
}

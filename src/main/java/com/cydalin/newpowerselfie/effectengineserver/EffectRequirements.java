/*
 * Effect id range checks that EffectTask uses to decide whether to run and whether to load an
 * extra bitmap.
 */
package com.cydalin.newpowerselfie.effectengineserver;

public class EffectRequirements {
	
	public static boolean isValidEffectId(int effectId) {
		return effectId >= 0 && effectId < 4118;
	}
	
	public static boolean isRunnableEffectId(int effectId) {
		// Unlike isValidEffectId, this excludes 0. For example, 2074 passes all three checks,
		// while 100 passes this one but fails needsExtraParam.
		return effectId > 0 && effectId < 4118;
	}
	
	public static boolean needsExtraParam(int effectId) {
		return effectId > 2048 && effectId < 4118;
	}
}

/*
 * Receives an EffectTask's result after the task has run.
 */
package com.cydalin.newpowerselfie.effectengineserver;

public interface EffectCallback {
	void onComplete(EffectResult result);
}

/*
 * Runs a task's execute and then its notifyResult, in that order, on the pool thread.
 */
package com.cydalin.newpowerselfie.effectengineserver;

class EffectTaskRunnable implements Runnable {

	private final EffectTask task;
	
	EffectTaskRunnable(EffectTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.execute().notifyResult();
	}
}

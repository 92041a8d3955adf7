/*
 * Wraps a runnable so the SerialExecutor advances after it. runNext runs in finally, so even a
 * task that throws lets the next one start.
 */
package com.cydalin.newpowerselfie.effectengineserver;

class SerialExecutorTask implements Runnable {
	
	final SerialExecutor outer;
	final Runnable runnable;
	
	SerialExecutorTask(SerialExecutor outer, Runnable runnable) {
		this.outer = outer;
		this.runnable = runnable;
	}
	
	@Override
	public void run() {
		try {
			runnable.run();
		} finally {
			outer.runNext();
		}
	}
}

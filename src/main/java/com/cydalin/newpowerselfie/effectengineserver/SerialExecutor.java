/*
 * Serializes runnables onto EffectTaskExecutor's pool. Each runnable is wrapped in a
 * SerialExecutorTask that calls runNext when it ends, so the next one starts only after the
 * previous one finishes. running marks whether a task is in flight, and both methods are
 * synchronized on this executor.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import com.cydalin.util.RingBufferDeque;

import java.util.concurrent.Executor;

class SerialExecutor implements Executor {
	
	final RingBufferDeque queue = new RingBufferDeque();
	Runnable running;

	@Override
	public synchronized void execute(Runnable r) {
		queue.offer(new SerialExecutorTask(this, r));
		// Starts at once only when idle. Otherwise the running task's runNext picks this one up.
		if (running == null) {
			runNext();
		}
	}
	
	protected synchronized void runNext() {
		// When the poll returns null, running becomes null, so the next execute starts its task
		// directly.
		running = (Runnable)queue.poll();
		if (running != null) {
			EffectTaskExecutor.executor.execute(running);
		}
	}
}

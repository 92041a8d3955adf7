/*
 * Runs EffectTasks one at a time in posting order. post wraps each task in an EffectTaskRunnable
 * and passes it to a SerialExecutor, which feeds the shared thread pool one runnable at a time.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EffectTaskExecutor {
	private static final ThreadFactory threadFactory = new EffectThreadFactory();
	/**
	 * Holds at most 10 waiting runnables. The pool keeps 5 core threads and adds threads up to 128
	 * only once this queue is full. Threads beyond the core 5 exit after 1 second idle.
	 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);  
	
	public static final Executor executor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, workQueue, threadFactory);
	private static final Executor serialExecutor = new SerialExecutor();
	
	public static void post(EffectTask task) {
		if (task != null) {
			serialExecutor.execute(new EffectTaskRunnable(task));
		} else {
			Log.w("EffectEngineManager", "[postDoEffectTask] Invalid parameter, task is null");
		}
	}	
}

/*
 * Names each pool thread "DoEffectTask #n", with n counting up from 1 across every thread this
 * factory creates.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class EffectThreadFactory implements ThreadFactory {
	private final AtomicInteger threadNumber = new AtomicInteger(1);  
	public Thread newThread(Runnable r) {  
		return new Thread(r, "DoEffectTask #" + threadNumber.getAndIncrement());  
	}  
}

/*
 * Keeps a set of ConfigListeners and delivers each update to them on a new background thread. The
 * set itself is the lock for add, remove and copy. Listeners are called on a copy, outside the
 * lock, so they may add or remove listeners while being called. Separate updates run on separate
 * threads with no ordering between them.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import com.cydalin.util.LeakTracker;

import java.util.HashSet;

public class ConfigNotifier {
    public final LeakTracker log = new LeakTracker(this.getClass().getSimpleName() + "+" + this.hashCode());
    /**
     * A HashSet, so adding a listener twice returns false and keeps one entry.
     */
    final HashSet listeners = new HashSet();

    public boolean addListener(ConfigListener feedback) {
        synchronized (listeners) {
            return listeners.add(feedback);
        }
    }

    public boolean removeListener(ConfigListener feedback) {
        synchronized (listeners) {
            return listeners.remove(feedback);
        }
    }

    protected void notifyConfigUpdated(final String type, final Object object) {
        (new Thread("onConfigUpdated thread") {
            @Override
            public void run() {
                final Object[] snapshot;
                synchronized (listeners) {
                    // The copy is made under the lock; the callbacks below run without it.
                    snapshot = listeners.toArray();
                }
                for (Object listener : snapshot) {
                    ((ConfigListener) listener).onConfigUpdated(type, object);
                }

            }
        }).start();
    }
}

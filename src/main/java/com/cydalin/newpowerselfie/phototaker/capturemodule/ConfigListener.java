package com.cydalin.newpowerselfie.phototaker.capturemodule;

/**
 * Receives a key and value each time ConfigNotifier announces a configuration update.
 */
public interface ConfigListener {
    void onConfigUpdated(String key, Object value);
}

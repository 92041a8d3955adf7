/*
 * Fills the renderer slot with an implementation that does nothing: all four GL and config
 * callbacks are empty, and createEngine returns null, so callers get no effect engine from it.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import com.cydalin.newpowerselfie.effectengineserver.jni.EffectEngine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 空实现的渲染器
 */
public class NoopRenderer extends BaseEffectRenderer {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public EffectEngine createEngine() {
        return null;
    }

    @Override
    public void onConfigUpdated(String key, Object value) {
    }
}

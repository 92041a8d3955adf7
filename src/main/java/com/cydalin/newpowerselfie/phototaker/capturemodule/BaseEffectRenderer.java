/*
 * Base class for GL renderers that keeps the view width and height and the horizontal and vertical
 * mirror flags, all reset to 1×1 with no mirroring. It registers itself as a config listener with
 * at most one ConfigNotifier at a time. It also keeps a lock-guarded observer list whose
 * onPictureTaken callbacks fire once per running period.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.opengl.GLSurfaceView;

import com.cydalin.newpowerselfie.effectengineserver.jni.EffectEngine;
import com.cydalin.newpowerselfie.util.listener.CaptureCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * OpenGL相关的基类。保存了视图尺寸、镜像等信息
 */
public abstract class BaseEffectRenderer implements GLSurfaceView.Renderer, ConfigListener {

    /**
     * Frame source set through setRenderCallback; subclasses read it when drawing.
     */
    protected FrameBufferPool renderer;

    /**
     * The ConfigNotifier this renderer is registered with; attachEngine swaps it so the renderer
     * never stays registered with two notifiers.
     */
    protected ConfigNotifier engineHolder;

    protected int width;
    protected int height;

   /**
    * 是否需要水平镜像
    */
   protected boolean mirrorHorizontal;

   /**
    * 是否需要垂直镜像
    */
   protected boolean mirrorVertical;

    // 为true时下一次通知会分发给观察者
    private boolean running = true;

    /**
     * WSObserver相关的集合，是多线程安全的
     */
    private final Object observersLock = new Object();
    /**
     * Read and written only under observersLock; addObserver keeps it free of duplicates.
     */
    private List observers = new ArrayList();


    public BaseEffectRenderer(){
        this.width = 1;
        this.height = 1;
        this.mirrorHorizontal = false;
        this.mirrorVertical = false;
        this.resetParams();
    }


    /**
     * A null observer throws at once, and an observer already in the list is not added again, so
     * it is notified only once per dispatch.
     */
    public void addObserver(CaptureCallback observer) {
        if(observer == null) {
            throw new NullPointerException("Null WSObserver");
        } else {
            synchronized(this.observersLock) {
                if(!this.observers.contains(observer)) {
                    this.observers.add(observer);
                }
            }
        }
    }

    public void removeObserver(CaptureCallback observer) {
        synchronized(this.observersLock) {
            this.observers.remove(observer);
        }
    }

    /**
     * Dispatches at most once until resumeNotifications runs again, because running is cleared
     * inside the lock. The list is copied under the lock and callbacks run outside it, so an
     * observer may add or remove observers from onPictureTaken without deadlock or a
     * concurrent-modification error.
     */
    public void notifyObserversStopped() {
        List list;
        synchronized(this.observersLock) {
            if(!this.running) {
                return;
            }

            list = new ArrayList(this.observers);

            this.running = false;
        }

        for(int i = 0; i < list.size(); ++i) {
            ((CaptureCallback)list.get(i)).onPictureTaken();
        }

    }

    /**
     * Setting running before the call means each resume dispatches onPictureTaken to the current
     * observers right away.
     */
    public void resumeNotifications() {
        this.running = true;
        this.notifyObserversStopped();
    }

    public void runOnGlThread(Runnable runnable) {

    }

    public synchronized void setRenderCallback(FrameBufferPool renderer) {
        this.renderer = renderer;
    }

    /**
     * Unregisters from the previous notifier before registering with the new one; a null holder
     * throws at addListener after the old one has been dropped.
     */
    public synchronized void attachEngine(ConfigNotifier engineHolder) {
        if(this.engineHolder != null) {
            this.engineHolder.removeListener(this);
        }

        this.engineHolder = engineHolder;
        this.engineHolder.addListener(this);
    }

    public synchronized void onPause() {
    }

    public synchronized void onResume() {
    }

    public synchronized void resetParams() {
        this.width = 1;
        this.height = 1;
        this.mirrorHorizontal = false;
        this.mirrorVertical = false;
    }

    public synchronized void onParamsChanged(){
    }

    /**
     * Width is left untouched here; the onParamsChanged hook runs after all three fields are
     * written, so overrides see the new values.
     */
    public void setParams(int height, boolean mirrorHorz, boolean mirrorVert) {
        this.height = height;
        this.mirrorHorizontal = mirrorHorz;
        this.mirrorVertical = mirrorVert;
        this.onParamsChanged();
    }

    /**
     * Mode 0 clears both flags, 1 mirrors horizontally, 2 mirrors vertically, and 3 mirrors both;
     * any other value leaves the current flags unchanged.
     */
    public synchronized void setMirrorMode(int mirrorMode) {
        switch(mirrorMode) {
            case 0:
                this.mirrorHorizontal = false;
                this.mirrorVertical = false;
                break;
            case 1:
                this.mirrorHorizontal = true;
                this.mirrorVertical = false;
                break;
            case 2:
                this.mirrorHorizontal = false;
                this.mirrorVertical = true;
                break;
            case 3:
                this.mirrorHorizontal = true;
                this.mirrorVertical = true;
        }

    }


    public synchronized void setWidth(int width) {
        this.width = width;
    }

    public synchronized void setHeight(int height) {
        this.height = height;
    }


    /**
     * Each subclass supplies the EffectEngine it draws with.
     */
    public abstract EffectEngine createEngine();
}

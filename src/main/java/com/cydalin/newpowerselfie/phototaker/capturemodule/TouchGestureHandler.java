/*
 * Turns raw touches on one view into gesture callbacks for a TouchEventListener. The constructor
 * registers this object as the view's touch and click listener and as the detector's double-tap
 * listener. onTouch forwards each raw event to the listener, then feeds it to the GestureDetector.
 * Single-tap-up, fling and double-tap results go on to the listener, and other gestures are
 * ignored. detachListeners and attachListeners toggle the view registration; release clears the
 * references.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TouchGestureHandler implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener,
        View.OnClickListener,
        View.OnTouchListener {

    /**
     * Built with the single-argument constructor during field initialisation, so the handler must
     * be created on a thread with a Looper, normally the UI thread.
     */
    private GestureDetector gestureDetector = new GestureDetector(this);
    private TouchEventListener listener;
    private View view;

    // 构造函数，需要传入要监听触摸事件的view和事件处理器
    public TouchGestureHandler(View view, TouchEventListener listener) {
        this.listener = listener;
        this.view = view;

        this.view.setOnTouchListener(this);
        // The empty click listener makes the view clickable. Since onDown returns false, the
        // view's own handling consumes ACTION_DOWN, so the rest of the gesture keeps arriving
        // here.
        this.view.setOnClickListener(this);
        gestureDetector.setOnDoubleTapListener(this);
    }

    // 取消对view触摸事件的监听
    public void detachListeners() {
        if (this.view != null) {
            this.view.setOnTouchListener(null);
            this.view.setOnClickListener(null);
        }
    }

    // 对view的触摸事件进行监听
    public void attachListeners() {
        if (this.view != null) {
            this.view.setOnTouchListener(this);
            this.view.setOnClickListener(this);
        }
    }

    // 释放资源
    public void release() {
        // Only clears fields. Call detachListeners first, or the view keeps calling onTouch, which
        // then returns true for every event.
        this.gestureDetector = null;
        this.listener = null;
        this.listener = null;
        this.view = null;
    }

    @Override
    public void onClick(View v) {
        // 不进行处理
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (listener != null) {
            listener.onTouch(e, v);
        }
        // 非当前控件不进行处理，直接返回 true
        if (v != this.view) {
            return true;
        }
        return (gestureDetector != null) ? gestureDetector.onTouchEvent(e) : true;
    }

    // 轻触屏幕并且没有移动，也没有放开，一般在按下事件 onDown 后调用
    @Override
    public void onShowPress(MotionEvent e) {
        // 不进行处理
    }

    // 触屏后放开的单击事件
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Fires on the first finger-up, so a double tap reaches the listener as a single tap and
        // then onDoubleTap.
        return (listener != null) ? listener.onSingleTap(e, view) : false;
    }

    // 任何的连续滑动都会调用该函数
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    // 轻触屏幕并且快速滑动放开后的处理，比如，可以用来做翻页启动
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return (listener != null) ? listener.onFling(e1, e2, velocityX, velocityY, view) : false;
    }

    // 长按屏幕超过一定时长调用的事件
    @Override
    public void onLongPress(MotionEvent e) {
        // 不进行处理
    }

    // 触摸屏按下
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    // 单击事件，和 onSingleTapUp 的区别是，单击时会等待是否触发双击事件，而 onSingleTapUp 不会等待
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    // 双击事件
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return (listener != null) ? listener.onDoubleTap(e) : false;
    }

    // 双击手势中发生事件时调用
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

}

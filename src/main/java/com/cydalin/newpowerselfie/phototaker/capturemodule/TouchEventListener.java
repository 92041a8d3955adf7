package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.view.MotionEvent;
import android.view.View;

// 触摸事件处理侦听器接口
public interface TouchEventListener {
    // 触摸事件
    boolean onTouch(MotionEvent e, View v);
    // 快速滑动
    boolean onFling(MotionEvent sE, MotionEvent lE, float vX, float vY, View v);
    // 单击事件
    boolean onSingleTap(MotionEvent e, View v);
    // 双击事件
    boolean onDoubleTap(MotionEvent e);

}

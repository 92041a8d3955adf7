/*
 * Reads the pointer count and per-pointer coordinates from a MotionEvent, calling the multi-touch
 * MotionEvent methods on API level 5 and above and delegating to MotionEventHelper below that.
 */
package com.cydalin.newpowerselfie.helper;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;

import com.cydalin.newpowerselfie.compat.MotionEventHelper;

/**
 * Marks the API 5 calls as intended; each is reached only after the SDK_INT check.
 */
@TargetApi(5)
public class MotionEventCompat {

    public static int getPointerCount(MotionEvent event){
        if (Build.VERSION.SDK_INT >= 5) {
            return event.getPointerCount();
        }
        else {
            return MotionEventHelper.getPointerCount(event);
        }
    }

    public static float getX(MotionEvent event,int pointerIndex) {
        if (Build.VERSION.SDK_INT >= 5) {
            return event.getX(pointerIndex);
        }
        else {
            return MotionEventHelper.getX(event,pointerIndex);
        }
    }

    public static float getY(MotionEvent event,int pointerIndex) {
        if (Build.VERSION.SDK_INT >= 5) {
            return event.getY(pointerIndex);
        }
        else {
            return MotionEventHelper.getY(event,pointerIndex);
        }
    }
}

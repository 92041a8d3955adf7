/*
 * Looks up MotionEvent's pointer-count and per-pointer coordinate methods once, at class load.
 * Each wrapper invokes the looked-up method through invokeSafely and falls back to a default when
 * the method was not found or the call failed.
 */
package com.cydalin.newpowerselfie.compat;

import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * 通过反射调用 MotionEvent 多点触控相关的方法。
 * **/
public final class MotionEventHelper {
	/**
	 * A null parameter-type array means the no-argument overload. A failed lookup leaves the field
	 * null for the life of the class.
	 */
	private static Method getPointerCountMethod = ReflectionUtils.findMethod(MotionEvent.class, "getPointerCount", null);
	private static Method getXMethod = ReflectionUtils.findMethod(MotionEvent.class, "getX", new Class[]{int.class});
	private static Method getYMethod = ReflectionUtils.findMethod(MotionEvent.class, "getY", new Class[]{int.class});
	public static int getPointerCount(MotionEvent event) {
		Object result = 0;
		if (getPointerCountMethod != null) {
			result = invokeSafely(getPointerCountMethod, event, null);
			if(result != null){
				return ((Integer)result).intValue();
			}
		}
		// Fallback guess: ACTION_DOWN and ACTION_MOVE count as one pointer, and every other
		// action, including ACTION_UP, counts as zero.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			return 1;
		}
		return 0;
	}
	
	public static float getX(MotionEvent event, int pointIndex) {
		Object result = 0.0f;
		if (getXMethod != null) {
			result = invokeSafely(getXMethod, event, new Object[]{pointIndex});
			if(result != null){
				return ((Float)result).floatValue();
			}
		}
		// 0.0f doubles as the "unavailable" answer, so callers cannot tell it apart from a real
		// zero coordinate.
		return 0.0f;
	}
	
	public static float getY(MotionEvent event, int pointIndex) {
		Object result = 0.0f;
		if (getYMethod != null) {
			result = invokeSafely(getYMethod, event, new Object[]{pointIndex});
			if(result != null){
				return ((Float)result).floatValue();
			}
		}
		return 0.0f;
	}
	
	/**
	 * Turns any reflection failure into null, which each caller treats as a signal to use its
	 * fallback.
	 */
	private static Object invokeSafely(Method method, Object obj, Object[] args) {
		Object result = null;
		try {
			result = ReflectionUtils.invokeMethod(method, obj, args);
		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}
		
		return result;
	}
}

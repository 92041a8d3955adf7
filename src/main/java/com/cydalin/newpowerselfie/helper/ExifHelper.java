/*
 * Wraps android.media.ExifInterface through reflection. A static initializer loads the class and
 * looks up getAttribute, setAttribute and saveAttributes once, and each instance holds one
 * ExifInterface built for a single path. Every call goes through invokeSafely, which prints and
 * swallows failures, so a missing class, a missing method or an unopenable file yields defaults
 * and no-ops instead of exceptions. Setters change only the in-memory attributes, and
 * saveAttributes must run afterwards to persist them, as writeDefaultTags and writeOrientation do.
 * The static orientation helpers act only when EditEngine.nativeGetType returns 1 for the file.
 */
package com.cydalin.newpowerselfie.helper;

import android.annotation.SuppressLint;
import android.media.ExifInterface;
import android.os.Build;

import com.cydalin.newpowerselfie.PowerCamApplication;
import com.cydalin.newpowerselfie.jni.EditEngine;
import com.cydalin.newpowerselfie.compat.ReflectionUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Exif helper class
 * 
 */
public class ExifHelper {
    private static Class exifInterfaceClass = null;
    private static Method getAttributeMethod = null;
    private static Method setAttributeMethod = null;
    private static Method saveAttributesMethod = null;
    // android.media.ExifInterface instance, created by reflection
    private Object exifInterface = null;

    static {
        initExifMethods();
    }

    private static void initExifMethods() {
        if (Build.VERSION.SDK_INT > 4) {
            exifInterfaceClass = loadClass("android.media.ExifInterface");
            // If the class can't be loaded, all three Method fields stay null and every instance
            // method does nothing.
            if (exifInterfaceClass != null) {
				try {
					getAttributeMethod = ReflectionUtils.findMethod(
							exifInterfaceClass, "getAttribute",
							new Class[] { String.class });
					setAttributeMethod = ReflectionUtils.findMethod(
							exifInterfaceClass, "setAttribute", new Class[] {
									String.class, String.class });
					saveAttributesMethod = ReflectionUtils.findMethod(
							exifInterfaceClass, "saveAttributes", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }
    }

    /**
     * exifInterface stays null when the class is missing or construction throws. Calls on it then
     * fail inside invokeSafely and are swallowed.
     */
    private ExifHelper(String path) {
        if (exifInterfaceClass != null) {
            exifInterface = createExifInterface(path);
        }
    }

    /**
     * Never returns null. A helper without an ExifInterface just yields defaults.
     */
    public static ExifHelper open(String path) {
        return new ExifHelper(path);
    }

    @SuppressLint("SimpleDateFormat")
    private void setDateTime() {
        Date date = new Date();     // current Date
        date.setTime(System.currentTimeMillis());    
        // EXIF date-time uses colons in the date part and the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        setAttribute(ExifInterface.TAG_DATETIME, format.format(date));
    }

    public void writeDefaultTags() {
        setAttribute(ExifInterface.TAG_MAKE, android.os.Build.BRAND);
        setAttribute(ExifInterface.TAG_MODEL, android.os.Build.MODEL);
        setAttribute(ExifInterface.TAG_SOFTWARE, ScreenUtil.getVersionName(PowerCamApplication.getAppContext()));
        setAttribute(ExifInterface.TAG_COPYRIGHT, "Example Studio");
        setDateTime();
        saveAttributes();
    }

    public void setAttribute(String tag, String value) {
        if (setAttributeMethod != null) {
            invokeSafely(setAttributeMethod, exifInterface, new Object[] { tag, value });
        }
    }

    /**
     * The value is formatted as a decimal string because it goes through the String setAttribute
     * signature.
     */
    public void setAttribute(String tag, int value) {
        if (setAttributeMethod != null) {
            String str = String.format("%d", value);
            invokeSafely(setAttributeMethod, exifInterface, new Object[] { tag, str });
        }
    }

    /**
     * Example: a stored "6" returns 6, while a missing method, an absent tag (null result) or a
     * non-integer string such as "abc" returns defaultValue.
     */
    public int getAttributeInt(String tag, int defaultValue) {
        if (getAttributeMethod != null) {
            Object result = invokeSafely(getAttributeMethod, exifInterface,
                new Object[] { tag });
            if ((result != null) && (result instanceof String)) {
                try {
                    defaultValue = Integer.valueOf((String) result);
                } catch (NumberFormatException ex) {
                }
            }
        }
        return defaultValue;
    }

    public void saveAttributes() {
        if (saveAttributesMethod != null) {
            invokeSafely(saveAttributesMethod, exifInterface, null);
        }
    }

    /**
     * Returns null after any exception, which callers treat the same as a missing value.
     */
    private static Object invokeSafely(Method method, Object target, Object[] args) {
        Object result = null;
        try {
            result = ReflectionUtils.invokeMethod(method, target, args);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return result;
    }

    private static Class loadClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException ex) {
        	ex.printStackTrace();
        }
        return clazz;
    }

    /**
     * Looks up the String constructor via path.getClass(). That call sits inside the try, so a
     * null path also ends up returning null.
     */
    private static Object createExifInterface(String path) {
        if (exifInterfaceClass != null) {
            try {
				return exifInterfaceClass.getConstructor(path.getClass())
						.newInstance(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return null;
    }

    /**
     * Returns the raw EXIF orientation. It returns 0 when the type check fails or the tag is
     * absent, and applyExifOrientation treats 0 as no change.
     */
    public static int readOrientation(String imagePath) {
    	int orientation = 0;
    	if (EditEngine.nativeGetType(imagePath) == 1) {
    		ExifHelper exifHelper = ExifHelper.open(imagePath);
    		if (exifHelper != null) {
    			orientation = exifHelper.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
    		}
    	}
        return orientation;
    }
    
    public static void writeOrientation(String imagePath, int orientation) {
    	// Only values 2 to 8 are written. 1 and out-of-range values are skipped, so an existing
    	// non-normal orientation is never reset to 1.
    	if (orientation > 1 && orientation < 9 && EditEngine.nativeGetType(imagePath) == 1) {
    		ExifHelper exifHelper = ExifHelper.open(imagePath);
    		if (exifHelper != null) {
    			exifHelper.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
    			exifHelper.saveAttributes();
    		}
    	}
    }

}

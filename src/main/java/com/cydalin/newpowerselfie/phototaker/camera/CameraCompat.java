/*
 * Looks up Camera methods by reflection once, in a static initializer, choosing which ones to seek
 * by the running API level, so the code can call methods that older platforms lack. A lookup that
 * fails leaves its Method null and prints the stack trace. The static helpers call through these
 * Methods and fall back when one is missing: a count of 1, a null Camera, or no call at all.
 * CameraHolder uses getNumberOfCameras and loadCameraInfo to build its camera list and openCamera
 * to open a camera by id.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

import android.hardware.Camera;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class CameraCompat {
    private static Class cameraInfoClass = null;
    private static Method enableShutterSoundMethod = null;

    private static Method getCameraInfoMethod = null;
    private static Method getNumberOfCamerasMethod = null;
    private static Method openMethod = null;

    private static Method lockMethod = null;
    private static Method unlockMethod = null;
    private static Method reconnectMethod = null;

    private static Method setDisplayOrientationMethod = null;
    private static Method startSmoothZoomMethod = null;
    private static Method stopSmoothZoomMethod = null;
    private static Method setPreviewCallbackWithBufferMethod = null;
    private static Method addCallbackBufferMethod = null;
    private static Method cancelAutoFocusMethod = null;

    static {
        // Levels above 17 are clamped to 17 so they enter the top case. Levels below 5 reach
        // default and look up nothing.
        int apiLevel = Build.VERSION.SDK_INT;
        // cases fall through so newer levels also look up the older methods
        switch (apiLevel >= 17 ? 17 : apiLevel) {
        case 17:
            enableShutterSoundMethod = getCameraMethod("enableShutterSound", new Class[]{boolean.class});

        case 16:
        case 15:
        case 14:
        case 13:
        case 12:
        case 11:
        case 10:
        case 9:
            try {
                // The nested platform CameraInfo class is loaded by name. If it is missing, both
                // it and getCameraInfoMethod stay null, and loadCameraInfo then does nothing.
                cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
                getCameraInfoMethod = getCameraMethod("getCameraInfo", new Class[]{int.class, cameraInfoClass});
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }

            getNumberOfCamerasMethod = getCameraMethod("getNumberOfCameras", null);
            openMethod = getCameraMethod("open", new Class[]{int.class});

        case 8:
            setDisplayOrientationMethod = getCameraMethod("setDisplayOrientation", new Class[]{int.class});

            stopSmoothZoomMethod = getCameraMethod("stopSmoothZoom", null);
            startSmoothZoomMethod = getCameraMethod("startSmoothZoom", new Class[]{int.class});

            addCallbackBufferMethod = getCameraMethod("addCallbackBuffer", new Class[]{byte[].class});
            setPreviewCallbackWithBufferMethod = getCameraMethod("setPreviewCallbackWithBuffer", new Class[]{Camera.PreviewCallback.class});


        case 7:
        case 6:
        case 5:
            cancelAutoFocusMethod = getCameraMethod("cancelAutoFocus", null);

            lockMethod = getCameraMethod("lock", null);
            unlockMethod = getCameraMethod("unlock", null);
            reconnectMethod = getCameraMethod("reconnect", null);


        default:
            break;
        }
    }


    /**
     * Creates a platform CameraInfo and lets the static getCameraInfo fill it for the id. It then
     * copies the public facing and orientation fields into the app's CameraInfo. When the class
     * was not found, info keeps its defaults of 0. Reflection failures propagate to the caller,
     * and CameraHolder catches them while still keeping the entry.
     */
    protected final static void loadCameraInfo(int id, CameraInfo info) throws IllegalAccessException, InstantiationException, NoSuchFieldException, InvocationTargetException {
        if (cameraInfoClass != null) {
            Object objectInfo = cameraInfoClass.newInstance();
            // Boxed because Method.invoke takes Objects. The null receiver works since
            // getCameraInfo is static.
            Integer index = id;

            getCameraInfoMethod.invoke(null, index, objectInfo);

            Field facing = cameraInfoClass.getField("facing");
            Field orientation = cameraInfoClass.getField("orientation");

            info.facing = facing.getInt(objectInfo);
            info.orientation = orientation.getInt(objectInfo);
        }
    }

    /**
     * Returns 1 when the method is missing, throws, or gives a non-Integer, so older platforms get
     * exactly one camera entry.
     */
    protected final static int getNumberOfCameras() {
        if (getNumberOfCamerasMethod != null) {
            try {
                Object result = getNumberOfCamerasMethod.invoke(null, (Object[]) null);
                if (result instanceof Integer) {
                    return ((Integer) result).intValue();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return 1;
    }

    /**
     * Returns null instead of throwing when the method is missing or the call fails, which lets
     * CameraHolder retry with Camera.open().
     */
    protected final static Camera openCamera(int id) {
        if (openMethod != null) {
            try {
                Object result = openMethod.invoke(null, Integer.valueOf(id));
                if (result instanceof Camera) {
                    return (Camera) result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }






    /**
     * Nothing is registered when the method was not found; call errors are printed, not thrown.
     */
    protected final static void setPreviewCallbackWithBuffer(Camera object, Camera.PreviewCallback callback) {
        invokeMethod(setPreviewCallbackWithBufferMethod, object, new Object[]{callback});
    }

    protected final static void addCallbackBuffer(Camera object, byte[] callbackBuffer) {
        invokeMethod(addCallbackBufferMethod, object, new Object[]{callbackBuffer});
    }



    /**
     * Returns the method's result, or null when the method is missing or the call throws, after
     * printing the stack trace.
     */
    private final static Object invokeMethod(Method method, Object object, Object[] args) {
        if (method != null) {
            try {
                return method.invoke(object, args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Searches Camera's public methods, inherited ones included; a null parameterTypes array means
     * no parameters. Any failure, such as NoSuchMethodException, yields null.
     */
    private final static Method getCameraMethod(String methodName, Class[] parameterTypes) {
        Method method = null;

        try {
            method = Camera.class.getMethod(methodName, parameterTypes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return method;
    }

}

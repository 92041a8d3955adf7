/*
 * Holds one snapshot of the open camera's Camera.Parameters, taken in the constructor, together
 * with lists parsed from its raw string keys: sizes sorted largest first, standard-ratio filtered
 * copies of them, and mode lists. Every setter writes into the snapshot and passes it through
 * applyParameters, which pushes it to the camera and, on rejection, replaces the snapshot with the
 * camera's current values. createForDevice picks a subclass whose overrides adjust the loaded
 * lists or the zoom check. Without an open camera the snapshot stays null, setters do nothing and
 * getters return their defaults.
 */
package com.cydalin.newpowerselfie.phototaker.camera.params;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.DeviceIdentifier;
import com.cydalin.newpowerselfie.phototaker.camera.FocusArea;
import com.cydalin.newpowerselfie.phototaker.camera.Size;

import java.util.ArrayList;
import java.util.List;

/** Wraps the camera parameters: supported sizes and modes, zoom, flash,
 * focus and metering. */
public class CameraParameters
{
    /** Current camera parameters. */
    private Camera.Parameters parameters;

    /** All the preview sizes supported. */
    protected ArrayList<Size> previewSizes = new ArrayList<Size>();

    /** All the picture sizes supported. */
    protected ArrayList<Size> pictureSizes = new ArrayList<Size>();

    /** Preview sizes supported after filtering. */
    protected ArrayList<Size> previewSizesFiltered = new ArrayList<Size>();

    /** Picture sizes supported after filtering. */
    protected ArrayList<Size> pictureSizesFiltered = new ArrayList<Size>();

    /** Flash modes supported. */
    protected ArrayList<String> flashModes = new ArrayList<String>();

    /** Focus modes supported. */
    protected ArrayList<String> focusModes = new ArrayList<String>();

    /** Zoom ratios supported. */
    protected ArrayList<Integer> zoomRatios = new ArrayList<Integer>();

    /** Camera modes supported. */
    protected ArrayList<String> cameraModes = new ArrayList<String>();

    /** Scene modes supported. */
    protected ArrayList<String> sceneModes = new ArrayList<String>();

    /** Meter modes supported. */
    protected ArrayList<String> meterModes = new ArrayList<String>();

    /** Creates the parameter handler variant for the current camera device. */
    public static CameraParameters createForDevice()
    {
        CameraParameters result;
        // The top byte of the device id selects the variant.
        switch(DeviceIdentifier.deviceId & ~0xffffff)
        {
            case 16777216:
                result = new ZoomDisabledParameters();
                break;
            case 33554432:
                result = new TorchRemovedParameters();
                break;
            case 83886080:
                result = new PictureSizeFilteredParameters();
                break;
            case 117440512:
                result = new ZoomLimitedParameters();
                break;
            // Any id whose high bits match none of the cases gets the base class, with no
            // device-specific overrides.
            default:
                result = new CameraParameters();
                break;
        }
        return result;
    }

    /**
     * Drops the snapshot and empties every list; afterwards the setters do nothing and the getters
     * fall back to their defaults.
     */
    public void reset()
    {
        parameters = null;
        previewSizes.clear();
        pictureSizes.clear();
        previewSizesFiltered.clear();
        pictureSizesFiltered.clear();
        focusModes.clear();
        flashModes.clear();
        zoomRatios.clear();
        cameraModes.clear();
        sceneModes.clear();
        meterModes.clear();
    }

    /** Parses all the camera parameters. */
    protected CameraParameters()
    {
        // The load methods can be overridden and are called here, so subclass overrides run during
        // base construction. An exception in any step is swallowed and leaves the lists after it
        // empty.
        Camera camera = CameraHolder.getCamera();
        if(camera != null)
        {
            try
            {
                // The snapshot must be stored before loading, because the size fallbacks call
                // getPreviewSize and getPictureSize, which read this field.
                parameters = camera.getParameters();
                loadPreviewSizes(parameters);
                loadPictureSizes(parameters);

                loadModes(parameters, "focus-mode-values", focusModes);
                loadModes(parameters, "flash-mode-values", flashModes);
                loadModes(parameters, "camera-mode-values", cameraModes);
                loadModes(parameters, "scene-mode-values", sceneModes);
                loadModes(parameters, "meter-mode-values", meterModes);
                loadIntModes(parameters, "zoom-ratios", zoomRatios);
            }
            catch(Exception error)
            {
            }
        }
    }

    protected void loadPreviewSizes(Camera.Parameters parameters)
    {
        // parse all the sizes and sort in descending order.
        try
        {
            previewSizes.clear();
            String value = parameters.get("preview-size-values");
            Log.v("CameraParameters", "preview Sizes = " + value);
            parseSizes(value, previewSizes);
            sortSizes(previewSizes);

            // When parsing yields no sizes, the current preview size is added so that callers
            // always get at least one entry.
            if(previewSizes.size() == 0)
            {
                previewSizes.add(getPreviewSize());
            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }

        // filterStandardSizes appends to the filtered list. The fallback after it runs even if
        // parsing threw, so the filtered list is never empty at this point.
        filterStandardSizes(previewSizes, previewSizesFiltered);
        if(previewSizesFiltered.size() == 0)
        {
            previewSizesFiltered.add(getPreviewSize());
        }
    }

    protected void loadPictureSizes(Camera.Parameters parameters)
    {
        // parse all the sizes and sort in descending order.
        try
        {
            pictureSizes.clear();
            String value = parameters.get("picture-size-values");
            Log.v("CameraParameters", "picture Sizes = "+value);
            parseSizes(value, pictureSizes);
            sortSizes(pictureSizes);
            if(pictureSizes.size() == 0)
            {
                pictureSizes.add(getPictureSize());
            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }

        // select only the following aspect ratios.
        filterStandardSizes(pictureSizes, pictureSizesFiltered);

        // Same guarantee as for preview: the filtered picture list has at least one entry before
        // any subclass override runs.
        if(pictureSizesFiltered.size() == 0)
        {
            pictureSizesFiltered.add(getPictureSize());
        }
    }

    protected void loadModes(Camera.Parameters parameters, String key, List<String> modes)
    {
        if(parameters != null)
        {
            String value = parameters.get(key);
            Log.v("CameraParameters", key + " Modes = " + value);
            // "unsupported" is treated like a missing key. Otherwise the values are split on
            // commas without trimming and appended to the caller's list as they are.
            if(value != null && !value.equals("unsupported"))
            {
                String[] values = value.split(",");
                for(String val: values)
                {
                    modes.add(val);
                }

                if(key == "flash-mode-values")
                {
                    // For this one device id, the three basic flash modes are added when missing,
                    // each at most once.
                    if(DeviceIdentifier.deviceId == 33593600)
                    {
                        if(!modes.contains("auto"))
                        {
                            modes.add("auto");
                        }
                        if(!modes.contains("off"))
                        {
                            modes.add("off");
                        }
                        if(!modes.contains("on"))
                        {
                            modes.add("on");
                        }
                    }
                }
            }
        }
    }

    protected void loadIntModes(Camera.Parameters parameters, String key, List<Integer> modes)
    {
        if(parameters != null)
        {
            String value = parameters.get(key);
            Log.v("CameraParameters", key + " Modes = " + value);
            if(value != null && !value.equals("unsupported"))
            {
                String[] values = value.split(",");
                for(String val: values)
                {
                    try
                    {
                        // Entries that are not integers are skipped silently instead of aborting
                        // the whole list.
                        modes.add(Integer.parseInt(val));
                    }
                    catch(NumberFormatException err)
                    {
                    }
                }
            }
        }
    }

    public boolean isZoomSupported()
    {
        final int SIZE = 1;
        boolean supported = isParameterSupported("zoom-supported");
        if(supported)
        {
            supported = getMaxZoom() > SIZE;
        }
        return supported;
    }

    public int getMaxZoom()
    {
        int maxZoom = 1;
        // The "taking-picture-zoom-max" key, when present, takes precedence over "max-zoom". A
        // missing or unparsable value yields 1, which isZoomSupported treats as no zoom.
        if(isParameterSupported("taking-picture-zoom-max"))
        {
            maxZoom = getIntParameter("taking-picture-zoom-max", 1);
        }
        else
        {
            maxZoom = getIntParameter("max-zoom", 1);
        }
        return maxZoom;
    }

    public void setZoom(int zoomValue)
    {
        // Writes to the same key family that getMaxZoom reads, and prefers "taking-picture-zoom"
        // when the camera reports it.
        if(isParameterSupported("taking-picture-zoom"))
        {
            setIntParameter("taking-picture-zoom", zoomValue);
        }
        else
        {
            setIntParameter("zoom", zoomValue);
        }
    }

    public void collectFlashModes(ArrayList modes) {
        // Copies at most three modes, in the fixed order torch, on, off; other supported modes
        // such as "auto" are never added.
        if (flashModes.contains("torch")) modes.add("torch");
        if (flashModes.contains("on")) modes.add("on");
        if (flashModes.contains("off")) modes.add("off");
    }

    public boolean supportsFlashMode(String mode) {
        return flashModes.contains(mode);
    }

    public String getFlashMode() {
        return getParameter("flash-mode", null);
    }

    public void setFlashMode(String value) {
        // An unsupported value is ignored silently, so the camera keeps its previous flash mode.
        if (flashModes.contains(value)) {
            setParameter("flash-mode", value);
        }
    }

    public boolean supportsFocusMode(String focus) {
        return focusModes.contains(focus);
    }

    public void setFocusMode(String value) {
        if (focusModes.contains(value)) {
            setParameter("focus-mode", value);
        }
    }

    public void setFocusAreas(FocusArea area) {
        setFocusAreaParam("focus-areas", area);
    }

    public void setMeterMode(String value) {
        if (meterModes.contains(value)) {
            setParameter("meter-mode", value);
        }
    }

    public void setOrientation(String value, int rotation) {
        if (parameters != null) {
            // Both keys go into the snapshot before a single applyParameters call, so they are
            // sent to the camera together.
            parameters.set("orientation", value);
            parameters.set("rotation", Integer.toString(rotation));
            parameters = applyParameters(parameters);
        }
    }

    public void setPreviewFormat(int format) {
        if (parameters != null) {
            parameters.setPreviewFormat(format);
            parameters = applyParameters(parameters);
        }
    }

    public int getPreviewFormat() {
        // Returns 0 when there is no snapshot.
        return parameters != null ? parameters.getPreviewFormat() : 0;
    }

    public void setPictureFormat(int format) {
        if (parameters != null) {
            parameters.setPictureFormat(format);
            parameters = applyParameters(parameters);
        }
    }

    public void setPreviewSize(int width, int height) {

        if (parameters != null) {
            parameters.setPreviewSize(width, height);
            parameters = applyParameters(parameters);
        }
    }

    public void setPictureSize(int width, int height) {
        if (parameters != null) {
            parameters.setPictureSize(width, height);
            parameters = applyParameters(parameters);
        }
    }

    public Size getPreviewSize() {
        Size result = new Size(640, 480);
        if (parameters != null) {
            // The raw "preview-size" string is preferred, with the typed getter as fallback.
            // 640x480 is returned when there is no snapshot or parsing throws, and each call
            // builds a new Size that callers may modify.
            try {
                String value = parameters.get("preview-size");
                if (value != null) result = new Size(value);
                else {
                    Camera.Size nativeSize = parameters.getPreviewSize();
                    result = new Size(nativeSize.width, nativeSize.height);
                }
            }
            catch (Exception err) {
            }
        }
        return result;
    }

    public Size getPictureSize() {
        Size result = new Size(640, 480);
        if (parameters != null) {
            try {
                // getParameter returns null for a missing key, which leads to the typed getter.
                String value = getParameter("picture-size", null);
                if (value != null) result = new Size(value);
                else {
                    final Camera.Size nativeSize = parameters.getPictureSize();
                    result = new Size(nativeSize.width, nativeSize.height);
                }
            }
            catch (Exception err) {
            }
        }
        return result;
    }

    public ArrayList<Size> getPreviewSizes() {
        // A new list is returned so callers can filter or reorder it, but its Size elements are
        // the same objects as in this list.
        return new ArrayList<Size>(previewSizes);
    }

    public ArrayList<Size> getPictureSizes() {
        return new ArrayList<Size>(pictureSizes);
    }

    private void filterStandardSizes(ArrayList original, ArrayList selection) {
        // select only the following aspect ratios.
        for (int i = 0; i < original.size(); ++i)
        {
            Size size = (Size)original.get(i);
            // Keeps 4:3 and 16:9 sizes, and sizes with both sides multiples of 100, in input
            // order; 1280x960 and 1920x1080 pass, 800x480 does not.
            if (size.width * 3 == size.height * 4 || size.width * 9 == size.height * 16 ||
                    size.width % 100 == 0 && size.height % 100 == 0) {
                selection.add(size);
            }
        }
        // Only when nothing passes does it fall back to sizes with both sides multiples of 16;
        // 176x144 (11x16 by 9x16) is kept here but not by the first pass.
        if (selection.size() == 0) {
            for (int i = 0; i < original.size(); ++i) {
                Size size = (Size)original.get(i);
                if (size.width % 16 == 0 && size.height % 16 == 0) {
                    selection.add(size);
                }
            }
        }
    }

    protected void parseSizes(String valueList, ArrayList result) {
        if (valueList != null && valueList.length() > 0) {
            int i = 0;
            int j;
            // Walks comma-separated segments with indexOf. On the last segment j becomes the
            // string length, which ends the loop once that segment has been handled.
            do {
                j = valueList.indexOf(",", i);
                if (j == -1){
                    j = valueList.length();
                }

                Size size = new Size(valueList.substring(i, j));
                // Entries with a non-positive side, or already present according to contains, are
                // dropped.
                if (size != null && size.width > 0 && size.height > 0 && !result.contains(size)) {
                    result.add(size);
                }
                i = j + 1;
            }while (j != valueList.length());
        }
    }

    protected void sortSizes(ArrayList list) {
        // Insertion sort into descending order by width, then by height; [320x240, 640x480,
        // 640x360] becomes [640x480, 640x360, 320x240]. The largest-first searches in
        // DeviceStrategy depend on this order.
        for (int i = 1; i < list.size(); ++i) {
            Size current = (Size)list.get(i);
            for (int j = i - 1; j >= 0; --j) {
                Size left = (Size)list.get(j);
                if ((current.width > left.width) ||
                        (current.width == left.width && current.height > left.height)) {
                    list.set(j + 1, left);
                    list.set(j, current);
                }
                else break;
            }
        }
    }

    public boolean isParameterSupported(String key) {
        boolean result = false;
        if (parameters != null) {
            String val = parameters.get(key);
            // A null value and "unsupported" both count as not supported.
            result = val != null && !val.equals("unsupported");
        }
        return result;
    }

    public void setParameter(String key, String value) {
        if (parameters != null) {
            parameters.set(key, value);
            parameters = applyParameters(parameters);
        }
    }

    public String getParameter(String key, String defaultValue) {
        // The default is used only when there is no snapshot; with a snapshot, a missing key
        // yields null.
        return parameters != null ? parameters.get(key) : defaultValue;
    }

    public void setIntParameter(String key, int zoomValue) {
        if (parameters != null) {
            parameters.set(key, zoomValue);
            parameters = applyParameters(parameters);
        }
    }

    public int getIntParameter(String key, int defaultValue) {
        int result = defaultValue;
        if (parameters != null) {
            String value = parameters.get(key);
            if (value != null) {
                try {
                    // A non-numeric value keeps the default and prints the stack trace.
                    result = Integer.parseInt(value);
                }
                catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
        return result;
    }

    protected Camera.Parameters applyParameters(Camera.Parameters params) {
        Camera.Parameters result = params;
        Camera camera = CameraHolder.getCamera();
        if (camera != null) {
            try {
                // If the camera rejects the parameters, the snapshot is replaced with the camera's
                // current values so later reads match the device; if that read also fails, the
                // rejected object is kept. Without an open camera the snapshot is returned
                // unapplied.
                camera.setParameters(params);
            }
            catch (Exception err) {
                android.util.Log.e("CameraParameters", "setParameters " + err.getMessage());
                try {
                    result = camera.getParameters();
                }
                catch (Exception illegal) {
                }
            }
        }
        return result;
    }

    private void setFocusAreaParam(String key, FocusArea area) {
        if (area == null) {
            setParameter(key, "(0,0,0,0,0)");
        }
        else {
            Rect areaRect = area.area;
            // Formatted as (left,top,right,bottom,weight) from the area's Rect and weight, then
            // applied at once through setParameter.
            String areaStr = "(" + areaRect.left + "," + areaRect.top + "," +
                    areaRect.right + "," + areaRect.bottom + "," + area.weight + ")";
            Log.v("CameraParameters", key + " : " + areaStr);
            setParameter(key, areaStr);
        }
    }

    /** Returns true if the the given aspect ratio is supported in preview and image sizes. */
    public boolean supportsAspectRatio(int width, int height) {
        // Ensure that there is an available aspect ratio.
        int pairs=0;
        // The check works in either orientation: the ratio is long side over short side, compared
        // with each size's width/height within 0.1. For example, 1920x1080 gives 1.778, which
        // matches 1280x720 but not 1280x800 (1.6).
        double aspectRatio = (double)Math.max(width,height) / Math.min(width,height);

        for(Size previewSize : previewSizes) {
            double previewAspectRatio = (double)previewSize.width / (double)previewSize.height;
            if( Math.abs(previewAspectRatio  - aspectRatio) <= 0.1) {
                pairs++;
            }
        }

        // At least one matching preview size is required, then at least two matching picture
        // sizes; a single 16:9 picture size alone returns false.
        if(pairs < 1) {
            return false;
        }
        else {
            pairs=0;
        }

        for(Size pictureSize : pictureSizes) {
            double pictureAspectRatio = (double)pictureSize.width / (double)pictureSize.height;
            if( Math.abs(pictureAspectRatio - aspectRatio) <= 0.1) {
                pairs++;
            }
        }

        return pairs >= 2;
    }

}

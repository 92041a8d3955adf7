/*
 * Chooses the camera preview and picture sizes and applies them to the CameraParameters that
 * CameraHolder supplies. choosePreviewSize must run first, because it stores those parameters in
 * the field that choosePictureSize reads; when the holder has none, it returns 0x0 and leaves the
 * field null. A mode value kept in shared preferences picks how the preview size is found: a
 * target derived from screen area and CPU strength, or a match for the screen's aspect ratio. The
 * screen-area preview size and the high-resolution picture size are cached per camera facing, and
 * every size search assumes the largest-first lists that CameraParameters builds.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.util.Log;

import com.cydalin.newpowerselfie.PowerCamApplication;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.camera.params.CameraParameters;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.PictureSizeChecker;

import java.util.ArrayList;
import java.util.List;

public class DeviceStrategy
{
    private CameraParameters parameters;

    /**
     * The ratio is stored in shared preferences, not in a field, so choosePreviewSize on any
     * instance sees the value written by the most recently constructed one.
     */
    public DeviceStrategy(int ratio) {
        int aspectRatio = ratio;

        SharedPrefsUtil.putInt("strategyAspectRatio", aspectRatio);
    }

    public Size choosePreviewSize(CameraHolder cameraHolder) {
        // Stays 0x0 when the holder has no settings; the field is then null, so choosePictureSize
        // also returns null until a later call succeeds.
        Size size = new Size(0, 0);
        parameters = cameraHolder.getSettings();

        if (parameters != null) {
            // 2 selects the screen-size based preview, anything else the full screen one.
            if (SharedPrefsUtil.getInt("strategyAspectRatio", 2) == 2) {
                configurePreviewSize();
            } else {
                configureFullScreenPreview();
            }
            // Reads back from the parameters object, which holds the camera's own values if
            // applyParameters had to fall back after a rejected size.
            size = parameters.getPreviewSize();
        }
        return size;
    }

    // Go through the list of sizes, and find the right size according to the
    // cpu cores and frequency.
    private Size findNearbySize(ArrayList<Size> supportedSizes, int maxWidth, int maxHeight)
    {
        // List order is inferred from the first two entries: isLargest stays true unless the first
        // size is smaller than the second in both dimensions, so single-entry and descending lists
        // are walked as largest-first.
        boolean isLargest = true;
        // The target itself is returned when it is not in the list, when no CPU tier matches, or
        // when no size within a tier fits its pixel budget.
        Size bestSize = new Size(maxWidth, maxHeight);
        int index = -1;

        if (supportedSizes.size() >= 2)
        {
            Size size0 = supportedSizes.get(0);
            Size size1 = supportedSizes.get(1);

            if(size0.width < size1.width && size0.height < size1.height)
            {
                isLargest = false;
            }
        }

        for(Size size : supportedSizes)
        {
            if((size.width == maxWidth) && (size.height == maxHeight))
            {
                index = supportedSizes.indexOf(size);
            }
        }

        if(index != -1)
        {
            if(isLargest)
            {
                // Descending example with [1920x1440, 1600x1200, 1280x960, 1024x768, 800x600,
                // 640x480] and target 640x480 at index 5: this tier starts at index 2 and takes
                // 1280x960 (1228800 pixels, within 1555200). The four-core tier starts at 1024x768
                // (786432, too many) and takes 800x600. The two-core tier starts at 800x600
                // (480000, too many) and takes 640x480.
                if(ScreenUtil.getCpuCores() >= 8 && ScreenUtil.getCpuMaxFreq() >= (long)(1200000))
                {
                    // The search starts up to three steps toward larger sizes, clamped at index 0,
                    // then walks toward smaller sizes until one meets the pixel budget.
                    int i = index - 3 >= 0 ? index - 3 : 0;

                    for(; i < supportedSizes.size(); ++i)
                    {
                        Size size = supportedSizes.get(i);
                        if(size.width * size.height <= 1555200)
                        {
                            bestSize.setSize(size);
                            return bestSize;
                        }
                    }
                }
                else if(ScreenUtil.getCpuCores() >= 4 && ScreenUtil.getCpuMaxFreq() >= (long)(1200000))
                {
                    int i = index - 2 >= 0 ? index - 2 : 0;

                    for(; i < supportedSizes.size(); ++i)
                    {
                        Size size = supportedSizes.get(i);
                        if(size.width * size.height <= 691200)
                        {
                            bestSize.setSize(size);
                            return bestSize;
                        }
                    }
                }
                else if(ScreenUtil.getCpuCores() >= 2 && ScreenUtil.getCpuMaxFreq() >= (long)(1200000))
                {
                    int i = index - 1 >= 0 ? index - 1 : 0;

                    for(; i < supportedSizes.size(); ++i)
                    {
                        Size size = supportedSizes.get(i);
                        if(size.width * size.height <= 388800)
                        {
                            bestSize.setSize(size);
                            return bestSize;
                        }
                    }
                }
            }
            else
            {
                // For ascending lists the search is mirrored: it starts up to three steps later,
                // clamped to the last index, and walks back toward smaller sizes.
                if(ScreenUtil.getCpuCores() >= 8 && ScreenUtil.getCpuMaxFreq() >= (long)(1200000))
                {
                    int i = index + 3 < supportedSizes.size() - 1 ? index + 3 : supportedSizes.size() - 1;

                    for(; i >= 0; --i)
                    {
                        Size size = supportedSizes.get(i);
                        if(size.width * size.height <= 1555200)
                        {
                            bestSize.setSize(size);
                            return bestSize;
                        }
                    }

                }
                else if(ScreenUtil.getCpuCores() >= 4 && ScreenUtil.getCpuMaxFreq() >= (long)(1200000))
                {
                    int i = index + 2 < supportedSizes.size() - 1 ? index + 2 : supportedSizes.size() - 1;

                    for(; i >= 0; --i)
                    {
                        Size size = supportedSizes.get(i);
                        if(size.width * size.height <= 691200)
                        {
                            bestSize.setSize(size);
                            return bestSize;
                        }
                    }
                }
                else if(ScreenUtil.getCpuCores() >= 2 && ScreenUtil.getCpuMaxFreq() >= (long)(1200000))
                {
                    int i = index + 1 < supportedSizes.size() - 1 ? index + 1 : supportedSizes.size() - 1;

                    for(; i >= 0; --i)
                    {
                        Size size = supportedSizes.get(i);
                        if(size.width * size.height <= 388800)
                        {
                            bestSize.setSize(size);
                            return bestSize;
                        }
                    }

                }
            }
        }

        return bestSize;
    }

    // Choose a good size for preview according to the size of the screen.
    private void configurePreviewSize()
    {
        // MAXWIDTH and MAXHEIGHT hold the target; currentSize 2 means the target was found in the
        // list and is used as is, while 3 means it only fixes the aspect ratio for findNearbySize.
        int currentSize = 0;
        int areaSize = 0;
        int MAXWIDTH = 320;
        int MAXHEIGHT = 240;
        // getPreviewSize builds a new Size on each call, so changing this object does not alter
        // the camera parameters until setPreviewSize below.
        Size size = parameters.getPreviewSize();

        String key = "";
        if (CameraHolder.isFrontCamera())
        {
            key = "front_previewsize";
        }
        else
        {
            key = "back_previewsize";
        }
        // A size cached by an earlier call for the same camera facing skips the whole search.
        String string = SharedPrefsUtil.getString(key, "");
        if (string != null && string.length() > 0)
        {
            size.setSize(string);
        }
        else
        {
            ArrayList<Size> previewSizes = parameters.getPreviewSizes();
            // Example: a 480x320 screen (153600) falls in the middle band and uses 480x320 if the
            // camera lists it. A 720x1280 screen (921600) goes straight to a search among 4:3
            // sizes around 640x480.
            areaSize = ScreenUtil.getScreenWidth() * ScreenUtil.getScreenHeight();

            if (areaSize < 115200)
            {
                MAXWIDTH = 320;
                MAXHEIGHT = 240;
                currentSize = 3;
            }
            else
            {
                if (areaSize < 230400)
                {
                    if (containsSize(480, 320, previewSizes))
                    {
                        MAXWIDTH = 480;
                        MAXHEIGHT = 320;
                        currentSize = 2;
                    }
                    else if (containsSize(320, 240, previewSizes))
                    {
                        MAXWIDTH = 320;
                        MAXHEIGHT = 240;
                        currentSize = 2;
                    }
                    else
                    {
                        MAXWIDTH = 640;
                        MAXHEIGHT = 480;
                        currentSize = 3;
                    }
                }
                else
                {
                    MAXWIDTH = 640;
                    MAXHEIGHT = 480;
                    currentSize = 3;
                }
            }

            if (currentSize == 2)
            {
                size.width = MAXWIDTH;
                size.height = MAXHEIGHT;
            }
            else
            {
                ArrayList<Size> supportedSizes = new ArrayList<Size>();
                for (Size preview : previewSizes)
                {
                    // Cross-multiplying keeps only sizes with exactly the target's aspect ratio,
                    // with no floating-point division; 1280x960 passes for 640x480 because
                    // 1280*480 == 960*640. The filtered list keeps the source order that
                    // findNearbySize relies on.
                    if (preview.width * MAXHEIGHT == preview.height * MAXWIDTH)
                    {
                        supportedSizes.add(preview);
                    }
                }
                size = findNearbySize(supportedSizes, MAXWIDTH, MAXHEIGHT);
            }
            // Cached under the facing-specific key, so later calls take the early branch above.
            SharedPrefsUtil.putString(key, size.toString());
        }

        try
        {
            // This device gets the preview at half size.
            if(DeviceIdentifier.deviceId == 33591296)
            {
                parameters.setPreviewSize(size.width / 2, size.height / 2);
            }
            else
            {
                parameters.setPreviewSize(size.width, size.height);
            }

            Size result = parameters.getPreviewSize();
        }
        catch(Exception error)
        {
            // On failure the exception is only logged and the preview size stays whatever the
            // camera had.
            Log.v("DeviceStrategy", "initialize preview size = " + error.getMessage());
        }
    }

    private boolean containsSize(int width, int Height, ArrayList<Size> sizes) {
        boolean result = false;

        for (Size size : sizes) {
            if (size.width == width && size.height == Height) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void configureFullScreenPreview()
    {
        final Context context = PowerCamApplication.getAppContext();
        Point screenSize = ScreenUtil.getScreenSize(context);
        ArrayList<Size> supportedSizes = parameters.getPreviewSizes();
        String key = "";
        Size size = null;

        if(CameraHolder.isFrontCamera())
        {
            key = "is_front_full_screen_aspect_ratio";
        }
        else
        {
            key = "is_back_full_screen_aspect_ratio";
        }

        Point point = ScreenUtil.getScreenSize(context);
        // A stored per-facing flag takes precedence; without one, supportsAspectRatio decides
        // whether the screen's own ratio has matching preview and picture sizes.
        boolean supported = SharedPrefsUtil.getBoolean(key, parameters.supportsAspectRatio(point.x, point.y));

        if(supported)
        {
            size = findSizeByAspect(supportedSizes, screenSize.x, screenSize.y);
        }
        else
        {
            // Otherwise the target is 4:3 on the screen's short side; for example, a 1080x1920
            // screen gives 1440x1080.
            int currentMinDimen = Math.min(screenSize.x, screenSize.y);
            size = findSizeByAspect(supportedSizes, currentMinDimen * 4 / 3, currentMinDimen);
        }

        // A null size from an empty size list throws inside this try and is only logged, leaving
        // the preview size unchanged.
        try
        {
            // This device gets the preview at half size.
            if(DeviceIdentifier.deviceId == 33591296)
            {
                parameters.setPreviewSize(size.width / 2, size.height / 2);
            }
            else
            {
                parameters.setPreviewSize(size.width, size.height);
            }

            Size result = parameters.getPreviewSize();
            Log.v("DeviceStrategy", "preview size = " + result.toString());

        }
        catch(Exception error)
        {
            Log.v("DeviceStrategy", "initialize preview size = " + error.getMessage());
        }
    }

    private Size findSizeByAspect(List<Size> sizes, int maxDimen, int minDimen)
    {
        // The list is largest first, so the first size that is strictly smaller than both target
        // sides and within 0.01 of the ratio is the largest such size. For a 1920x1080 target,
        // 1920x1080 itself is skipped and 1280x720 is taken.
        Size size = null;
        if (sizes != null)
        {
            // Working with long side over short side makes the search the same for portrait and
            // landscape input.
            int maxSide = Math.max(maxDimen, minDimen);
            int minSide = Math.min(maxDimen, minDimen);

            double currentAspectRatio = (double)maxSide / minSide;

            for (int i = 0; i < sizes.size(); ++i)
            {
                size = sizes.get(i);
                double aspect = (double)size.width / size.height;
                double delta = Math.abs(aspect - currentAspectRatio);

                if (size.width < maxSide && size.height < minSide && delta <= 0.01)
                {
                    break;
                }
                else
                {
                    // Resetting to null on each miss means a null after the loop signals that
                    // nothing matched.
                    size = null;
                }

            }
            if (size == null)
            {
                // The fallback ignores the ratio and takes the size whose height is nearest the
                // short side. A null list skips all of this and returns null.
                size = findSizeByHeight(sizes, minSide);
            }
        }
        return size;
    }

    // Picks the picture size and applies it to the camera parameters.
    public Size choosePictureSize() {
        Size size = null;

        // This depends on choosePreviewSize having stored the parameters; before that it returns
        // null.
        if (parameters == null) return size;

        parameters.setPictureFormat(ImageFormat.JPEG);
        // High resolution is the default. The other branch scales the preview's ratio to a 2448
        // height: preview 1280x720 gives 4352x2448, and findBestSize then picks the 16:9 size
        // whose height is nearest 2448.
        if (SharedPrefsUtil.getBoolean("save_high_resolution", true)) {
            size = findPictureSize(parameters.getPictureSizes());
        } else {
            size = findBestSize(parameters.getPictureSizes(), parameters.getPreviewSize().width * 2448 / parameters.getPreviewSize().height, 2448, true);
        }

        if (parameters != null) {
            parameters.setPictureSize(size.width, size.height);
            // Reads back the size the camera actually holds after applyParameters.
            size = parameters.getPictureSize();
        }
        Log.v("DeviceStrategy", "picture size = " + size.toString());

        return size;
    }

    private Size findPictureSize(ArrayList<Size> supportedSizes)
    {
        // 1280x960 is returned when no 4:3 size passes the checker; nothing is cached then, so the
        // next call searches again.
        Size size = new Size(1280, 960);
        String key = "";
        String string = "";

        if (CameraHolder.isFrontCamera())
        {
            key = "front_picsize";
        }
        else
        {
            key = "back_picsize";
        }
        string = SharedPrefsUtil.getString(key, "");
        if (string == null || string.length() <= 0)
        {
            PictureSizeChecker checker = new PictureSizeChecker();

            // The list is largest first, so the first exact 4:3 size (width*3 == height*4) the
            // checker accepts is the largest one. Sizes seen while the checker is not ready are
            // skipped.
            for (Size currentSize : supportedSizes)
            {
                if (checker.isReady())
                {
                    if (checker.isSupportedSize(currentSize.width, currentSize.height))
                    {
                        if (currentSize.width * 3 == currentSize.height * 4)
                        {
                            size.setSize(currentSize);
                            SharedPrefsUtil.putString(key, currentSize.toString());
                            break;
                        }
                    }
                }
            }
            // The checker is released after the search, whether or not a size was found.
            checker.release();
        }
        else
        {
            size.setSize(string);
        }

        return size;
    }

    // Picks a size with the target aspect ratio whose height is closest to the
    // target's shorter side; without closeToLargest the first such size wins.
    private Size findBestSize(List<Size> supportedSizes, int targetWidth, int targetHeight, boolean closeToLargest)
    {
        Size size = null;
        int currentHeight = targetHeight;
        int currentWidth = targetWidth;
        double bestHeightDiffRatio = Double.MAX_VALUE;

        double targetRatio;

        // Dividing long side by short side keeps targetRatio at 1 or above, which matches the
        // landscape width/height ratio of the listed sizes.
        if (targetWidth > targetHeight)
        {
            targetRatio = (double) targetWidth / targetHeight;
        }
        else
        {
            targetRatio = (double) targetHeight / targetWidth;
        }

        if (supportedSizes == null)
        {
            return size;
        }

        // The height to match is the shorter target side; the strict < keeps the earlier, larger
        // size when two heights are equally close.
        int targetHeightLimits = Math.min(currentWidth, currentHeight);
        for (int i = 0; i < supportedSizes.size(); ++i)
        {
            Size current = supportedSizes.get(i);

            double aspect = (double) current.width / current.height;
            double delta = Math.abs(aspect - targetRatio);

            if (delta > 0.01)
            {
                continue;
            }

            if (Math.abs(current.height - targetHeightLimits) < bestHeightDiffRatio)
            {
                bestHeightDiffRatio = Math.abs(current.height - targetHeightLimits);
                size = current;
                if (!closeToLargest)
                {
                    break;
                }
            }
        }
        // When no size is within 0.01 of the ratio, the nearest height wins, whatever the ratio.
        if (size == null)
        {
            size = findSizeByHeight(supportedSizes, targetHeightLimits);
        }

        return size;
    }

    private Size findSizeByHeight(List<Size> supportedPictureSizes, int targetHeightLimits)
    {
        // The nearest height wins regardless of width. On ties the first entry is kept, which is
        // the larger one in a descending list, and an empty list yields null.
        Size size = null;
        double darwTargetHeightDiffRatio = Double.MAX_VALUE;

        for(Size sizeSupported : supportedPictureSizes)
        {
            if(Math.abs(sizeSupported.height - targetHeightLimits) < darwTargetHeightDiffRatio)
            {
                darwTargetHeightDiffRatio = Math.abs(sizeSupported.height - targetHeightLimits);
                size = sizeSupported;
            }
        }

        return size;
    }

}

/*
 * Builds and creates the storage paths for photos, logs and shared files, and names new media
 * files. The log, image, original and share getters each recompute the root from preferences,
 * create missing directories and store the root under photo_path, so SharedPrefsUtil must be
 * initialised first or the defaults are used. File types are small integers hashed from
 * extensions, so getTypeFromName results can be compared with the TYPE_ constants.
 */
package com.cydalin.newpowerselfie.helper;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PhotoPaths {
    private static PhotoPaths instance = null;

    public final static int TYPE_JPG = extensionHash("jpg");
    public final static int TYPE_JPEG = extensionHash("jpeg");
    public final static int TYPE_PNG = extensionHash("png");
    public final static int TYPE_BMP = extensionHash("bmp");
    public final static int TYPE_GIF = extensionHash("gif");
    public final static int TYPE_3GP = extensionHash("3gp");
    public final static int TYPE_MP4 = extensionHash("mp4");

    private static String imageDir = null;
    private static String rootDir = null;
    private static String originalDir = null;
    private static String shareDir = null;

    private static String unusedDir = null;
    private static String unusedPath = null;

    private static String logDir = null;

    private static int captureNumber = 0;

    public static int sequence = 0;

    /**
     * Packs up to the first six characters into 5 bits each. Letters and digits strictly inside
     * A–Z, a–z and 0–9 map to their offset, so case is ignored, and other characters keep their
     * low five bits. For example, "jpg" gives 9, 15, 6, so ((9<<5)+15)<<5 + 6 = 9702, and "JPG"
     * gives the same; six fields fit in 30 bits, so the int cannot overflow.
     */
    private static int extensionHash(String type) {
        int size = 6;
        if (type.length() <= 6) {
            size = type.length();
        }
        int hash = 0;
        for (int i = 0; i < size; i++) {
            int value = type.charAt(i);

            if(value > 'A' && value < 'Z'){
                value -= 'A';
            }else if(value > 'a' && value < 'z'){
                value -= 'a';
            }else if(value > '0' && value < '9'){
                value -= '0';
            }else{
                value = value & 0x1f;
            }
            hash = (hash << 5) + value;
        }
        return hash;
    }

    public static int getTypeFromName(String name) {
        int pos = 0;
        if (name != null) {
            pos = name.lastIndexOf('.');
        }
        // pos > 0 skips names with no dot and names whose only dot comes first, such as ".png";
        // those names and null give 0.
        if (pos > 0) {
            return extensionHash(name.substring(pos + 1));
        }
        return 0;
    }

    public static String getRootDir() {
        final String SDCARD = Environment.getExternalStorageDirectory().getPath();

        // A stored external SD path is tried first; if it cannot be created, the default root is
        // used and the preference is switched off for later calls.
        if (SharedPrefsUtil.getBoolean("extenrnal_sdcard", false)) {
            rootDir = SharedPrefsUtil.getString("extenrnal_sdcard_path", "");
        }
        else {
            rootDir = SDCARD + File.separator + "PowerSelfie" + File.separator;
        }

        if (!ensureDir(rootDir)) {
            rootDir = SDCARD + File.separator + "PowerSelfie" + File.separator;
            SharedPrefsUtil.putBoolean("extenrnal_sdcard", false);
        }

        setPhotoPath(rootDir);

        return rootDir;
    }

    public static void setPhotoPath(String path) {
        File file = new File(path);
        if (file.exists()) {
            SharedPrefsUtil.putString("photo_path", path);
        }
    }

    public static String getLogDir() {
        logDir = getRootDir() + "Log" + File.separator;
        ensureDir(logDir);
        return logDir;
    }

    public static String getImageDir() {
        imageDir = getRootDir() + "Image" + File.separator;
        ensureDir(imageDir);
        return imageDir;
    }

    public static String getOriginalDir() {
        originalDir = getRootDir() + "Original" + File.separator;
        ensureDir(originalDir);
        return originalDir;
    }

    public static String getShareDir() {
        shareDir = getRootDir() + ".Share" + File.separator;
        ensureDir(shareDir);
        return shareDir;
    }

    /**
     * mkdirs returns false when the directory already exists, so existence is checked afterwards
     * instead.
     */
    private static boolean ensureDir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir.exists();
    }

    public static void saveCaptureNumber() {
        SharedPrefsUtil.putInt("CaptureNumber",captureNumber);
    }

    /**
     * Only the JPG, JPEG, PNG and BMP types get an extension; any other type yields just the path
     * plus milliseconds.
     */
    public static String makeFileName(String path, int type) {
        String name = path + System.currentTimeMillis();
        if (type == TYPE_JPG) {
            name += ".jpg";
        } else if (type == TYPE_JPEG) {
            name += ".jpeg";
        } else if (type == TYPE_PNG) {
            name += ".png";
        } else if (type == TYPE_BMP) {
            name += ".bmp";
        }
        return name;
    }

    /**
     * Swaps the directory for root: root "/x/" and "/a/b.jpg" give "/x/b.jpg". A name with no
     * separator gives null.
     */
    public static String relocate(String root, String fullName) {
        String filename = null;
        int pos = fullName.lastIndexOf(File.separator);
        if (pos > -1) {
            filename = root + fullName.substring(pos + 1);
        }
        return filename;
    }

    public static String createPhotoName(int type) {
        String extern = ".png"; // default
        if (type == TYPE_JPG) {
            extern = ".jpg";
        } else if (type == TYPE_JPEG) {
            extern = ".jpeg";
        } else if (type == TYPE_PNG) {
            extern = ".png";
        } else if (type == TYPE_BMP) {
            extern = ".bmp";
        } else if (type == TYPE_GIF) {
            extern = ".gif";
        } else if (type == TYPE_MP4) {
            extern = ".mp4";
        }

        String root = getPhotoDir();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Names have one-second resolution, so two calls within the same second return the same
        // path; unmatched types, including TYPE_3GP, keep .png.
        String fileName = String.format("%s%s%s%s", root, "PS_",
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(calendar
                        .getTime()), extern);
        return fileName;
    }

    public static String getPhotoDir() {
        String root = SharedPrefsUtil.getString("store_photo_path", "");

        // Without a stored path, DCIM/Camera is used, created with a single mkdir; if that fails,
        // DCIM itself is used. A stored path is returned exactly as saved, with no separator
        // added.
        if (root.length() <= 0) {
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";

            File dir = new File(root);
            if (dir.exists()) {
                root = root + File.separator;
            }
            else {
                if (dir.mkdir()){
                    root = root + File.separator;
                } else {
                    root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
                }
            }

        }

        return root;
    }
}

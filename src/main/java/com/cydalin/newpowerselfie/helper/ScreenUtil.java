package com.cydalin.newpowerselfie.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.cydalin.util.SoundPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static screen, device and locale helpers. init() keeps the application context and the display
 * metrics; until then the metrics are the system ones and the context-based helpers do nothing.
 */
public class ScreenUtil {

    private static Context appContext;

    /**
     * Before init the system metrics are used, so the size helpers already return a value.
     */
    private static DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    /** Made on the first playSound and reused; SoundPlayer releases the old player itself. */
    private static SoundPlayer soundPlayer;

    public static void init(Context context) {
        // Only the application context is kept in the static field; the given context is the
        // fallback when it has none.
        Context app = context.getApplicationContext();
        appContext = (app != null) ? app : context;
        // The metrics come from the given context, which may be an activity, so they follow its
        // configuration.
        loadDisplayMetrics(context);
    }

    public static void loadDisplayMetrics(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public static int getWidth() {
        return getScreenWidth();
    }

    public static int getHeight() {
        return getScreenHeight();
    }

    /**
     * Size of the default display in pixels, as the window manager reports it.
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    /** dp to pixels with the kept metrics, rounded to the nearest pixel. */
    public static int dpToPx(int dp) {
        // Adding 0.5 rounds positive values to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // giving 5. Negative values round up instead: -3 dp gives -4.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /** dp to pixels with the given context's metrics, rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(int dp) {
        return dpToPx(dp);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** The installed versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return (name != null) ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Opens the url with ACTION_VIEW; nothing happens when no app can show it. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK. An
        // activity starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper-case ISO country code of the SIM; when there is none, the country of the current
     * locale.
     */
    public static String getCountryCode(Context context) {
        String code = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            code = tm.getSimCountryIso();
        }
        // A null or empty SIM country falls back to the locale's country, which may itself be
        // empty.
        if (code == null || code.length() == 0) {
            code = context.getResources().getConfiguration().locale.getCountry();
        }
        // Locale.US keeps upper-casing the same whatever the device language is, for example
        // Turkish.
        return (code != null) ? code.toUpperCase(Locale.US) : "";
    }

    /**
     * True for a zh_CN / zh_TW locale, or when the time zone is one of the China, Taipei or Hong
     * Kong zones (their Chinese long names are listed in RegionConstants).
     */
    public static boolean isChineseLocale() {
        Locale locale = Locale.getDefault();
        // This builds a code such as "zh_CN", which is compared against
        // RegionConstants.localeCodes ignoring case.
        String code = locale.getLanguage() + "_" + locale.getCountry();
        for (int i = 0; i < RegionConstants.localeCodes.length; i++) {
            if (RegionConstants.localeCodes[i].equalsIgnoreCase(code)) {
                return true;
            }
        }

        // The long standard-time name is rendered in Chinese so it can match the names listed.
        // Passing false leaves daylight time out.
        String zoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.LONG, Locale.CHINA);
        for (int i = 0; i < RegionConstants.timeZoneNames.length; i++) {
            if (RegionConstants.timeZoneNames[i].equals(zoneName)) {
                return true;
            }
        }
        return false;
    }

    /** Instagram takes the MP4 export, so it is offered when video export is. */
    public static boolean isInstagramShareEnabled() {
        return isPopupEnabled();
    }

    /**
     * True when MP4 export is available (MediaCodec, API 16), so the GIF / video / both choice is
     * shown; otherwise only the GIF is made.
     */
    public static boolean isPopupEnabled() {
        return Build.VERSION.SDK_INT >= 16;
    }

    /** Whether the device shows an on-screen navigation bar. */
    public static boolean hasNavigationBar() {
        // Before init there is no context, so the answer is false.
        if (appContext == null) {
            return false;
        }
        Resources res = appContext.getResources();
        // The framework resource is looked up by name. An id of 0 means this build does not have
        // it.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            return res.getBoolean(id);
        }
        // Without the resource, a device with no permanent menu key is taken to have an on-screen
        // bar.
        return !ViewConfiguration.get(appContext).hasPermanentMenuKey();
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Adds the status-bar height to the view's top padding. */
    public static void setStatusBarPadding(View view) {
        if (view == null) {
            return;
        }
        Resources res = view.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id != 0) {
            // This adds to the current padding, so calling it twice on one view adds the height
            // twice.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + res.getDimensionPixelSize(id),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public static void applyStatusBarPadding(View view) {
        setStatusBarPadding(view);
    }

    public static void adaptView(View view) {
        setStatusBarPadding(view);
    }

    /** Number of cpuN entries under /sys/devices/system/cpu, or 0 when it cannot be read. */
    public static int getCpuCores() {
        File[] files = new File("/sys/devices/system/cpu").listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < files.length; i++) {
            // Matches cpu0, cpu1 and so on, and skips entries such as cpufreq or cpuidle.
            if (files[i].getName().matches("cpu[0-9]+")) {
                count++;
            }
        }
        return count;
    }

    /** Highest cpuinfo_max_freq (kHz) among the cores, or 0 when none can be read. */
    public static long getCpuMaxFreq() {
        long max = 0;
        int cores = getCpuCores();
        // Assumes the cores are numbered 0 to cores-1 with no gaps.
        for (int i = 0; i < cores; i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    String line = reader.readLine();
                    if (line != null) {
                        // The value is in kHz, for example 2000000 for 2 GHz. A non-numeric line
                        // throws, and that core is skipped.
                        long freq = Long.parseLong(line.trim());
                        if (freq > max) {
                            max = freq;
                        }
                    }
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                // Missing or unreadable for this core; the others still count.
            }
        }
        return max;
    }

    /** Suffix of the native library names; one build of each library is used. */
    public static String getSuffix() {
        return "";
    }

    /** Plays a raw resource; SoundPlayer keeps it silent unless the ringer mode is normal. */
    public static void playSound(int rawId) {
        if (appContext == null) {
            return;
        }
        // Made once with the application context and shared by both playSound overloads.
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer(appContext);
        }
        soundPlayer.playResource(rawId);
        soundPlayer.prepareAndPlay();
    }

    /** Plays a sound file given by its path. */
    public static void playSound(String path) {
        if (appContext == null) {
            return;
        }
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer(appContext);
        }
        soundPlayer.playUri(Uri.fromFile(new File(path)).toString());
        soundPlayer.prepareAndPlay();
    }
}

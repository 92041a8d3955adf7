/*
 * Adds a home-screen shortcut to PhotoHomeActivity when three checks pass. RomDetector.type must
 * be 0, the stored "isShortCut" flag must be unset, and the launcher favorites table must have no
 * entry titled with the app name. installShortcut first broadcasts removal of a shortcut pointing
 * at PhotoTakerActivity, then broadcasts the new one and sets the flag, so later calls skip the
 * work. All launcher interaction goes through broadcasts and a content query, with no result read
 * back from the broadcasts.
 */
package com.cydalin.newpowerselfie.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoHomeActivity;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;

public class AppInitializer {
  private static boolean isShortcutNeeded() {
    // Only type 0 gets a shortcut; any other value skips creation.
    if (RomDetector.type == 0) return true;
    else return false;
  }
  
  private static boolean hasShortcut2(Context context) {
    Cursor cursor = null;
    
    // API level 8 and above query the launcher2 settings provider, and older levels the original
    // launcher provider.
    String uri_str = (android.os.Build.VERSION.SDK_INT >= 8) ? "content://com.android.launcher2.settings/favorites?notify=true" : "content://com.android.launcher.settings/favorites?notify=true";
    Uri uri = Uri.parse(uri_str);
    try {
      // Matches rows whose title equals the app name with surrounding whitespace trimmed.
      cursor = context.getContentResolver().query(uri, new String[] { "title", "iconResource" }, "title=?", new String[] {context.getString(R.string.app_name).trim()}, null);
      if (cursor == null || cursor.getCount() <= 0)
        return false;
      else
        return true;
    } catch(Exception e) {
      return false;
    } finally {
      // Closed on every path, including the early returns above.
      if (cursor != null) 
        cursor.close();
    }
  }

  public static void createShortcutIfNeeded(Context context) {
    boolean hasShortCut = SharedPrefsUtil.getBoolean("isShortCut", false);
    FileLogger.info("dev", "!hasShortCut==>" + !hasShortCut);
    // This log call queries the launcher provider on every run, whatever the checks below decide.
    FileLogger.info("dev", "!hasShortcut(context)==>" + !hasShortcut2(context));
    FileLogger.info("dev", "needCreateShortcut()==>" + isShortcutNeeded());

    // The ROM and preference checks come first, so the provider query in the condition runs only
    // when both pass.
    if (isShortcutNeeded() && !hasShortCut && !hasShortcut2(context)) {
      FileLogger.info("dev", "createShortCut_inner");
      installShortcut(context);
    }
  }

  private static void installShortcut(Context context) {
    // Broadcasting removal first clears a shortcut that launches PhotoTakerActivity.
    removeShortcut(context);

    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

    // 快捷方式名称
    shortcut.putExtra("duplicate", false);
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));

    // 快捷方式图标
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.asm_launcher));
    Intent shortcutIntent = new Intent();
    // The shortcut starts PhotoHomeActivity as a MAIN/LAUNCHER entry.
    shortcutIntent.setClass(context, PhotoHomeActivity.class);
    shortcutIntent.setAction(Intent.ACTION_MAIN);
    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    context.sendBroadcast(shortcut);

    // Set right after sending, so later calls skip creation even if the launcher ignored the
    // broadcast.
    SharedPrefsUtil.putBoolean("isShortCut", true);
  }
  
  private static void removeShortcut(Context context) {

    Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
    
    String oldTaker = context.getPackageName() + ".phototaker.activity.PhotoTakerActivity";
    ComponentName name = new ComponentName(context.getPackageName(), oldTaker);
    Intent shortcutIntent = new Intent();
    shortcutIntent.setClass(context, PhotoTakerActivity.class);
    shortcutIntent.setAction(Intent.ACTION_MAIN);
    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    // setComponent replaces the component that setClass set, so the intent names the activity
    // through the string built above.
    shortcutIntent.setComponent(name);
    
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.asm_launcher));
    
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    
    context.sendBroadcast(shortcut);
  }

}

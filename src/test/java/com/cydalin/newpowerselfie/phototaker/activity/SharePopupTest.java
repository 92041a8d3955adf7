/*
 * Covers the share popup of the preview screen, where every tap first saves the photo and then
 * hands the saved file to a target. The first test opens a locked picture, whose popup is already
 * showing, and tries targets in turn. These are a package the WeChat SDK rejects, the multi share
 * screen, a direct send to an installed package, the file watcher unlocking the picture, the
 * system chooser, and a target that starts nothing. The second test uses one-click sharing with no
 * target chosen: it asks for a network and then queues a ShareTask and sends a broadcast.
 * Installed packages are faked through Robolectric's package manager.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static com.cydalin.newpowerselfie.phototaker.activity.PreviewFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.FileObserver;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.share.task.ShareTask;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.capturemodule.ImageItem;
import com.cydalin.newpowerselfie.phototaker.share.ShareFileListener;
import com.cydalin.newpowerselfie.phototaker.share.ShareMultiActivity;
import com.cydalin.newpowerselfie.phototaker.share.ShareTaskManager;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share popup from the preview's share button; a tap saves the photo, then shares it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePopupTest {
    /**
     * The application context whose shadow supplies the latest popup, the installed packages and
     * the sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetSettings() {
        // Beyond the shared reset, the two keys this class writes are removed as well.
        resetPrefs();
        SharedPrefsUtil.remove("twitter");
        SharedPrefsUtil.remove("one_click_selected");
    }

    /** Opens the popup with the share button (0: the popup already shown), taps the button with this id or tag. */
    private void share(PhotoPreviewActivity a, int shareButton, Object button) {
        // A zero button means the popup is already open, as with a locked picture.
        if (shareButton != 0)
            a.findViewById(shareButton).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        View content = menu.getContentView();
        (button instanceof Integer ? content.findViewById((Integer) button) : content.findViewWithTag(button)).performClick();
        // The share is only done once the popup has closed and the photo is saved with no save
        // pending.
        waitFor(() -> !menu.isShowing() && a.outputPath != null && !a.pendingSave);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // an installed app is signed; this one not by WeChat's key, as the WeChat SDK checks
        info.signatures = new Signature[] {new Signature("0123456789abcdef")};
        // Registering the package makes the targets that look for it see it as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void lockedPhotoGoesToWeChatMultiShareAndAnAppWhoseReadUnlocksItThenOthersAndTumblr() throws Exception {
        registerMediaStore();
        String path = jpeg("locked.jpg", 320, 240);
        // The capture session is set statically before opening, so the screen finds it when it
        // starts.
        ImageItem item = ImageItem.create();
        item.setPath(path);
        PhotoPreviewActivity.captureSession = item;
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(path);
        // a locked picture (collage mode waiting for a share) opens with the popup shown
        PhotoPreviewActivity a = open(new Intent(app, PhotoPreviewActivity.class).putStringArrayListExtra("imagePaths", paths)
                .putExtra("imageLock", true));
        ShadowActivity shadow = shadowOf(a);
        install("com.tencent.mm");
        share(a, 0, "com.tencent.mm.friends");
        // the WeChat SDK answers "not installed": this package lacks WeChat's signature
        assertEquals(app.getString(R.string.share_wechat_low_version), ShadowToast.getTextOfLatestToast());
        // The saved file's Uri is what the later sends must carry.
        Uri photo = Uri.fromFile(new File(a.outputPath));

        // While the picture is locked the v_lock view opens the popup again.
        share(a, R.id.v_lock, R.id.share_btn_multi);
        Intent multi = shadow.getNextStartedActivity();
        assertEquals(ShareMultiActivity.class.getName(), multi.getComponent().getClassName());
        // The multi share screen receives the saved file, not the original path.
        assertEquals(a.outputPath, multi.getStringArrayListExtra("image_paths").get(0));

        install("com.whatsapp");
        share(a, R.id.v_lock, "com.whatsapp");
        // The send is started for a result with request code 1 and names the package directly.
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.whatsapp", sent.intent.getPackage());
        assertEquals(photo, sent.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, sent.requestCode);
        // the app reading the file (inotify, which does not run here) unlocks the picture
        Field watcher = PhotoPreviewActivity.class.getDeclaredField("fileWatcher");
        watcher.setAccessible(true);
        ShareFileListener watch = (ShareFileListener) watcher.get(a);
        assertEquals(a.outputPath, watch.path);
        watch.onEvent(FileObserver.ACCESS, null);
        // The unlock happens asynchronously after the event, so the test polls for it.
        waitFor(() -> !a.imageLocked);

        // Once the picture is unlocked, the gifTV button opens the popup.
        share(a, R.id.gifTV, R.id.share_btn_others);
        // The chooser wraps an ACTION_SEND intent whose stream is the same saved file.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(photo, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Tumblr goes to the Flurry stand-in, which posts nothing and starts nothing
        shadow.clearNextStartedActivities();
        share(a, R.id.gifTV, "com.mail");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void oneClickWithNoTargetAsksThenQueuesATaskForTheChosenBoundNetwork() throws Exception {
        registerMediaStore();
        // Marks the network as bound so one-click sharing can offer it.
        SharedPrefsUtil.putBoolean("twitter", true);
        PhotoPreviewActivity a = openPhoto(jpeg("oneclick.jpg", 320, 240));
        // The manager is shared across the app, so the count is taken first and only the increase
        // is checked.
        int before = ShareTaskManager.getInstance(app).getTotalCount();
        share(a, R.id.gifTV, R.id.share_btn_one_click);
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView list = (ListView) choose.findViewById(R.id.share_select_list);
        // The same index both fetches the row to check its icon and selects it.
        int twitter = ShareUtils.indexOfPlatform("twitter");
        ImageView icon = (ImageView) list.getAdapter().getView(twitter, null, list).findViewById(R.id.share_icon);
        assertEquals(R.drawable.twitter, shadowOf(icon.getDrawable()).getCreatedFromResId());
        list.performItemClick(null, twitter, twitter);
        // Confirming the choice queues the task; the test expects the new task at index 0.
        choose.findViewById(R.id.share_positive).performClick();

        ShareTaskManager tasks = ShareTaskManager.getInstance(app);
        assertEquals(before + 1, tasks.getTotalCount());
        ShareTask task = tasks.getTaskAt(0);
        assertEquals(a.outputPath, task.getSourcePath());
        assertEquals("twitter", task.getSnsName());
        // The last broadcast reports the share with success set to true.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("notification_shared", sent.get(sent.size() - 1).getAction());
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("success", false));
        // One-click sharing leaves the preview open.
        assertFalse(a.isFinishing());
    }
}

/*
 * Covers the multi-network share screen from composing to queuing, against a local SNS server with
 * networks already bound. The first test selects two networks and checks the text length cap and
 * counter, the "##" button, and a place picked through LocationActivity. It also checks the
 * friends returned from the mention screen, then sends. Sending must queue one ShareTask per
 * network for the single photo, broadcast "notification_shared" and finish the screen. The second
 * test removes the only photo, recreates the screen and checks that sending then queues nothing.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.share.task.ShareTask;
import app.sns.server.SnsServer;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.share.location.LocationActivity;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Compose once for several bound networks; send queues one task per network and photo. */
@RunWith(RobolectricTestRunner.class)
public class ShareMultiActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SnsServer server;

    @After
    public void tearDown() {
        ShareTestSupport.stopServer(server);
    }

    @Test
    public void composeWithMentionAndPlaceQueuesATaskPerNetwork() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        server = ShareTestSupport.startServer(tmp.newFolder());
        for (String sns : new String[] {"sina", "tencent"}) {
            ShareTestSupport.login(ctx, sns, "alice");
            // Marks the network as bound, next to the session that login left on the server.
            SharedPrefsUtil.putBoolean(sns, true);
        }
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(tmp.newFile("p.jpg").getPath());
        ShareMultiActivity a = Robolectric.buildActivity(ShareMultiActivity.class,
                new Intent(ctx, ShareMultiActivity.class).putStringArrayListExtra("image_paths", photos)).setup().get();
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.sns_grid);
        for (String sns : new String[] {"sina", "tencent"}) {
            int i = ShareUtils.indexOfPlatform(sns);
            // Tapping a bound network's cell selects it for this share.
            grid.performItemClick(null, i, i);
        }
        EditText edit = (EditText) a.findViewById(R.id.content_edit);
        edit.setSelection(0);
        // 150 x's are inserted, but the field keeps only 140, and the counter reads "140/140".
        edit.getText().insert(0, new String(new char[150]).replace('\0', 'x'));
        assertEquals(140, edit.length());
        assertEquals("140/140", ((TextView) a.findViewById(R.id.content_length)).getText().toString());
        edit.setText("hi ");
        edit.setSelection(3);
        // With the cursor after "hi ", the button inserts "##" at the cursor.
        a.findViewById(R.id.emoji).performClick();
        assertEquals("hi ##", edit.getText().toString());

        ShadowActivity shadow = shadowOf(a);
        a.findViewById(R.id.location_icon).performClick();
        Intent place = shadow.getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), place.getComponent().getClassName());
        shadow.receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("latitude", "1.5")
                .putExtra("longitude", "2.5").putExtra("name", "Cafe").putExtra("address", "1 Main Street"));
        // The place label shows the address, not the name; the name and coordinates are still
        // passed on to the tasks.
        assertEquals("1 Main Street", ((TextView) a.findViewById(R.id.location_name)).getText().toString());

        a.findViewById(R.id.social_mention).performClick();
        Intent mention = shadow.getNextStartedActivityForResult().intent;
        // The mention screen receives one bundle key per selected network.
        assertTrue(mention.getBundleExtra("datas").keySet().contains("tencent"));
        ArrayList<String> friends = new ArrayList<String>();
        friends.add("bob");
        // sina gets bob; tencent gets an empty list.
        shadow.receiveResult(mention, Activity.RESULT_OK, new Intent().putStringArrayListExtra("sina", friends)
                .putStringArrayListExtra("tencent", new ArrayList<String>()));

        // The button with id cancel_share sends here.
        a.findViewById(R.id.cancel_share).performClick();
        ShareTaskManager manager = ShareTaskManager.getInstance(ctx);
        // Two networks times one photo gives two tasks; the queue holds tencent at index 0 and
        // sina at 1.
        assertEquals(2, manager.getTaskCount());
        ShareTask tencent = manager.getTaskAt(0), sina = manager.getTaskAt(1);
        assertEquals("sina", sina.getSnsName());
        // Mentions are prefixed as "@bob " to that network's status only; tencent's empty list
        // leaves the text as typed.
        assertEquals("@bob hi ##", sina.getStatus());
        assertEquals("hi ##", tencent.getStatus());
        assertEquals("Cafe", sina.getLocationName());
        assertEquals("2.5", tencent.getLongitude());
        // Sending broadcasts "notification_shared" once the tasks are queued.
        assertEquals("notification_shared", shadowOf(ctx).getBroadcastIntents().get(0).getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPhotoRemovedBeforeTheScreenIsRecreatedIsNotPosted() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        server = ShareTestSupport.startServer(tmp.newFolder());
        ShareTestSupport.login(ctx, "sina", "alice");
        SharedPrefsUtil.putBoolean("sina", true);
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(tmp.newFile("p.jpg").getPath());
        ActivityController<ShareMultiActivity> c = Robolectric.buildActivity(ShareMultiActivity.class,
                new Intent(ctx, ShareMultiActivity.class).putStringArrayListExtra("image_paths", photos)).setup();
        AdapterView<?> grid = (AdapterView<?>) c.get().findViewById(R.id.sns_grid);
        int sina = ShareUtils.indexOfPlatform("sina");
        grid.performItemClick(null, sina, sina);

        // the close button on the photo's cell in the selected-photos grid
        ViewGroup strip = (ViewGroup) c.get().findViewById(R.id.content_edit).getParent();
        // Finds the photo strip among the siblings of the text field.
        PhotosView photosView = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof PhotosView) photosView = (PhotosView) strip.getChildAt(i);
        }
        long now = SystemClock.uptimeMillis();
        // The photo's cell is at adapter position 1; its close button gets a bare ACTION_UP
        // dispatched to it.
        photosView.gridView.getAdapter().getView(1, null, photosView.gridView).findViewById(R.id.btn_close)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets the main looper run the delayed work of the removal before the screen is recreated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The removal has to survive recreation, so the restored screen must not bring the photo
        // back.
        c.recreate();
        c.get().findViewById(R.id.cancel_share).performClick();
        assertEquals(0, ShareTaskManager.getInstance(ctx).getTaskCount());
        // With no photo left, sending queues nothing and shows the please_select_photos toast.
        assertEquals(ctx.getString(R.string.please_select_photos), ShadowToast.getTextOfLatestToast());
    }
}

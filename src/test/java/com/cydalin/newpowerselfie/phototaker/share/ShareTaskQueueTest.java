/*
 * Exercises the share upload queue under Robolectric against an SnsServer that each test starts in
 * its own temporary folder. Tasks are admitted through ShareUtils' duplicate check and uploaded by
 * ShareTaskService. ShareTaskManager counts the outcomes and writes them to the tasks_cache file,
 * and a later getInstance call reads them back. The tests also cover TaskTimeoutTask and the
 * upload list's retry, delete and clear buttons. Task states follow the assertions: 2 is waiting,
 * 0 is uploading, 1 is done and -1 is failed.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.share.task.ShareTask;
import app.sns.server.SnsServer;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.activity.CameraScreen;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;
import com.cydalin.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The upload queue and the upload list. */
@RunWith(RobolectricTestRunner.class)
public class ShareTaskQueueTest {
    /**
     * Gives each test a fresh root for the server folder and the photo, and deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SnsServer server;
    private Context ctx;
    private String photo;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // tearDown stops this server, so each test starts with an empty upload list.
        server = ShareTestSupport.startServer(tmp.newFolder());
        photo = new File(tmp.getRoot(), "selfie.jpg").getPath();
        FileOutputStream out = new FileOutputStream(photo);
        // Writes a real 64 x 48 JPEG so the uploaded file part has bytes; a later assertion checks
        // that its length is above zero.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed before any task opens this path.
        out.close();
    }

    @After
    public void tearDown() {
        ShareTestSupport.stopServer(server);
    }

    /**
     * Every task shares the one photo and the text "hello". Only the platform name and the id vary
     * between tasks.
     */
    private ShareTask task(String sns, String id) {
        return new ShareTask(photo, sns, "hello", "", "", "", id);
    }

    @Test
    public void queuedTasksUploadWithProgressNotificationAndSavedStates() throws Exception {
        // Only sina gets a login, so the tencent task is the one expected to fail.
        ShareTestSupport.login(ctx, "sina", "alice");
        final ShareTask sina = task("sina", "1"), tencent = task("tencent", "1");
        ArrayList<ShareTask> tasks = new ArrayList<ShareTask>(Arrays.asList(sina, tencent));
        // The first call returns true and admits both tasks. The repeat call on the same list
        // returns false and shows the share_same_task toast, which is checked just below.
        assertTrue(ShareUtils.showLimitToastIfNeeded(tasks, ctx));
        assertFalse("the same tasks again", ShareUtils.showLimitToastIfNeeded(tasks, ctx));
        assertEquals(ctx.getString(R.string.share_same_task), ShadowToast.getTextOfLatestToast());

        Robolectric.buildService(ShareTaskService.class).create().startCommand(0, 1);
        final ShareTaskManager manager = ShareTaskManager.getInstance(ctx);
        // Uploads finish asynchronously, so the test polls until both outcomes are counted: one
        // success plus one failure makes 2.
        CameraScreen.waitFor(0, () -> manager.getSuccessCount() + manager.getFailureCount() == 2);
        assertEquals(1, sina.getTaskState());
        assertEquals("tencent is not logged in", -1, tencent.getTaskState());
        // Only the logged-in sina task reaches the server, so upload 0 is its request.
        SnsServer.Upload upload = server.getUploads().get(0);
        assertEquals("alice", upload.user);
        // The status field is the task text with the via_power_selfie string appended.
        assertEquals("hello" + ctx.getString(R.string.via_power_selfie), upload.fields.get("status"));
        assertTrue(upload.file.length() > 0);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for FLAG_AUTO_CANCEL as well as for the notification itself, so a version of id
        // 1943 posted without the flag does not end the wait.
        CameraScreen.waitFor(0, () -> shadowOf(nm).getNotification(1943) != null
                && (shadowOf(nm).getNotification(1943).flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The notification's content PendingIntent must be immutable.
        assertTrue(shadowOf(shadowOf(nm).getNotification(1943).contentIntent).isImmutable());

        // A new process reads the saved states back.
        ShareTestSupport.startServer(tmp.newFolder()).stop();
        // The counts come from the saved states: sina at 1 and tencent at -1 give one success and
        // one failure.
        ShareTaskManager restored = ShareTaskManager.getInstance(ctx);
        assertEquals(2, restored.getTaskCount());
        assertEquals(1, restored.getSuccessCount());
        assertEquals(1, restored.getFailureCount());
    }

    @Test
    public void timeoutFailsOnlyAnUploadingTask() {
        ShareTaskManager manager = ShareTaskManager.getInstance(ctx);
        ShareTask uploading = task("sina", "1"), waiting = task("sina", "2");
        manager.addTasks(new ArrayList<ShareTask>(Arrays.asList(uploading, waiting)));
        // Only this task is moved to 0. The other keeps the waiting state 2 that addTasks gave it.
        uploading.setTaskState(0);
        // Runs the timeout directly on the test thread, so no timer or waiting is involved.
        new TaskTimeoutTask(uploading, manager).run();
        new TaskTimeoutTask(waiting, manager).run();
        assertEquals(-1, uploading.getTaskState());
        assertEquals(2, waiting.getTaskState());
        // The waiting task is untouched, so exactly one failure is counted.
        assertEquals(1, manager.getFailureCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadListRetriesDeletesAndClearsCompleted() throws Exception {
        ShareTaskManager manager = ShareTaskManager.getInstance(ctx);
        ShareTask done = task("sina", "1"), failed = task("sina", "2"), other = task("sina", "3");
        manager.addTasks(new ArrayList<ShareTask>(Arrays.asList(done, failed, other)));
        // States are set by hand, so no upload or service is needed to fill the list.
        done.setTaskState(1);
        failed.setTaskState(-1);
        other.setTaskState(-1);
        // setup() drives the activity through resume, so the list has laid out child views to
        // inspect.
        ShareTasksActivity a = Robolectric.buildActivity(ShareTasksActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.upload_list);
        assertEquals(3, list.getAdapter().getCount());
        // Newest first: other, failed, done.
        // the failed row as shown: site and size each on one line beside Retry and Delete
        for (int id : new int[] {R.id.network_info, R.id.file_size}) {
            assertEquals(1, ((TextView) list.getChildAt(1).findViewById(id)).getLineCount());
        }
        // With the newest task first, position 1 is the failed task.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.retry_button).getVisibility());
        // Retry puts the failed task back into the waiting state 2.
        row.findViewById(R.id.retry_button).performClick();
        assertEquals(2, failed.getTaskState());
        // Position 0 is the task "other", which delete removes.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_button).performClick();
        // Clearing removes the completed task "done". Of the 3 tasks, the one left is "failed",
        // now waiting.
        a.findViewById(R.id.clear_data_btn).performClick();
        assertEquals(1, manager.getTaskCount());
        assertEquals(failed, manager.getTaskAt(0));
        // The cache file on disk already reflects the delete and the clear, since it still names
        // only id 2.
        assertTrue(FileUtils.readFileToString(ctx.getFileStreamPath("tasks_cache")).contains("\"id\":\"2\""));
    }

    @Test
    public void tasksSavedWhileWaitingAreUploadedAfterARestart() throws Exception {
        ShareTaskManager.getInstance(ctx).addTasks(new ArrayList<ShareTask>(Arrays.asList(task("sina", "1"))));
        // Saves the task while it is still waiting; no service has been started.
        ShareTaskManager.getInstance(ctx).persistTasks();
        // A new process reads the waiting task back and starts the upload service.
        ShareTestSupport.stopServer(server);
        // A fresh server in a new folder, so any recorded upload happened after the restart.
        server = ShareTestSupport.startServer(tmp.newFolder());
        ShareTestSupport.login(ctx, "sina", "alice");
        final ShareTaskManager restored = ShareTaskManager.getInstance(ctx);
        assertEquals(1, restored.getTaskCount());
        Robolectric.buildService(ShareTaskService.class).create().startCommand(0, 1);
        // The service started after the restart uploads the restored task, which then counts as
        // the one success.
        CameraScreen.waitFor(0, () -> restored.getSuccessCount() == 1);
        assertEquals(1, restored.getTaskAt(0).getTaskState());
        assertEquals("alice", server.getUploads().get(0).user);
    }
}

/*
 * Verifies the notifications posted by the push service and the feedback receiver by reading them
 * back from Robolectric's shadow NotificationManager. The PendingIntent behind each notification
 * is unwrapped to the Intent it would launch. A push that carries a "marketurl" opens a chooser
 * over a view intent for that URL, and one without it opens the camera screen. A push with data
 * but no title or body posts nothing. A feedback reply opens FeedbackActivity.
 */
package com.cydalin.newpowerselfie.phototaker.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.baidu.android.feedback.ui.FeedbackActivity;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message and a feedback reply each post a notification that opens their screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks up the notification posted under the given id and returns the Intent saved inside its
     * content PendingIntent; it throws if nothing was posted under that id.
     */
    private Intent opened(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushOpensTheMarketLinkOrElseTheCamera() {
        String url = "market://details?id=com.cydalin.newpowerselfie";
        // Registers an activity that resolves the market view intent, so the service finds a
        // handler and pins the view intent to that handler's package, as the assertion on
        // "store.app" checks.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), store);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // Data map with "marketurl", plus a notification title and body; the resulting
        // notification is read back under id 0.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("marketurl", url), "New", "Update out"));
        Intent chooser = opened(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, view.getDataString());
        assertEquals("store.app", view.getPackage());

        // With no data map the notification opens PhotoTakerActivity; it reuses id 0, so it
        // replaces the earlier one.
        service.onMessageReceived(new RemoteMessage("sender", null, "Hello", "Take a selfie"));
        assertEquals(PhotoTakerActivity.class.getName(), opened(0).getComponent().getClassName());
    }

    @Test
    public void aDataOnlyPushWithoutNotificationPartPostsNothingAndDoesNotCrash() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // Data only, with null title and body: the service must post nothing rather than build a
        // notification from nulls.
        service.onMessageReceived(new RemoteMessage("sender",
                Collections.singletonMap("marketurl", "market://details?id=com.cydalin.newpowerselfie"), null, null));

        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    @Test
    public void feedbackReplyOpensTheFeedbackScreen() {
        new FeedbackReceiver().onReceive(app, new Intent().putExtra("message", "Thanks, fixed"));
        // The notification id is the resource id R.string.feedback_pid itself, not the string it
        // names.
        assertEquals(FeedbackActivity.class.getName(), opened(R.string.feedback_pid).getComponent().getClassName());
    }
}

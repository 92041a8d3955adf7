package com.cydalin.newpowerselfie.phototaker.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;
import com.cydalin.newpowerselfie.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J33: WeChat's callbacks: a share response is broadcast, a request for a photo opens the camera. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void responseIsBroadcastAndRequestOpensTheCamera() {
        Application app = RuntimeEnvironment.getApplication();
        WXEntryActivity done = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("command", 2).putExtra("errCode", -2)).setup().get();
        Intent shared = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("notification_shared", shared.getAction());
        assertEquals("wxshare", shared.getStringExtra("path"));
        assertFalse(shared.getBooleanExtra("success", true));
        assertTrue(done.isFinishing());

        WXEntryActivity asked = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("command", 1).putExtra("transaction", "t1")).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(asked).getNextStartedActivityForResult();
        assertEquals(PhotoTakerActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(5678, camera.requestCode);
        assertEquals("t1", camera.intent.getStringExtra("transaction"));
    }
}

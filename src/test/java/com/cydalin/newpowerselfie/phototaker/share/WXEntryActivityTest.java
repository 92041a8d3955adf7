/*
 * Feeds WXEntryActivity intents built by the WeChat SDK's own send channel, so they carry the
 * bundle, sender and checksum that the SDK writes. A SendMessageToWX response must become a
 * notification_shared broadcast that reports failure for a cancelled share, and the activity must
 * finish. A GetMessageFromWX request must start PhotoTakerActivity for a result, with request code
 * 5678, passing the request's bundle on.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;
import com.cydalin.newpowerselfie.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** WeChat's callbacks: a share response is broadcast, a request for a photo opens the camera. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * JUnit makes a new instance for every test, so each test reads the Application for its own
     * run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The intent WeChat starts WXEntryActivity with: the SDK's own channel (MMessageActV2) writes the
     * message's bundle, sender and checksum, and WeChat adds its token.
     */
    private Intent fromWeChat(Bundle message) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = message;
        // Robolectric records the started activity instead of launching it, so the intent is read
        // back on the next line.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    }

    @Test
    public void responseIsBroadcastAndRequestOpensTheCamera() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // A cancelled share, so the broadcast's success extra must be false. The default of true
        // in getBooleanExtra means a missing extra fails the assertion.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle shareAnswer = new Bundle();
        resp.toBundle(shareAnswer);
        // setup() runs onCreate, where the activity handles the intent and sends its broadcast
        // before the checks below.
        WXEntryActivity done = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(shareAnswer)).setup().get();
        // Index 0 is the first broadcast the app sent during this test.
        Intent shared = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("notification_shared", shared.getAction());
        assertEquals("wxshare", shared.getStringExtra("path"));
        assertFalse(shared.getBooleanExtra("success", true));
        assertTrue(done.isFinishing());

        GetMessageFromWX.Req req = new GetMessageFromWX.Req();
        // A known transaction value, so it can be compared after it passes through the camera
        // intent.
        req.transaction = "t1";
        Bundle photoRequest = new Bundle();
        req.toBundle(photoRequest);
        WXEntryActivity asked = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(photoRequest)).setup().get();
        // The request is passed on with startActivityForResult, so Robolectric records it together
        // with its request code.
        ShadowActivity.IntentForResult camera = shadowOf(asked).getNextStartedActivityForResult();
        assertEquals(PhotoTakerActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(5678, camera.requestCode);
        // the camera gets the request, so its answer carries the same transaction
        assertEquals("t1", new GetMessageFromWX.Req(camera.intent.getExtras()).transaction);
    }
}

/*
 * Binds EffectEngineService as another app would and reaches it only through raw Parcel
 * transactions on its binder, so the tests pin the wire format: interface token, effect id, two
 * ImageFile parcelables each preceded by a 1, then the listener's binder. The service answers
 * through Listener.onResponse, and process blocks on that listener's latch until the answer
 * arrives. Result codes 0, 1 and 3 are checked, along with whether an output file was written.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Another app binds the effect service and asks it, through its binder, to process a file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectEngineServiceTest {

    /**
     * Holds the input JPEG and the output paths.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private IBinder binder;
    private String input;

    /** The caller's side of IEffectResponseListener. */
    static class Listener extends EffectResponseListenerStub {
        /**
         * One count, so process waits for exactly one answer; code stays -1 until onResponse runs.
         */
        final CountDownLatch answered = new CountDownLatch(1);
        int code = -1;
        String path;

        @Override
        public void onResponse(int code, ImageFile result) {
            this.code = code;
            // A null result leaves path null instead of throwing.
            this.path = result == null ? null : result.getPath();
            answered.countDown();
        }

        @Override
        public IBinder asBinder() {
            // Returns itself, the object process writes with writeStrongBinder.
            return this;
        }
    }

    @Before
    public void bindService() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectEngineService.class);
        // onBind is called straight on the created service and its binder kept; no
        // ServiceConnection is involved.
        binder = Robolectric.buildService(EffectEngineService.class, intent).create().get().onBind(intent);

        // A 64x48 solid-colour JPEG; the output must keep these dimensions.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 40, 40));
        input = dir.newFile("in.jpg").getPath();
        try (FileOutputStream out = new FileOutputStream(input)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Sends process(effectId, in, out, listener) as a transaction and waits for the answer. */
    private Listener process(int effectId, String in, String out) throws Exception {
        Listener listener = new Listener();
        Parcel data = Parcel.obtain();
        // AIDL stubs read and check this interface name before any argument.
        data.writeInterfaceToken("com.cydalin.newpowerselfie.effectengineserver.IEffectEngineServer");
        data.writeInt(effectId);
        // AIDL writes 1 before a non-null parcelable argument and 0 for null; the same marker
        // comes before the output file.
        data.writeInt(1);
        new ImageFile(in).writeToParcel(data, 0);
        data.writeInt(1);
        new ImageFile(out).writeToParcel(data, 0);
        data.writeStrongBinder(listener);
        // FIRST_CALL_TRANSACTION is the code of process. FLAG_ONEWAY with a null reply means
        // nothing is returned here, so the answer arrives only through the listener.
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
        // Up to 10 seconds; a timeout fails the test.
        assertTrue(listener.answered.await(10, TimeUnit.SECONDS));
        return listener;
    }

    @Test
    public void declaredExportedServiceWritesTheOutputAndAnswersZero() throws Exception {
        ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), EffectEngineService.class), 0);
        // Declared exported, so other apps may bind it.
        assertTrue(info.exported);

        String output = new File(dir.getRoot(), "out.jpg").getPath();
        // Effect 153 succeeds (answer 0), and the answer's path is the output path that was passed
        // in.
        Listener answer = process(153, input, output);

        assertEquals(0, answer.code);
        assertEquals(output, answer.path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the dimensions, without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output, bounds);
        assertEquals(64, bounds.outWidth);
        assertEquals(48, bounds.outHeight);

        // an effect that merges its picture from the assets (bubbles)
        assertEquals(0, process(2074, input, output).code);
    }

    @Test
    public void invalidEffectAnswersThreeAndUnreadableInputAnswersOne() throws Exception {
        File output = new File(dir.getRoot(), "out.jpg");

        // Ids 0 and 4118 both answer 3 and leave no output file.
        assertEquals(3, process(0, input, output.getPath()).code);
        assertEquals(3, process(4118, input, output.getPath()).code);
        assertFalse(output.exists());

        // A missing input answers 1, and still no output is written.
        assertEquals(1, process(153, new File(dir.getRoot(), "missing.jpg").getPath(), output.getPath()).code);
        assertFalse(output.exists());
    }
}

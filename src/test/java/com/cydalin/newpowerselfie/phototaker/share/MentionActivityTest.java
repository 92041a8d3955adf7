/*
 * Runs the mention picker against a local SNS server. A logged-in account follows two friends
 * through the platform client. The picker then lists them in the order the server sends them,
 * narrows them by a search that ignores case, and returns the picked name as a string list keyed
 * by network. The second test drives ShareActivity: it hand-feeds a chosen place, opens the picker
 * with request code 101, and checks that the returned mention count shows while the place is kept.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import app.sns.server.SnsServer;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.activity.CameraScreen;
import com.cydalin.newpowerselfie.phototaker.location.GeoAddress;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import wshz.share.RequestParams;

/** The friends a network lists, searched and picked, come back as @mentions. */
@RunWith(RobolectricTestRunner.class)
public class MentionActivityTest {
    /**
     * Holds the server's storage and the photo file, all removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SnsServer server;

    @After
    public void tearDown() {
        // The second test starts no server, so server can still be null here.
        if (server != null) {
            ShareTestSupport.stopServer(server);
        }
    }

    @Test
    public void friendsAreListedSearchedAndReturned() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        server = ShareTestSupport.startServer(tmp.newFolder());
        ShareTestSupport.login(ctx, "sina", "alice");
        // Following carol before bob fixes the order the friend list comes back in.
        for (String friend : new String[] {"carol", "bob"}) {
            RequestParams follow = new RequestParams();
            follow.put("screen_name", friend);
            PlatformFactory.getPlatformByName(ctx, "sina").getClient()
                    .invokeApi("https://api.weibo.com/2/friendships/create.json", "POST", follow, null, null);
        }
        Bundle datas = new Bundle();
        // A null list means no earlier mentions, while the key alone selects which network's page
        // is shown.
        datas.putStringArrayList("sina", null);
        final MentionActivity a = Robolectric.buildActivity(MentionActivity.class,
                new Intent(ctx, MentionActivity.class).putExtra("datas", datas)).setup().get();
        // Friends load off the main thread, so the test polls until both the page data and its
        // adapter exist.
        CameraScreen.waitFor(0, () -> a.mLoadedPages.get("sina") != null && a.mPageViews.get("sina").getAdapter() != null);
        BaseAdapter friends = a.mPageViews.get("sina").getAdapter();
        assertEquals(2, friends.getCount());
        // In the order the network sent them: carol, bob.
        friends.getView(1, null, null).performClick();

        ((EditText) a.findViewById(R.id.pq)).setText("CAR");
        // Typing "CAR" must refilter the loaded page down to carol alone.
        CameraScreen.waitFor(0, () -> a.mLoadedPages.get("sina").size() == 1);
        assertEquals("carol", a.mLoadedPages.get("sina").get(0).getName());

        // The result still holds only bob, though the list now shows carol, so a pick survives the
        // search.
        a.findViewById(R.id.pt).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Arrays.asList("bob"), result.getStringArrayListExtra("sina"));
    }

    /** The share screen's @ button opens the picker; its answer counts the mentions and keeps the place. */
    @Test
    public void shareScreenOpensThePickerAndKeepsThePlaceChosenBefore() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPrefsUtil.putBoolean("sina", true);
        // The enabled flag and the stored last selection make sina the selected network, which is
        // why the picker's datas bundle holds that key.
        SharedPrefsUtil.putString("last_sns_selection", "[sina]");
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class,
                new Intent(ctx, ShareActivity.class).putExtra("image_path", tmp.newFile("p.jpg").getPath())).setup().get();
        GeoAddress place = new GeoAddress();
        place.name = "Harbour";
        a.findViewById(R.id.imageview_location).performClick();
        // The location picker's answer is fed back by hand, as if a place had been chosen there.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("location", place));

        a.findViewById(R.id.btn_share).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MentionActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(101, picker.requestCode);
        assertTrue(picker.intent.getBundleExtra("datas").containsKey("sina"));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("sina", new ArrayList<>(Arrays.asList("bob"))));
        assertEquals("1", ((TextView) a.findViewById(R.id.selected_count)).getText().toString());
        // The chosen place is kept in a private field, so it is read by reflection.
        Field location = ShareActivity.class.getDeclaredField("location");
        location.setAccessible(true);
        assertEquals("Harbour", ((GeoAddress) location.get(a)).name);
    }
}

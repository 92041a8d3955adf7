/*
 * Runs MentionActivity against a local SNS server on which alice, logged in to "sina", follows
 * carol and then bob. The "datas" bundle names the networks whose friends are listed. The test
 * waits on the activity's mLoadedPages and mPageViews maps until the list has loaded. It then
 * picks a friend, filters with a search, and confirms. The result intent must carry the picked
 * names per network, unaffected by the search.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.EditText;

import app.sns.server.SnsServer;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.activity.CameraScreen;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;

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

import wshz.share.RequestParams;

/** The friends a network lists, searched and picked, come back as @mentions. */
@RunWith(RobolectricTestRunner.class)
public class MentionActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SnsServer server;

    @After
    public void tearDown() {
        // Runs after every test, so the server is stopped even when an assertion fails.
        ShareTestSupport.stopServer(server);
    }

    @Test
    public void friendsAreListedSearchedAndReturned() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        server = ShareTestSupport.startServer(tmp.newFolder());
        ShareTestSupport.login(ctx, "sina", "alice");
        // carol is followed first, then bob, and the friend list keeps that order, so position 1
        // is bob.
        for (String friend : new String[] {"carol", "bob"}) {
            RequestParams follow = new RequestParams();
            follow.put("screen_name", friend);
            PlatformFactory.getPlatformByName(ctx, "sina").getClient()
                    .invokeApi("https://api.weibo.com/2/friendships/create.json", "POST", follow, null, null);
        }
        Bundle datas = new Bundle();
        // The key names the network whose page is shown; its value is null here.
        datas.putStringArrayList("sina", null);
        final MentionActivity a = Robolectric.buildActivity(MentionActivity.class,
                new Intent(ctx, MentionActivity.class).putExtra("datas", datas)).setup().get();
        // Polls until the sina page has loaded and its list has an adapter, since loading runs
        // asynchronously.
        CameraScreen.waitFor(0, () -> a.mLoadedPages.get("sina") != null && a.mPageViews.get("sina").getAdapter() != null);
        BaseAdapter friends = a.mPageViews.get("sina").getAdapter();
        assertEquals(2, friends.getCount());
        // In the order the network sent them: carol, bob.
        friends.getView(1, null, null).performClick();

        ((EditText) a.findViewById(R.id.pq)).setText("CAR");
        CameraScreen.waitFor(0, () -> a.mLoadedPages.get("sina").size() == 1);
        assertEquals("carol", a.mLoadedPages.get("sina").get(0).getName());

        // bob was picked before the search narrowed the list to carol, and he is still the only
        // name returned, so a pick outlives the filter.
        a.findViewById(R.id.pt).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Arrays.asList("bob"), result.getStringArrayListExtra("sina"));
    }
}

/*
 * Checks the social accounts screen and its one-click share dialog against a local SNS server. The
 * list has one row per network label. A bound network shows its user's name, and an unbound one
 * shows the unbound text. A bound flag with no session behind it is cleared when the list is
 * built. In the dialog, choosing networks and confirming saves them under "one_click_selected". A
 * login started from the dialog must still finish after the dialog is closed.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.sns.server.SnsServer;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.activity.CameraScreen;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoShareSettingActivity;
import com.cydalin.newpowerselfie.phototaker.dialog.ShareSelectDialog;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareStrings;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The social accounts list shows each network's state; the one-click choice keeps bound ones. */
@RunWith(RobolectricTestRunner.class)
public class ShareSettingTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SnsServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = ShareTestSupport.startServer(tmp.newFolder());
    }

    @After
    public void tearDown() {
        ShareTestSupport.stopServer(server);
    }

    /**
     * Builds the row view at the given position and returns its subtitle text.
     */
    private static String subtitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.network_subtitle)).getText().toString();
    }

    @Test
    public void listShowsBoundNetworksByUserAndDropsAFlagWithoutASession() throws Exception {
        ShareTestSupport.login(ctx, "sina", "alice");
        SharedPrefsUtil.putBoolean("sina", true);
        SharedPrefsUtil.putBoolean("douban", true); // flag left without a session
        PhotoShareSettingActivity a = Robolectric.buildActivity(PhotoShareSettingActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.list);
        // One row per entry of ShareStrings.labels.
        assertEquals(ShareStrings.labels.length, list.getAdapter().getCount());
        View row = list.getAdapter().getView(ShareUtils.indexOfPlatform("sina"), null, list);
        assertEquals("Sina Weibo", ((TextView) row.findViewById(R.id.network_title)).getText().toString());
        assertEquals("alice", subtitle(list, ShareUtils.indexOfPlatform("sina")));
        String unbound = a.getString(R.string.setting_unbound);
        // douban shows as unbound, and reading the list also clears its stale flag.
        assertEquals(unbound, subtitle(list, ShareUtils.indexOfPlatform("douban")));
        assertFalse(SharedPrefsUtil.getBoolean("douban", false));
        // twitter has neither a flag nor a session, so it shows as unbound.
        assertEquals(unbound, subtitle(list, ShareUtils.indexOfPlatform("twitter")));
    }

    @Test
    public void oneClickDialogSelectsBoundNetworksAndSavesTheChoice() throws Exception {
        ShareTestSupport.login(ctx, "sina", "alice");
        SharedPrefsUtil.putBoolean("sina", true);
        PhotoShareSettingActivity a = Robolectric.buildActivity(PhotoShareSettingActivity.class).setup().get();
        // The social row opens the ShareSelectDialog.
        a.findViewById(R.id.social_row).performClick();
        ShareSelectDialog dialog = (ShareSelectDialog) ShadowDialog.getLatestDialog();
        assertTrue(a.isDialogShowing());
        AdapterView<?> list = (AdapterView<?>) dialog.findViewById(R.id.share_select_list);
        int sina = ShareUtils.indexOfPlatform("sina");
        list.performItemClick(null, sina, sina);
        dialog.findViewById(R.id.share_positive).performClick();
        // Confirming saves the choice as the list's string form "[sina]" and closes the dialog.
        assertEquals("[sina]", SharedPrefsUtil.getString("one_click_selected", null));
        assertFalse(a.isDialogShowing());
    }

    @Test
    public void loginStartedFromTheOneClickDialogFinishesAfterTheDialogWasClosed() throws Exception {
        PhotoShareSettingActivity a = Robolectric.buildActivity(PhotoShareSettingActivity.class).setup().get();
        a.findViewById(R.id.social_row).performClick();
        ShareSelectDialog dialog = (ShareSelectDialog) ShadowDialog.getLatestDialog();
        AdapterView<?> list = (AdapterView<?>) dialog.findViewById(R.id.share_select_list);
        // facebook is not bound, so tapping it starts a login instead of selecting it.
        int facebook = ShareUtils.indexOfPlatform("facebook");
        list.performItemClick(null, facebook, facebook);
        // the login page opens in the screen's panel, under the dialog, which the user closes
        dialog.findViewById(R.id.share_negative).performClick();
        assertFalse(a.isDialogShowing());

        // The login page lives in the screen's panel, so it outlasts the closed dialog.
        final WebView web = (WebView) a.getPanelView().findViewById(R.id.su__webview);
        CameraScreen.waitFor(0, () -> shadowOf(web).getLastLoadedUrl() != null);
        String redirect = ShareTestSupport.signIn(ctx, shadowOf(web).getLastLoadedUrl(), "bob");
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
        CameraScreen.waitFor(0, () -> SharedPrefsUtil.getBoolean("facebook", false));
        // The toolbar reappears only after the panel has left the login page.
        CameraScreen.waitFor(0, () -> a.getPanelView().findViewById(R.id.toolbar_linearlayout_grid).isShown());
        assertEquals("bob", PlatformFactory.getPlatformByName(ctx, "facebook").getClient().getUserName());
    }
}

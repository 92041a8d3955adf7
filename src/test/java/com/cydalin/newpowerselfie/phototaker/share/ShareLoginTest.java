/*
 * Drives login for an unbound network from two screens, the multi-share grid and the social
 * accounts list. It then plays the web view's part by hand. The helper waits for the login page to
 * load, signs in on the local SNS server and hands the redirect URL to the web view client's
 * onPageStarted. Success is judged by the per-network flag in SharedPrefsUtil, the user name
 * shown, the saved selection and the toolbar reappearing. Twitter, an OAuth1 network, is also
 * logged out through the confirm dialog.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import app.sns.server.SnsServer;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.activity.CameraScreen;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoShareSettingActivity;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;
import com.cydalin.newpowerselfie.phototaker.share.platform.SharePlatform;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;

import java.util.ArrayList;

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

/** Logging in from the screens: tapping an unbound network logs in through the web view's redirect. */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SnsServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // A fresh server per test, in its own temporary folder; tearDown stops it.
        server = ShareTestSupport.startServer(tmp.newFolder());
    }

    @After
    public void tearDown() {
        ShareTestSupport.stopServer(server);
    }

    /** What the web view does: the stand-in's login page redirects, the web client catches it. */
    private void signInOnPage(View root, String user) throws Exception {
        final WebView web = (WebView) root.findViewById(R.id.su__webview);
        // The login page is loaded asynchronously, so wait until the web view has a URL.
        CameraScreen.waitFor(0, () -> shadowOf(web).getLastLoadedUrl() != null);
        String redirect = ShareTestSupport.signIn(ctx, shadowOf(web).getLastLoadedUrl(), user);
        // While the login page is up, the grid toolbar is hidden.
        assertFalse(root.findViewById(R.id.toolbar_linearlayout_grid).isShown());
        // Feeding the redirect to onPageStarted is what the real web view would do; the client
        // picks the result out of that URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
    }

    @Test
    public void multiShareBindsTheTappedNetworkAndSelectsIt() throws Exception {
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(tmp.newFile("p.jpg").getPath());
        ShareMultiActivity a = Robolectric.buildActivity(ShareMultiActivity.class,
                new Intent(ctx, ShareMultiActivity.class).putStringArrayListExtra("image_paths", photos)).setup().get();
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.sns_grid);
        // The platform's index is passed as both position and id of the click.
        int sina = ShareUtils.indexOfPlatform("sina");
        grid.performItemClick(null, sina, sina);
        signInOnPage(a.getRootView(), "alice");
        // The network's flag turns true only after the login completes in the background.
        CameraScreen.waitFor(0, () -> SharedPrefsUtil.getBoolean("sina", false));
        View row = grid.getAdapter().getView(sina, null, grid);
        assertEquals("alice", ((TextView) row.findViewById(R.id.txt_share_name)).getText().toString());
        // The saved selection is the list's string form, so one network reads "[sina]".
        assertEquals("[sina]", SharedPrefsUtil.getString("last_sns_selection", null));
        // Once login ends the login page is gone and the toolbar shows again.
        assertTrue(a.findViewById(R.id.toolbar_linearlayout_grid).isShown());
    }

    @Test
    public void socialAccountsBindsAnOAuth1NetworkAndLogsOut() throws Exception {
        PhotoShareSettingActivity a = Robolectric.buildActivity(PhotoShareSettingActivity.class).setup().get();
        AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.list);
        int twitter = ShareUtils.indexOfPlatform("twitter");
        list.performItemClick(null, twitter, twitter);
        // Twitter keeps its request token from the auth page to the redirect: one cached platform.
        signInOnPage(a.getPanelView(), "bob");
        CameraScreen.waitFor(0, () -> SharedPrefsUtil.getBoolean("twitter", false));
        SharePlatform platform = PlatformFactory.getPlatformByName(ctx, "twitter");
        assertEquals("bob", platform.getClient().getUserName());

        // A second tap on a bound network brings up a dialog; its left button confirms the logout.
        list.performItemClick(null, twitter, twitter);
        ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
        assertFalse(SharedPrefsUtil.getBoolean("twitter", false));
        // Logging out clears the flag and sets the platform's auth state to -1; the same cached
        // platform object is checked.
        assertEquals(-1, platform.getAuthState());
    }
}

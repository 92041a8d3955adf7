/*
 * Drives each share provider through a full OAuth login, publish and logout against a local
 * SnsServer, which setUp starts under a temporary folder with the sns.server.port system property
 * set to its port, next to a 20000-byte photo. make builds a provider by name, login plays the
 * browser's part in the auth flow, and publish looks up the upload endpoint and field names in
 * APIS before calling invokeApi. roundTrip chains these for each name and checks what the server
 * recorded in getUploads, so tests find each upload by the order it arrived. Providers keep their
 * session in preferences, so a second make sees the stored login and every test ends with
 * clearSession.
 */
package app.sns.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import app.share.task.HttpRequestUtil;
import app.share.task.ShareTask;
import app.share.task.SnsPreferences;
import app.sns.server.SnsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sns.kanbox.KanboxAuthorizer;
import wshz.share.AbstractAuthProvider;
import wshz.share.RequestParams;
import wshz.share.ShareTaskListener;
import wshz.share.account.OAuthConfig;

/** The providers log in, keep token and user name, publish and log out against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SnsProvidersTest {
    /**
     * Redirect URI every provider is built with; login asserts the server's Location header starts
     * with the provider's getRedirectUri, and the forged-code test builds its redirect from it.
     */
    private static final String CB = "http://localhost/callback";
    // name, upload API, file field, text field (the share platform picks the real ones)
    private static final String[][] APIS = {
        {"sina", "https://api.weibo.com/2/statuses/upload.json", "pic", "status"},
        {"renren", "https://api.renren.com/v2/photo/upload", "file", "description"},
        {"douban", "https://api.douban.com/shuo/v2/statuses/", "image", "text"},
        {"kanbox", "https://api-upload.kanbox.com/0/upload", "file", null},
        {"tencent", "https://open.t.qq.com/api/t/add_pic", "pic", "content"},
        {"facebook", "me/photos", "source", "message"},
        {"kaixin", "https://api.kaixin001.com/records/add.json", "pic", "content"},
        {"netease", "https://api.t.163.com/statuses/upload.json", "pic", "status"},
        {"qzone", "https://graph.qq.com/photo/upload_pic", "picture", "photodesc"},
        {"twitter", "https://api.twitter.com/1.1/statuses/update_with_media.json", "media[]", "status"},
        {"tumblr", "https://api.tumblr.com/v2/blog/USER_NAME/post", "data", "caption"},
        {"sohu", "https://api.t.sohu.com/statuses/upload.json", "pic", "status"},
    };

    /**
     * JUnit deletes this folder after each test, so server files and photos never carry over from
     * one test to the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SnsServer server;
    private Context ctx;
    private File photo;

    @Before
    public void setUp() throws Exception {
        // The context every provider, OAuthConfig and SnsPreferences call is built with.
        ctx = RuntimeEnvironment.getApplication();
        // A fresh server per test starts with an empty upload list, which is why single-upload
        // tests can read index 0.
        server = new SnsServer(tmp.newFolder("server"));
        // Set before any provider is made, and cleared in tearDown.
        System.setProperty("sns.server.port", String.valueOf(server.getPort()));
        photo = tmp.newFile("photo.jpg");
        // 20000 bytes of the value 7; roundTrip compares the server's copy byte for byte, and the
        // progress test expects the final count to exceed this length.
        byte[] bytes = new byte[20000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(photo.toPath(), bytes);
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so a later test never finds the port of a stopped
        // server.
        System.clearProperty("sns.server.port");
        server.stop();
    }

    /**
     * Returns a new instance on every call, with key "k-" plus the name, secret "s" and CB. Any
     * unknown name falls to the default branch and gives the sohu provider.
     */
    private AbstractAuthProvider make(String name) {
        switch (name) {
        case "sina": return new SinaAuthProvider(ctx, "k-sina", "s", CB);
        case "renren": return new RenrenAuthProvider(ctx, "k-renren", "s", CB);
        case "douban": return new DoubanProvider(ctx, "k-douban", "s", CB);
        case "kanbox": return new KanboxAuthorizer(ctx, "k-kanbox", "s", CB);
        case "tencent": return new TencentAuthProvider(ctx, "k-tencent", "s", CB);
        case "facebook": return new FacebookProvider(ctx, "k-facebook", "s", CB);
        case "kaixin": return new KaixinProvider(ctx, "k-kaixin", "s", CB);
        case "netease": return new NeteaseProvider(ctx, "k-netease", "s", CB);
        case "qzone": return new QzoneProvider(ctx, "k-qzone", "s", CB);
        case "twitter": return new TwitterProvider(ctx, "k-twitter", "s", CB);
        case "tumblr": return new TumblrProvider(ctx, "k-tumblr", "s", CB);
        default: return new SohuAuthProvider(ctx, "k-sohu", "s", CB);
        }
    }

    /** What the login web view does: opens the auth URL, signs in as user, hands the redirect back. */
    private boolean login(AbstractAuthProvider p, String user) throws Exception {
        // Assumes getAuthUrl already carries a query string, since it appends with "&"; the login
        // parameter names the user the server signs in, and roundTrip later expects that name on
        // the upload.
        String url = p.getAuthUrl() + "&login=" + user;
        HttpGet get = new HttpGet(url);
        // With redirects off, the response is the redirect itself and its Location header carries
        // the code or token; following it would send the client on to CB.
        get.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
        HttpResponse page = HttpRequestUtil.createHttpClient(ctx, url).execute(get);
        // getFirstHeader returns null when the server sends no Location, so a missing redirect
        // fails the test with a NullPointerException here.
        String redirect = page.getFirstHeader("Location").getValue();
        assertTrue(redirect.startsWith(p.getRedirectUri()));
        // parseUrlToBundle turns the redirect's parameters into a Bundle the way the web view
        // would, and handleAuthResult's answer is the login result.
        return p.handleAuthResult(HttpRequestUtil.parseUrlToBundle(redirect));
    }

    /**
     * Finds the APIS row for name and posts to its endpoint: the text field gets "hello" unless it
     * is null (kanbox), kanbox also gets a "path" of "/photos", and the file field gets the
     * photo's path. Returns invokeApi's response string, which callers only check for null. A name
     * missing from APIS throws IllegalArgumentException.
     */
    private String publish(AbstractAuthProvider p, String name, ShareTaskListener listener, ShareTask task) {
        for (String[] api : APIS) {
            if (api[0].equals(name)) {
                RequestParams params = new RequestParams();
                if (api[3] != null) params.put(api[3], "hello");
                if (name.equals("kanbox")) params.put("path", "/photos");
                // Reads the photo field at call time, so the kanbox test changes what is uploaded
                // just by reassigning photo.
                params.put(api[2], photo.getPath());
                return p.invokeApi(api[1], "POST", params, listener, task);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * For each name: log in as alice, check the user name, build a second instance to prove state,
     * token and name were stored, publish through that second instance, then check the newest
     * upload's user and bytes. clearSession must bring the status back to STATE_UN_KNOWN, and a
     * third instance must find no authorization, so the store itself was cleared. Uploads pile up
     * across names within one call.
     */
    private void roundTrip(String... names) throws Exception {
        for (String name : names) {
            AbstractAuthProvider p = make(name);
            assertTrue(name, login(p, "alice"));
            String user = name.equals("netease") ? "" : "alice"; // Netease's code fetches no name
            assertEquals(name, user, p.getUserName());
            AbstractAuthProvider reloaded = make(name);
            assertEquals(name, OAuthConfig.STATE_OK, reloaded.getStatus());
            assertEquals(name, user, reloaded.getUserName());

            assertNotNull(name, publish(reloaded, name, null, null));
            // Uploads are appended in arrival order, so the last one belongs to the provider just
            // published.
            SnsServer.Upload up = server.getUploads().get(server.getUploads().size() - 1);
            assertEquals(name, "alice", up.user);
            assertArrayEquals(name, Files.readAllBytes(photo.toPath()), Files.readAllBytes(up.file.toPath()));

            reloaded.clearSession();
            assertEquals(name, OAuthConfig.STATE_UN_KNOWN, reloaded.getStatus());
            assertFalse(name, make(name).isAuthorized());
        }
    }

    @Test
    public void oauth2CodeProvidersLogInPublishAndLogOut() throws Exception {
        roundTrip("sina", "renren", "douban", "kanbox");
        // Index 0 is the first name's upload, and "status" is that provider's text field in APIS.
        assertEquals("hello", server.getUploads().get(0).fields.get("status"));
    }

    @Test
    public void oauth2ImplicitProvidersLogInPublishAndLogOut() throws Exception {
        roundTrip("tencent", "facebook", "kaixin", "netease", "qzone");
    }

    @Test
    public void oauth1ProvidersLogInPublishAndLogOut() throws Exception {
        roundTrip("twitter", "tumblr", "sohu");
        // Index 1 is the second name, tumblr; its APIS URL holds USER_NAME, and the server saw
        // alice in that place, so the provider fills in the stored user name.
        assertEquals("/v2/blog/alice/post", server.getUploads().get(1).path);
    }

    @Test
    public void uploadReportsProgressToTheTaskListener() throws Exception {
        AbstractAuthProvider sina = make("sina");
        assertTrue(login(sina, "bob"));
        // The task whose progress the listener must report.
        ShareTask task = new ShareTask(photo.getPath(), "sina", "hello", null, null, null, "1");
        List<Long> progress = new ArrayList<>();
        // Only onTaskProgressChanged is checked; assertSame makes sure the provider reports on the
        // task it was given and not on a copy.
        ShareTaskListener listener = new ShareTaskListener() {
            public void onTaskAdded() {}
            public void onTaskRemoved() {}
            public void onTaskStateChanged(ShareTask t) {}
            public void onTaskFinished(ShareTask t, boolean isSuccess) {}
            public void onAllTasksFinished() {}
            public void onTaskListChanged() {}
            public void onTaskProgressChanged(ShareTask t) {
                assertSame(task, t);
                progress.add(t.getProgress());
            }
        };

        assertNotNull(publish(sina, "sina", listener, task));
        // At least two reports, strictly rising, the last equal to the task's final progress. That
        // final count is above the photo's 20000 bytes, so it counts more than the file alone.
        assertTrue(progress.size() > 1);
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) > progress.get(i - 1));
        assertEquals(task.getProgress(), (long) progress.get(progress.size() - 1));
        assertTrue(task.getProgress() > photo.length());
        sina.clearSession();
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheCall() throws Exception {
        assertTrue(login(make("tencent"), "carol"));
        // Reads the stored session directly with the same key, secret and callback the provider
        // uses.
        OAuthConfig stored = new OAuthConfig(1001, "k-tencent", "s", CB, true, ctx);
        String oldToken = stored.getAccessToken();
        // A negative expires-in puts expiry in the past; save writes it back, so the next provider
        // built reads STATE_EXPIRED.
        stored.setExpiresIn(-60);
        stored.save();

        AbstractAuthProvider tencent = make("tencent");
        assertEquals(OAuthConfig.STATE_EXPIRED, tencent.getStatus());
        // Publishing has to refresh first: afterwards the stored state is OK again and the access
        // token differs from the one before.
        assertNotNull(publish(tencent, "tencent", null, null));
        OAuthConfig after = new OAuthConfig(1001, "k-tencent", "s", CB, true, ctx);
        assertEquals(OAuthConfig.STATE_OK, after.getState());
        assertNotEquals(oldToken, after.getAccessToken());
        tencent.clearSession();
    }

    @Test
    public void badCodeLeavesTheProviderUnauthorizedAndStoresNothing() throws Exception {
        // The server rejects a made-up code, so handleAuthResult returns false and the provider
        // stays unauthorized.
        for (String name : new String[] {"sina", "renren"}) {
            AbstractAuthProvider p = make(name);
            Bundle redirect = HttpRequestUtil.parseUrlToBundle(CB + "?code=forged");
            assertFalse(name, p.handleAuthResult(redirect));
            assertFalse(name, p.isAuthorized());
            // Nothing is written under the key made from the provider's platform id; a null result
            // means no entry exists.
            assertNull(name, SnsPreferences.getInstance(ctx).getString(String.valueOf(p.getPlatformId()), null));
        }
    }

    @Test
    public void tumblrLooksTheBlogNameUpAgainWhenNoneIsStored() throws Exception {
        // Logging in as dave stores dave as the blog name.
        assertTrue(login(make("tumblr"), "dave"));
        OAuthConfig stored = new OAuthConfig(1008, "k-tumblr", "s", CB, false, ctx);
        stored.setUserName(null); // what a failed lookup stores; it reads back as ""
        stored.save();

        AbstractAuthProvider tumblr = make("tumblr");
        // A fresh provider reads the cleared name as empty.
        assertEquals("", tumblr.getUserName());
        assertNotNull(publish(tumblr, "tumblr", null, null));
        // The URL used dave, so the provider looked the name up again before filling the USER_NAME
        // slot; index 0 because this is the test's only upload.
        assertEquals("/v2/blog/dave/post", server.getUploads().get(0).path);
        assertEquals("dave", tumblr.getUserName());
        tumblr.clearSession();
    }

    @Test
    public void kanboxUploadsAFileWhoseNameHasASpace() throws Exception {
        // Same bytes under a name with a space; photo is reassigned so publish sends this file.
        File spaced = tmp.newFile("my photo.jpg");
        Files.write(spaced.toPath(), Files.readAllBytes(photo.toPath()));
        photo = spaced;
        assertTrue(login(make("kanbox"), "alice"));
        AbstractAuthProvider kanbox = make("kanbox");
        assertNotNull(publish(kanbox, "kanbox", null, null));
        SnsServer.Upload up = server.getUploads().get(server.getUploads().size() - 1);
        // The recorded path joins the endpoint's path, the /photos folder and the file name with
        // its space unescaped, then some suffix before ".jpg".
        assertTrue(up.path, up.path.startsWith("/0/upload/photos/my photo_") && up.path.endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(up.file.toPath()));
        kanbox.clearSession();
    }
}

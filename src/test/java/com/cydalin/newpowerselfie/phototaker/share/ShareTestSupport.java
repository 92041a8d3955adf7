package com.cydalin.newpowerselfie.phototaker.share;

import android.content.Context;

import app.share.task.HttpRequestUtil;
import app.sns.server.SnsServer;

import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.share.picker.ShareManager;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.robolectric.RuntimeEnvironment;

import wshz.share.AbstractAuthProvider;

/** Shared steps of the share tests: fresh singletons (as in a new process), the stand-in server
 * started and stopped, a login. */
class ShareTestSupport {
    static SnsServer startServer(File dir) throws Exception {
        for (Object[] f : new Object[][] {{ShareTaskManager.class, "sInstance"}, {ShareManager.class, "instance"},
                {ShareTaskService.class, "running"}, {SharedPrefsUtil.class, "instance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
        }
        SharedPrefsUtil.init(RuntimeEnvironment.getApplication());
        Field platforms = PlatformFactory.class.getDeclaredField("platforms");
        platforms.setAccessible(true);
        ((Map<?, ?>) platforms.get(null)).clear();
        SnsServer server = new SnsServer(dir);
        System.setProperty("sns.server.port", String.valueOf(server.getPort()));
        return server;
    }

    static void stopServer(SnsServer server) {
        server.stop();
        System.clearProperty("sns.server.port");
    }

    /** The redirect the stand-in's login page sends back after signing user in at the auth URL. */
    static String signIn(Context ctx, String authUrl, String user) throws Exception {
        String url = authUrl + "&login=" + user;
        HttpGet get = new HttpGet(url);
        get.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
        return HttpRequestUtil.createHttpClient(ctx, url).execute(get).getFirstHeader("Location").getValue();
    }

    static void login(Context ctx, String label, String user) throws Exception {
        AbstractAuthProvider p = PlatformFactory.getPlatformByName(ctx, label).getClient();
        if (!p.handleAuthResult(HttpRequestUtil.parseUrlToBundle(signIn(ctx, p.getAuthUrl(), user))))
            throw new AssertionError("login failed: " + label);
    }
}

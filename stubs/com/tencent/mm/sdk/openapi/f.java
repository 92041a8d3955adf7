// Stand-in for the old WeChat open SDK, which can't be had here; names are the obfuscated ones
// the app calls. This one: the API handle.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface f {
    /** Registers the app id. */
    boolean a(String appId);

    /** Sends a request. */
    boolean a(a_2 req);

    /** Sends a response. */
    boolean a(b_2 resp);

    /** Supported API version of the installed WeChat app. */
    int b();

    /** Whether the WeChat app is installed. */
    boolean a();

    /** Hands a callback intent from WeChat to the handler. */
    boolean a(Intent intent, g handler);
}

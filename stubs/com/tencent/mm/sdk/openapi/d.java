// Stand-in for the old WeChat open SDK, which can't be had here; names are the obfuscated ones
// the app calls. This one: a request read back from the extras WeChat sent; it takes the
// transaction id from the string extra "transaction" (null when absent or without a bundle).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class d {
    public static final String KEY_TRANSACTION = "transaction";

    /** Transaction id. */
    public String a;

    public d(Bundle bundle) {
        a = bundle == null ? null : bundle.getString(KEY_TRANSACTION);
    }
}

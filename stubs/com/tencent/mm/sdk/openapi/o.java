// Stand-in for the old WeChat open SDK, which can't be had here; names are the obfuscated ones
// the app calls. This one: the API factory. Its handle acts as if WeChat is not installed:
// registering succeeds, nothing is sent, the supported version is 0 and no intent is handled.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public final class o {
    private o() {
    }

    public static f a(Context context, String appId) {
        return new NotInstalled();
    }

    private static final class NotInstalled implements f {
        @Override
        public boolean a(String appId) {
            return true;
        }

        @Override
        public boolean a(a_2 req) {
            return false;
        }

        @Override
        public boolean a(b_2 resp) {
            return false;
        }

        @Override
        public int b() {
            return 0;
        }

        @Override
        public boolean a() {
            return false;
        }

        @Override
        public boolean a(Intent intent, g handler) {
            return false;
        }
    }
}

// Stand-in for the old WeChat open SDK, which can't be had here; names are the obfuscated ones
// the app calls. This one: the API factory. Its handle acts as if WeChat is not installed:
// registering succeeds, nothing is sent and the supported version is 0. A callback intent is
// handed on as WeChat would send it: int extra "command" 1 is a request for a message (its
// transaction in the string extra "transaction"), 2 the response to a share (its error code in
// the int extra "errCode"); any other intent is not handled.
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
            int command = intent == null ? 0 : intent.getIntExtra("command", 0);
            if (command == 1) {
                a_2 req = new a_2();
                req.a = new d(intent.getExtras()).a;
                handler.a(req);
            } else if (command == 2) {
                b_2 resp = new b_2();
                resp.a = intent.getIntExtra("errCode", -1);
                handler.a(resp);
            }
            return command == 1 || command == 2;
        }
    }
}

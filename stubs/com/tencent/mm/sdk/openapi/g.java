// Stand-in for the old WeChat open SDK, which can't be had here; names are the obfuscated ones
// the app calls. This one: the handler of requests and responses coming from WeChat.
package com.tencent.mm.sdk.openapi;

public interface g {
    void a(a_2 req);

    void a(b_2 resp);
}

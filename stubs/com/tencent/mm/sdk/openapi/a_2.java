// Stand-in for the old WeChat open SDK, which can't be had here; names are the obfuscated ones
// the app calls. This one: the base request.
package com.tencent.mm.sdk.openapi;

public class a_2 {
    /** Transaction id. */
    public String a;
}

// Stand-in for the old WeChat open SDK, which can't be had here; names are the obfuscated ones
// the app calls. This one: the base response.
package com.tencent.mm.sdk.openapi;

public class b_2 {
    /** Error code; 0 means success. */
    public int a;
}

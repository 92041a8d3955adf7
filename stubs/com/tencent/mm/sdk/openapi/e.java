// Stand-in for the old WeChat open SDK, which can't be had here; names are the obfuscated ones
// the app calls. This one: the response that answers a request WeChat made.
package com.tencent.mm.sdk.openapi;

public class e extends b_2 {
    /** Transaction id of the request being answered. */
    public String c_3;
    /** The message given back. */
    public WXMediaMessage d;
}

// Stand-in for the old WeChat open SDK, which can't be had here; names are the obfuscated ones
// the app calls. This one: the request that sends a message to WeChat.
package com.tencent.mm.sdk.openapi;

public class k extends a_2 {
    /** The message to send. */
    public WXMediaMessage b;
    /** Scene: 0 a chat session, 1 the timeline. */
    public int c_3;
}

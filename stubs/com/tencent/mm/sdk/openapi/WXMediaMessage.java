// Stand-in for the old WeChat open SDK, which can't be had here; names are the obfuscated ones
// the app calls. This one: a message with its media object, description and thumbnail.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    /** The media; the app only puts a WXImageObject here. */
    public Object mediaObject;
    public String description;
    public byte[] thumbData;
}

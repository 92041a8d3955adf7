/*
 * Builds WeChat image messages from a file path and sends them through one shared IWXAPI handle,
 * which is created and registered once, when the singleton is first requested. Session shares,
 * timeline shares and replies to requests that WeChat starts each wrap the file in a WXImageObject
 * inside a WXMediaMessage. Each attaches a small JPEG thumbnail from createThumbnail and hands the
 * message to the API. Incoming WeChat intents are routed back to a handler the caller supplies,
 * through handleIntent.
 */
package com.cydalin.newpowerselfie.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.phototaker.camera.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WxShareManager {
    private static WxShareManager instance;
    private Context context;
    private IWXAPI wxApi;
    private final static String externalStoragePath = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    private WxShareManager(Context context){
        this.context = context;
        registerApp();
    }

    public static WxShareManager getInstance(Context context){
        if (instance==null){
            // Keeps the application context so the singleton does not hold on to an activity;
            // contexts passed on later calls are ignored.
            instance = new WxShareManager(context.getApplicationContext());
        }
        return instance;
    }

    private void registerApp(){
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Share image to session
     * @param imagePath
     */
    public boolean shareImageToSession(String imagePath, String description){
      // Scene 0 (WXSceneSession) sends to a chat session and returns the result of the send call.
      return   sendImageMessage(imagePath, description, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Share image to timeline
     * @param imagePath
     */
    public void shareImageToTimeline(String imagePath, String description){
        sendImageFile(imagePath, description, 1);
    }

    private boolean sendImageMessage(String filePath, String description, int scene) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = filePath;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.description = description;

        msg.thumbData = createThumbnail(filePath);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the send time in milliseconds, which lets a later response be matched
        // to this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        return wxApi.sendReq(req);
    }
    /**
     * send image message
     * @param filePath
     * @param scene
     */
    private void sendImageFile(String filePath, String description, int scene) {
        File file = new File(filePath);
        // A missing file is only logged; nothing is sent and the caller is not told.
        if (!file.exists()) {
            Log.i("Wechat", "image file not exists");
        } else {
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(filePath);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            msg.thumbData = createThumbnail(filePath);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("img");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }
    }

    private String buildTransactionId(String type) {
        // Example: type "img" gives "img" followed by the current millisecond count; null gives
        // just the count.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private byte[] createThumbnail(String filePath){
        byte[] thumb = null;
        Size imageSize = BitmapUtils.getImageSize(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Ratio of each side to the 256-pixel target; the larger one, truncated to int, bounds the
        // sample size.
        float scalew = imageSize.width*1.0f / 256;
        float scaleh = imageSize.height*1.0f / 256;
        int scale = (int) Math.max(scalew, scaleh);
        int sampleSize = 1;
        // Rounds up to the next power of two. For example, a 1000x800 image gives ratios 3.9 and
        // 3.1 and a scale of 3, so sampleSize goes 1, 2, 4 and the file decodes at 250x200.
        while (sampleSize < scale) {
            sampleSize <<= 1;
        }
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        Bitmap image = BitmapFactory.decodeFile(filePath, options);
        if (image != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            image.recycle();
            // Thumbnails of 30 KB or more are dropped and null is returned, as it is when decoding
            // fails.
            if (out.size() < 30 * 1024) {
                thumb = out.toByteArray();
            }
        }
        return thumb;
    }

    public int getSdkVersion(){
        // Reports the WeChat API level supported by the installed WeChat app.
        return wxApi.getWXAppSupportAPI();
    }
    /**是否安装微信*/
    public boolean isWxAppInstalled(){
        return wxApi.isWXAppInstalled();
    }

    /**处理微信回调*/
    public boolean handleIntent(Intent data, IWXAPIEventHandler responseHandler){
        // Parses the WeChat intent and calls the handler's onReq or onResp with the decoded
        // request or response.
        return wxApi.handleIntent(data,responseHandler);
    }

    public void shareImageWithBundle(String imagePath, Bundle bundle){
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = imagePath;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        msg.thumbData = createThumbnail(imagePath);

        GetMessageFromWX.Resp req = new GetMessageFromWX.Resp();
        // Copies the transaction of the request that arrived in the bundle, so WeChat can pair
        // this response with it.
        req.transaction = new GetMessageFromWX.Req(bundle).transaction;
        req.message = msg;
        wxApi.sendResp(req);
    }
}

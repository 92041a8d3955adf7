package com.cydalin.newpowerselfie.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.cydalin.newpowerselfie.phototaker.activity.BaseActivity;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;

/**
 * Entry activity for callbacks from the WeChat app; it implements IWXAPIEventHandler so the share
 * manager can pass requests and responses back to it.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{
    private WxShareManager shareManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initShareManager();
        shareManager.handleIntent(getIntent(),this);
        // The activity only routes the callback and closes, so it never stays on screen after
        // handleIntent returns.
        finish();
    }

    public void initShareManager(){
        shareManager = WxShareManager.getInstance(this);
    }

    @Override
    public void onReq(BaseReq req) {
        Bundle intent = getIntent().getExtras();
        Intent it = new Intent(this, PhotoTakerActivity.class);
        it.putExtras(intent);
        // Forwards every extra of the incoming intent to PhotoTakerActivity; request code 5678
        // identifies that result.
        startActivityForResult(it, 5678);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Zero in resp.errCode counts as a successful share; every other value is broadcast as a
        // failure under the same action and path.
        if (resp.errCode == 0) {
            Intent intent1 = new Intent("notification_shared");
            intent1.putExtra("path", "wxshare");
            intent1.putExtra("success", true);
            sendBroadcast(intent1);
        }else{
            Intent intent1 = new Intent("notification_shared");
            intent1.putExtra("path", "wxshare");
            intent1.putExtra("success", false);
            sendBroadcast(intent1);
        }
    }
}

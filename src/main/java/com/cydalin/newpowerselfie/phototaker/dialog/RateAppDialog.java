/*
 * Asks the user to rate the app with three buttons and records the outcome in shared preferences
 * under "preview_rate_type", along with an analytics event. Each button sets result and then
 * dismisses. The dismiss listener treats a result still at -1 as a cancel, logging it and storing
 * RESULT_REMIND_LATER. The rate button first opens a store page through openStore. A provisional
 * size set at construction is replaced by resizeToText each time the window gains focus.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class RateAppDialog extends Dialog implements View.OnClickListener{

    public static int RESULT_RATE = 0;
    public static int RESULT_REMIND_LATER = 1;
    public static int RESULT_NO_RATE = 2;

    private Button rateButton;
    private Button remindButton;
    private Button noRateButton;
    private TextView messageView;
    /**
     * -1 means no button has been chosen; every button sets it before dismiss, so the dismiss
     * listener can tell a choice from a cancel.
     */
    int result=-1;

    private Context context;

    public RateAppDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs after every dismiss, including the one onClick triggers, so this check
                // stops a chosen button from also being logged as a cancel.
                if(result==-1){
                    AnalyticsTracker.logEventWithParam("rating", "cancel");
                    SharedPrefsUtil.putInt("preview_rate_type", RESULT_REMIND_LATER);
                }
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.rate_dialog);
        rateButton = (Button) findViewById(R.id.rate_button);
        rateButton.setOnClickListener(this);
        remindButton = (Button) findViewById(R.id.remind_button);
        remindButton.setOnClickListener(this);
        noRateButton = (Button) findViewById(R.id.cancel_button);
        messageView = (TextView) findViewById(R.id.message);
        noRateButton.setOnClickListener(this);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Provisional size until focus triggers resizeToText; for example, a 1920x1080 landscape
        // screen gives 1344x972.
        if (display.getWidth() > display.getHeight()) {
            lp.width = (int) (display.getWidth() * 0.7); // 宽度为屏幕宽度的70%
            lp.height = (int) (display.getHeight() * 0.9); // 高度为屏幕高度的90%
        } else {
            lp.width = (int) (display.getWidth() * 0.9); // 宽度为屏幕宽度的90%
            lp.height = (int) (display.getHeight() * 0.7); // 高度为屏幕高度的70%
        }
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_button:
                // The store is opened before the result is stored and the dialog dismissed.
                openStore();
                AnalyticsTracker.logEventWithParam("rating", "rate now");
                result=RESULT_RATE;
                break;
            case R.id.remind_button:
                AnalyticsTracker.logEventWithParam("rating", "remind me later");
                result=RESULT_REMIND_LATER;
                break;
            case R.id.cancel_button:
                result=RESULT_NO_RATE;
                AnalyticsTracker.logEventWithParam("rating", "no rate");
                break;
            default:
                // A click from any other view counts as remind later.
                result=RESULT_REMIND_LATER;
                AnalyticsTracker.logEventWithParam("rating", "remind me later");
                break;
        }
        // Stored before dismiss, so the dismiss listener sees a value other than -1 and writes
        // nothing.
        SharedPrefsUtil.putInt("preview_rate_type", result);
        dismiss();
    }

    // Opens the T store page if that store is installed, else a chooser of market apps.
    private void openStore() {
        final String appPackageName = "com.cydalin.newpowerselfie";
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + appPackageName));
        PackageManager manager = context.getPackageManager();
        PackageInfo ti = null;
        // getPackageInfo throws NameNotFoundException when the package is absent; this is caught
        // and printed, leaving ti null and selecting the market branch.
        try {
            ti = manager.getPackageInfo("com.skt.skaf.A000Z00040", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (ti != null) {
            // Explicit intent to that package's named activity, with the product path passed as
            // bytes in an extra; FLAG_ACTIVITY_SINGLE_TOP reuses the activity if it is already on
            // top.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
            intent.setAction("COLLAB_ACTION");
            intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/"+ "0000323132"+"/"+"0").getBytes());
            intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
            context.startActivity(intent);
        } else {

            List<ResolveInfo> array = manager.queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (array.size() > 0) {
                ArrayList<Intent> intents = new ArrayList<Intent>();
                // Each handler gets its own copy of the market intent pinned to its package, so
                // the chooser lists only those apps.
                for (ResolveInfo resolveInfo : array) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    intents.add(intent);
                }
                // The first intent becomes the chooser's main target and the rest go in
                // EXTRA_INITIAL_INTENTS; for example, two handlers give the first as target and
                // one extra entry.
                Intent chooser = Intent.createChooser(intents.remove(0), context.getResources().getString(R.string.app_name));
                if (chooser != null) {
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
                }
                context.startActivity(chooser);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            resizeToText();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // Sizes the window so that the message text fits.
    private void resizeToText() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams lp = getWindow().getAttributes();

        // 30dp in pixels, truncated; it is used as padding inside rest and added again at the end.
        int density = (int) (getContext().getResources().getDisplayMetrics().density * 30);
        int rest = density + findViewById(R.id.confirm_layout).getHeight() - messageView.getHeight();

        int width = display.getWidth();
        int height = display.getHeight();
        int lineCount = messageView.getLineCount();
        int textHeight = lineCount * messageView.getLineHeight();
        if(lineCount == 1){
            messageView.setGravity(Gravity.CENTER);
        }else if(lineCount>=6){
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            messageView.setVerticalScrollBarEnabled(true);
        }
        // For example, a portrait screen 1080 wide gives lp.width 864, and a message 800 wide with
        // 2 lines of 50 gives 800*100/864 = 92, plus rest and density.
        if (width > height) {
            lp.width = (int) (display.getWidth() * 0.6); // 宽度为屏幕宽度的60%
            lp.height = messageView.getWidth()*textHeight / lp.width + rest + density;
        } else {
            lp.width = (int) (display.getWidth() * 0.8); // 宽度为屏幕宽度的80%
            lp.height = messageView.getWidth()*textHeight / lp.width + rest + density;
        }
        getWindow().setAttributes(lp);
    }
}

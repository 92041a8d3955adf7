/*
 * Shows the terms screen. onCreate builds one spannable text: a bold title at 1.5 times size, two
 * paragraphs with the second in the theme blue, and two blue tappable labels that each pass a web
 * address to openUrl. Both buttons report to onClick, which either closes the screen or saves the
 * "agreement" preference. onCreate reads that preference after wiring the buttons, so a user who
 * agreed earlier reaches onAgreed without tapping again.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

/**
 * 用户协议激活界面
 */
public class AgreementActivity extends Activity implements View.OnClickListener {
    private Button agreeButton;
    private Button declineButton;

    public AgreementActivity() {
    }

    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_agreement);
        this.agreeButton = (Button)this.findViewById(R.id.ok);
        this.declineButton = (Button)this.findViewById(R.id.cancel);
        TextView textView = (TextView)this.findViewById(R.id.agreement);
        String title = this.getString(R.string.notice);
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        // Both title spans run from 0 to title.length() because the title is the first text in the
        // builder; every later span is placed relative to the builder's end instead.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        builder.setSpan(new RelativeSizeSpan(1.5F), 0, title.length(), 0);

        builder.append('\n').append('\n');
        builder.append(this.getString(R.string.agreement_p1)).append('\n').append('\n');
        String notice = this.getString(R.string.agreement_p2);
        builder.append(notice);
        // The range is taken right after the append and before the next newline, so it covers
        // exactly the second paragraph: with a 120-char builder and a 30-char paragraph it spans
        // 90 to 120.
        builder.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.theme_blue)), builder.length() - notice.length(), builder.length(), 0);
        builder.append('\n');
        String privacyLabel = this.getString(R.string.privacy_policy);
        builder.append('\n');
        // append returns this same builder and is evaluated before the setSpan arguments, so
        // builder.length() already includes the label and the span lands exactly on it.
        builder.append(privacyLabel).setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                AgreementActivity.this.openUrl("https://www.vendor.example/privacy.html");
            }
        }, builder.length() - privacyLabel.length(), builder.length(), 0);
        builder.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.theme_blue)), builder.length() - privacyLabel.length(), builder.length(), 0);
        builder.append('\n');
        String licenseLabel = this.getString(R.string.end_user_license_agreement);
        builder.append(licenseLabel).setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                AgreementActivity.this.openUrl("https://www.vendor.example/company/end-user-license-agreement.html");
            }
        }, builder.length() - licenseLabel.length(), builder.length(), 0);
        builder.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.theme_blue)), builder.length() - licenseLabel.length(), builder.length(), 0);
        builder.append('\n');
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
        // the two labels would do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder, TextView.BufferType.SPANNABLE);
        this.agreeButton.setOnClickListener(this);
        this.declineButton.setOnClickListener(this);
        if(SharedPrefsUtil.getBoolean("agreement", false)) {
            this.onAgreed();
        }

    }

    final void openUrl(String url) {
        // The system chooses the app that handles the VIEW action for this URI.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        this.startActivity(intent);
    }

    private void onAgreed() {
    }

    /**
     * Decline finishes the activity. Agree stores the flag and then calls onAgreed.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.cancel:
                this.finish();
                break;
            case R.id.ok:
                SharedPrefsUtil.putBoolean("agreement", true);

                this.onAgreed();
            default:
        }
    }
}

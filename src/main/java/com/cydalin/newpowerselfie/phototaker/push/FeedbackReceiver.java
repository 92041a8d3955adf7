/*
 * Turns each feedback push message into a status-bar notification that opens the feedback screen
 * when tapped. The base receiver calls onFBMessage with the message text, which becomes the
 * notification body under a fixed ticker string.
 */
package com.cydalin.newpowerselfie.phototaker.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.feedback.BDFeedbackReceiver;
import com.baidu.android.feedback.ui.FeedbackActivity;
import com.cydalin.newpowerselfie.R;

/**
 * 使用反馈sdk，接收百度push消息的示例
 */
public class FeedbackReceiver extends BDFeedbackReceiver {  
     @Override  
    public void onFBMessage(Context context, String message) {  
         // 自己应用的push处理代码  
         Log.d("MyFeedbackReceiver", "Receive fb msg: " + message);  
         NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
         int icon = R.drawable.logo;
         CharSequence tickerText = context.getString(R.string.tip_message);
         long when = System.currentTimeMillis();

         Notification notification = new Notification(icon, tickerText, when);
         // The notification is removed once the user taps it.
         notification.flags = Notification.FLAG_AUTO_CANCEL;
 		Intent intent = new Intent(context, FeedbackActivity.class);
 		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
 		// Restricts the intent to this app's own package.
 		intent.setPackage(context.getPackageName());
 		notification.setLatestEventInfo(context, tickerText, message,
 				PendingIntent.getActivity(context, R.string.feedback_pid,
 						intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
 		// The same id serves as the PendingIntent request code, so a newer message replaces the
 		// earlier notification, and FLAG_CANCEL_CURRENT replaces its earlier PendingIntent.
 		nm.notify(R.string.feedback_pid, notification);   
     }  
}

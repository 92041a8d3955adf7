/*
 * Receives Firebase push messages, logs their sender, body and data pairs, and posts a system
 * notification for messages that carry a notification part. The data map and the notification pass
 * from onMessageReceived to showNotification, which chooses what a tap opens. An optional
 * "marketurl" data entry is turned by buildIntent into a view intent, and without it the tap
 * reopens PhotoTakerActivity. Every notification is posted with id 0, so a new one replaces the
 * one before it instead of stacking.
 */
package com.cydalin.newpowerselfie.phototaker.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * 当push到达时，主动回调此方法
     * @param remoteMessage 收到的消息
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> map = remoteMessage.getData();
        Log.d("MyFirebaseMsgService", "remoteMessage==getData=>" + map);
        Set<Map.Entry<String, String>> m = map.entrySet();
        for (Map.Entry<String, String> entry : m) {
            Log.d("MyFirebaseMsgService", "key= " + entry.getKey() + " and value= " + entry.getValue());
        }
        // Messages that carry only data are logged and never shown.
        if (notification != null) {
            showNotification(map, notification);
        }
    }

    private void showNotification(Map<String, String> map, RemoteMessage.Notification notification) {

        // The empty default makes buildIntent fall back to reopening the app.
        String url = "";
        if(map != null && map.containsKey("marketurl")){
            url = map.get("marketurl");
        }
        // FLAG_ONE_SHOT lets the tap fire the intent only once, and FLAG_IMMUTABLE stops whoever
        // sends the PendingIntent from filling in or altering the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, buildIntent(this,url),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.getNotification());
    }


    private Intent buildIntent(Context context, String url) {
        if(url == null || "".equals(url)){
            //若url为空，则点击通知时返回到应用
            Intent intent = new Intent(this, PhotoTakerActivity.class);
            // If PhotoTakerActivity is already in the task, the activities above it are finished
            // and it comes to the front instead of a second copy opening.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }
        Intent aIntent = new Intent(Intent.ACTION_VIEW);
        aIntent.setData(Uri.parse(url));
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the result to activities that accept CATEGORY_DEFAULT, which
        // are the ones a plain view intent can start.
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(aIntent, PackageManager.MATCH_DEFAULT_ONLY);
        List<Intent> intentList = new ArrayList<Intent>();
        if(resolves.size() > 0) {
            for (ResolveInfo resolveInfo : resolves) {
                String pkgname = resolveInfo.activityInfo.packageName;
                // Each intent is pinned to one app with setPackage, so every app appears as its
                // own chooser entry.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setPackage(pkgname);
                intentList.add(intent);
            }
            //从第一个intent中取出来一个拿来做为主要展示intent重新封装，然后移除，剩下的放在extra.INITIAL_INTENTS中
            Intent title = Intent.createChooser(intentList.remove(0), context.getString(R.string.feedback_pid));
            if (title != null) {
                title.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                // setFlags replaces every existing flag with NEW_TASK, instead of adding to them.
                title.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return title;
            }
        }
        // When no app can handle the URL, the plain view intent is returned without a chooser.
        return aIntent;
    }
}

/*
 * Turns Firebase Cloud Messaging events into app state and on-screen notifications. onNewToken
 * keeps the newest registration token in Constants.FIREBASE_TOKEN, the token field and the
 * "FirebaseToken" shared preference. onMessageReceived first calls createNotificationChannel. It
 * then reads the message's data map and picks a tap target: a "screen" value is routed through
 * checkForDeepLinkQueries, and a "link" value is opened as a VIEW intent. Finally it posts a
 * notification built from the "title" and "message" values. The static tag field takes the last
 * message's "tag" value. Any exception in message handling is logged and the notification is
 * dropped.
 */
package com.valrerex.openupapp.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.PaidLogoActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.MyApplication;
import com.valrerex.openupapp.util.SharedPref;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingServ";

    /**
     * Set only by onNewToken; it holds the latest refreshed token for this service instance.
     */
    String token;

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // A refreshed token replaces the held one and the stored "FirebaseToken".
        if (!Constants.FIREBASE_TOKEN.equals(s)){
            this.token = s;
            Constants.FIREBASE_TOKEN=s;

            SharedPreferences.Editor sharedPrefEditor = SharedPref.getSharedPrefEditor(getApplicationContext());
            sharedPrefEditor.putString("FirebaseToken", s);
            sharedPrefEditor.apply();
            Log.e(TAG, "onNewToken: and length "+s + " " + s.length() );
        }
    }



    /**
     * Starts as "home" and is overwritten by every data message with its "tag" value, which is
     * null when the message has no "tag" key.
     */
    public static String tag = "home";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        Log.e(TAG, "onMessageReceived: Firebase message "+message);


        try {
            // Registers the channel before the notification is built. Creating a channel whose ID
            // already exists does not add a second channel, so this call and the later one in this
            // method can both run.
            createNotificationChannel(message);

            Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.drawable.openupicon);


            if (message.getData() != null) {

                Log.e(TAG, "onMessageReceived: Firebase message data" + message.getData());


                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

                // "screen" wins over "link" when both are present. With neither key, the tap opens
                // HomeActivity.
                if (message.getData().containsKey("screen")){

                    String screenPath = message.getData().get("screen");

                    Log.e(TAG, "onMessageReceived: Firebase notification has screen= " + screenPath);

                    // A "screen" key that is present but has a null value falls back to
                    // HomeActivity.
                    if (screenPath == null){

                        intent = new Intent(getApplicationContext(), HomeActivity.class);
                    }else {
                        // check path for deep link query
                        intent = checkForDeepLinkQueries(screenPath);
                    }
                }else if (message.getData().containsKey("link")){
                    String link = message.getData().get("link");
                    Log.e(TAG, "onMessageReceived: Firebase notification has link" + link);

                    // Any app that handles ACTION_VIEW for this URI can take the tap.
                    // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }





                // FLAG_ONE_SHOT lets this intent be sent only once. FLAG_UPDATE_CURRENT gives this
                // message's extras to a pending intent still held for an earlier one to the same screen.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 100,
                        intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


                // These values come from the data payload, not the notification payload, so a
                // message must send "title" and "message" as data keys for them to appear.
                String title = message.getData().get("title");
                String messageText = message.getData().get("message");
                tag = message.getData().get("tag");

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                        Constants.F_CHANNEL_ID)
                        .setContentTitle(title)
                        .setContentText(messageText)
                        .setLargeIcon(icon)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);


                // Both branches set the same small icon; only Lollipop and later also tint it with
                // tab_text_color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

                    builder.setSmallIcon(R.drawable.openuplogo);
                    builder.setColor(getResources().getColor(R.color.tab_text_color));

                }else {
                    builder.setSmallIcon(R.drawable.openuplogo);
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationChannel channel = new NotificationChannel(Constants.F_CHANNEL_ID,
                            "zonolith Notification",
                            NotificationManager.IMPORTANCE_HIGH);

                    channel.setDescription("zonolith");
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationManager.createNotificationChannel(channel);

                }

                // The fixed ID 11 makes each new message replace the notification still on screen
                // instead of adding another.
                notificationManager.notify(11, builder.build());

            }
        }catch (Exception e){
            // This also catches failures from building the intent or the notification. The user
            // then sees nothing, and only this log records the message.
            Log.e(TAG, "onMessageReceived: exception "+e.getMessage() );
        }


    }


    /**
     * Maps a "screen" value to an activity intent, testing substrings before exact names. "order"
     * and "hashtag" match anywhere in the path and are checked first. contains is case-sensitive,
     * so "myOrders" skips the order branch and matches later. "myorders" would instead hit the
     * order branch and yield the design type "ders". Unmatched paths open HomeActivity.
     */
    private Intent checkForDeepLinkQueries(String path) {

        Log.e(TAG, "checkForDeepLinkQueries: deep link path= "+ path);

        if (path.contains("order")){
            // the part after the first five characters is the design type
            String designType = path.substring(5);

            // Example: "orderBusinessCard" gives "BusinessCard", and lower-casing gives
            // "businesscard", the key used for the servicesMap lookup below. The path "order"
            // alone gives the empty key.
            designType = designType.toLowerCase();
            Log.e(TAG, "checkQueryAndSendIntent: path to order designType" + designType );

            Intent intent = new Intent(getApplicationContext(), PaidLogoActivity.class);
            intent.putExtra("TYPE", MyApplication.servicesMap.get(designType));
            return intent;

        }else if (path.contains("hashtag")){
            // get the url after "hashtag"
            String hashtag = path.substring(7);

            Log.e(TAG, "checkQueryAndSendIntent: path to hashtag "+ hashtag);

            Intent intent = new Intent(getApplicationContext(), TagsActivity.class);
            intent.putExtra("TAG", hashtag);
            return intent;

        }else if (path.equalsIgnoreCase("myOrders")){

            Log.e(TAG, "checkQueryAndSendIntent: path to my orders");

            Intent intent = new Intent(getApplicationContext(), ServicesActivity.class);
            intent.putExtra("SERVICES", "all_orders");
            return intent;

        }else if (path.equalsIgnoreCase("watermark")){

            Log.e(TAG, "checkQueryAndSendIntent: path to watermark fragment");

            Intent intent = new Intent(getApplicationContext(), ServicesActivity.class);
            intent.putExtra("SERVICES", "remove_watermark");
            return intent;
        }

        return new Intent(getApplicationContext(), HomeActivity.class);
    }



    /**
     * On Android O and later, registers the high-importance channel F_CHANNEL_ID with red lights
     * and vibration. It then reads "title", "message" and "imgUrl" from the data map only to log
     * them. Its own try/catch keeps a failure here from stopping the notification in
     * onMessageReceived.
     */
    public void createNotificationChannel(RemoteMessage message){

        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationChannel channel = new NotificationChannel(Constants.F_CHANNEL_ID,
                        "zonolith Notification",
                        NotificationManager.IMPORTANCE_HIGH);

                channel.setDescription("zonolith");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                // The first value is the delay before vibrating; the rest alternate on and off, in
                // milliseconds, 2800 ms in total.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(channel);

            }
            String title = message.getData().get("title");
            String messageText = message.getData().get("message");
            String imgUrl = message.getData().get("imgUrl");

            Log.e(TAG, "sendNotification: title message imgUrl "+ title+ " " + messageText + " " + imgUrl );



        }catch (Exception e){
            Log.e(TAG, "createNotificationChannel: exception "+ e.getMessage() );
        }


    }



}

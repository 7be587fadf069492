/*
 * Routes each push message by shape: onMessageReceived drops one with neither data nor
 * notification, passes one with data or an image to handleData, and shows a plain notification
 * message itself. handleData copies the message into the static fields, then builds a text
 * notification at once or, when an image URL is present, loads it with Picasso and lets
 * imageTarget call showNotification with the result. In the foreground, listed status titles and
 * "PAYMENT ADDED" become local broadcasts with action "RechargePopup" instead of tray
 * notifications. Handled messages are appended to a JSON array, capped at ten entries, under
 * "notif" in the "notif_pref" preferences.
 */
package com.fennotro.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennotro.MainActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.srplus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows each push message as a system notification, or as an in-app popup for certain titles while
 * the app is in the foreground, and stores it in preferences. handleData passes message fields to
 * showNotification through the static fields below.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    // The last message's fields, as handleData set them.
    public static String messageTitle = "";
    public static String messageBody = "";
    public static String imageUrl = "";
    /**
     * Send time in epoch milliseconds from getSentTime; saveNotification formats it into
     * notif_date.
     */
    public static Long sentTime = 0L;
    public static String payeeName = "";
    public static String upiId = "";
    public static String amount = "";
    public static String notifType = "";

    // Receives the downloaded notification image and shows the picture notification
    public final Target imageTarget = new Target() {
        // A loaded bitmap is shown with the message. On a failed load the message is shown without
        // a picture, and saved as well.
        @Override
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            showNotification(MyFirebaseMessagingService.this, bitmap);
        }

        @Override
        public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // With a null bitmap the notification has no big picture and no collapsed large icon.
            showNotification(MyFirebaseMessagingService.this, null);
        }

        @Override
        public final void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Reads title, body and payment fields as handleData last set them. The saved entry keeps the
     * image URL from imageUrl.
     */
    public static void showNotification(MyFirebaseMessagingService service, Bitmap bitmap) {
        try {
            // The foreground checks run first, so in the foreground a listed status title or
            // "PAYMENT ADDED" never reaches the tray; either popup still falls through to
            // saveNotification below.
            if (AppUtils.isAppInForeground(service) && isGenericTitle(messageTitle)) {
                service.showRechargePopup(0, messageTitle, messageBody);
            } else if (AppUtils.isAppInForeground(service) && messageTitle.equals("PAYMENT ADDED")) {
                service.showPaymentPopup(messageTitle, messageBody, payeeName, upiId, amount);
            } else {
                // R.drawable.logo must be a bitmap resource; any other drawable type fails this
                // cast, and the catch below then skips both the notification and the save.
                Bitmap logo = ((BitmapDrawable) service.getResources().getDrawable(R.drawable.logo)).getBitmap();
                NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                pictureStyle.bigPicture(bitmap);
                // The expanded view shows the logo as its large icon, while the collapsed view
                // uses the downloaded bitmap set on the builder.
                pictureStyle.bigLargeIcon(logo);
                // The same URI goes to the channel and to the builder, so devices before and after
                // API 26 play the same sound.
                Uri statusRingtoneUri = AppUtils.getStatusRingtoneUri(service, messageTitle);
                Intent intent = new Intent(service, MainActivity.class);
                // An existing MainActivity comes
                // forward and activities above it are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("IsNotification", true);
                // The request code is 0 and the
                // intent is the same each time, so every notification shares one PendingIntent.
                PendingIntent activity = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                NotificationManagerCompat manager = NotificationManagerCompat.from(service);
                // Titles map to channel ids through buildChannelId: "RECHARGE FAILED" gets the "
                // 3" channel, and any unlisted title gets the " 1" channel.
                String channelId = service.buildChannelId(messageTitle);
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, service.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                    notificationChannel.setDescription(service.getResources().getString(R.string.app_name) + " Notifications");
                    notificationChannel.enableLights(true);
                    // Pattern in milliseconds: no delay, vibrate 1000, pause 500, vibrate 1000.
                    notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    notificationChannel.enableVibration(true);
                    notificationChannel.setShowBadge(true);
                    // The full content shows on the lock screen.
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    // Sound, vibration and lights take effect only when this channel id is first
                    // created; creating it again with the same id keeps the existing settings.
                    notificationChannel.setSound(statusRingtoneUri, audioAttributes);
                    notificationChannel.setLightColor(Color.RED);
                    if (Build.VERSION.SDK_INT >= 26) {
                        manager.createNotificationChannel(notificationChannel);
                    }
                }
                // Below API 26 the channel id is ignored and the builder's sound, priority and
                // defaults decide how the notification alerts; from API 26 the channel decides.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId);
                builder.setSmallIcon(R.drawable.iconfinal);
                builder.setContentTitle(messageTitle);
                builder.setAutoCancel(true);
                builder.setSound(statusRingtoneUri);
                builder.setContentText(AppUtils.fromHtmlText(messageBody));
                builder.setContentIntent(activity);
                builder.setStyle(pictureStyle);
                builder.setLargeIcon(bitmap);
                builder.setWhen(System.currentTimeMillis());
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setColor(service.getResources().getColor(R.color.colorPrimary));
                builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                // "msg" is the value of NotificationCompat.CATEGORY_MESSAGE.
                builder.setCategory("msg");
                // The id is the current time in milliseconds cut to its low 32 bits, so
                // notifications posted in different milliseconds get different ids and don't
                // replace one another.
                manager.notify((int) System.currentTimeMillis(), builder.build());
            }
            // Runs after either popup or the notification, inside the same try, so any exception
            // above also skips the save.
            service.saveNotification(messageTitle, messageBody, sentTime, imageUrl, notifType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles data messages and notification messages that carry an image. notifType keeps its value
     * from an earlier message when this message lacks that key.
     */
    public final void handleData(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A notification message with an image arrives with empty data. Its title, body and image
        // URL are copied into a new map under the keys a data message uses, so the code below
        // reads one shape.
        if (data != null && data.isEmpty() && remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            Uri image = notification.getImageUrl();
            data = new HashMap<>();
            data.put("title", notification.getTitle());
            data.put("body", notification.getBody());
            // A missing image puts a null under "img", which the imageUrl line below turns into
            // "".
            data.put("img", image != null ? image.toString() : null);
        }
        if (data != null) {
            // A missing or empty title becomes "", so later equals calls on messageTitle never see
            // null.
            if (data.get("title") == null || data.get("title").equals("")) {
                messageTitle = "";
            } else {
                messageTitle = data.get("title");
            }
            // The payment fields are static, so they are cleared before each message; otherwise a
            // later popup could carry an earlier message's payee.
            payeeName = "";
            upiId = "";
            amount = "";
            // Operator, number and amount take precedence: the body becomes three lines of
            // labelled values, with the rupee string before the amount, and any body key is
            // ignored. A message that has these keys and also PayeeName, UPIID and Amount takes
            // this branch and leaves the payment fields empty.
            if (data.containsKey("operator") && data.containsKey("number") && data.containsKey("amount")) {
                messageBody = getResources().getString(R.string.operator) + ": " + data.get("operator") + "\n" + getResources().getString(R.string.number) + ": " + data.get("number") + "\n" + getResources().getString(R.string.amount) + ": " + getResources().getString(R.string.rupee) + " " + data.get("amount");
            } else if (!data.containsKey("PayeeName") || !data.containsKey("UPIID") || !data.containsKey("Amount")) {
                if (data.get("body") == null || data.get("body").equals("")) {
                    messageBody = "";
                } else {
                    messageBody = data.get("body");
                }
            } else {
                payeeName = data.get("PayeeName");
                upiId = data.get("UPIID");
                amount = data.get("Amount");
                if (data.get("body") == null || data.get("body").equals("")) {
                    messageBody = "";
                } else {
                    messageBody = data.get("body");
                }
            }
            if (data.containsKey("notif_type")) {
                notifType = data.get("notif_type");
            }
            imageUrl = data.get("img") != null ? data.get("img") : "";
            sentTime = remoteMessage.getSentTime();
            // A URL made only of blanks, such as "  ", counts as none and takes the text path.
            if (imageUrl.trim().length() == 0 || imageUrl.isEmpty()) {
                try {
                    if (AppUtils.isAppInForeground(this) && isGenericTitle(messageTitle).booleanValue()) {
                        showRechargePopup(0, messageTitle, messageBody);
                    } else if (AppUtils.isAppInForeground(this) && messageTitle.equals("PAYMENT ADDED")) {
                        showPaymentPopup(messageTitle, messageBody, payeeName, upiId, amount);
                    } else {
                        // BigTextStyle lets the expanded notification show the whole body rather
                        // than one line.
                        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
                        textStyle.bigText(AppUtils.fromHtmlText(messageBody));
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("IsNotification", true);
                        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                        String channelId = buildChannelId(messageTitle);
                        Uri statusRingtoneUri = AppUtils.getStatusRingtoneUri(this, messageTitle);
                        // Without a downloaded image, the logo is the large icon.
                        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                        builder.setSmallIcon(R.drawable.iconfinal);
                        builder.setContentTitle(messageTitle);
                        builder.setContentText(AppUtils.fromHtmlText(messageBody));
                        builder.setAutoCancel(true);
                        builder.setSound(statusRingtoneUri);
                        builder.setContentIntent(activity);
                        builder.setStyle(textStyle);
                        builder.setLargeIcon(bitmap);
                        builder.setWhen(System.currentTimeMillis());
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        builder.setColor(getResources().getColor(R.color.colorPrimary));
                        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                        builder.setCategory("msg");
                        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                        if (Build.VERSION.SDK_INT >= 26) {
                            NotificationChannel notificationChannel = new NotificationChannel(channelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                            notificationChannel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                            notificationChannel.enableLights(true);
                            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                            notificationChannel.enableVibration(true);
                            notificationChannel.setShowBadge(true);
                            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                            notificationChannel.setSound(statusRingtoneUri, audioAttributes);
                            notificationChannel.setLightColor(Color.RED);
                            if (Build.VERSION.SDK_INT >= 26) {
                                manager.createNotificationChannel(notificationChannel);
                            }
                        }
                        manager.notify((int) System.currentTimeMillis(), builder.build());
                    }
                    // Saved with an empty image URL, as this path has no image.
                    saveNotification(messageTitle, messageBody, sentTime.longValue(), "", notifType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Picasso's into must be called on the main thread, while onMessageReceived
                    // runs on a background thread, so the load is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            // imageTarget is held in a field so the target stays reachable during
                            // the load. showNotification later reads the static fields as they are
                            // when the load ends, not as they were here.
                            Picasso.get().load(imageUrl).into(imageTarget);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with neither data nor a notification part are ignored.
        if (remoteMessage.getData().size() <= 0 && remoteMessage.getNotification() == null) {
            return;
        }
        // Only notification messages without data and without an image are shown here
        if (remoteMessage.getData().size() > 0 || remoteMessage.getNotification().getImageUrl() != null) {
            handleData(remoteMessage);
            return;
        }
        // Past the two checks above, data is empty and getNotification is non-null.
        try {
            Map<String, String> data = remoteMessage.getData();
            // These locals shadow the static fields of the same names, so this path neither reads
            // nor changes the statics.
            String amount = "";
            String body = "";
            String payeeName = "";
            String upiId = "";
            if (data.containsKey("operator") && data.containsKey("number") && data.containsKey("amount")) {
                body = getResources().getString(R.string.operator) + ": " + data.get("operator") + "\n" + getResources().getString(R.string.number) + ": " + data.get("number") + "\n" + getResources().getString(R.string.amount) + ": " + getResources().getString(R.string.rupee) + " " + data.get("amount");
            } else if (data.containsKey("PayeeName") && data.containsKey("UPIID") && data.containsKey("Amount")) {
                payeeName = data.get("PayeeName");
                upiId = data.get("UPIID");
                amount = data.get("Amount");
                body = remoteMessage.getNotification().getBody();
            } else {
                body = remoteMessage.getNotification().getBody();
            }
            // A missing notif_type is saved as "". handleData differs: it keeps the previous
            // static value.
            String notifType = data.containsKey("notif_type") ? data.get("notif_type") : "";
            // The else branch below runs only when the app is in the foreground and the title is a
            // listed status title. Every other case tries the payment popup and then the tray.
            if (!AppUtils.isAppInForeground(this) || !isGenericTitle(remoteMessage.getNotification().getTitle()).booleanValue()) {
                if (AppUtils.isAppInForeground(this) && remoteMessage.getNotification().getTitle().equals("PAYMENT ADDED")) {
                    showPaymentPopup(remoteMessage.getNotification().getTitle(), body, payeeName, upiId, amount);
                } else {
                    NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
                    textStyle.bigText(AppUtils.fromHtmlText(body));
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("IsNotification", true);
                    PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    String channelId = buildChannelId(remoteMessage.getNotification().getTitle());
                    Uri statusRingtoneUri = AppUtils.getStatusRingtoneUri(this, remoteMessage.getNotification().getTitle());
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                    builder.setSmallIcon(R.drawable.iconfinal);
                    builder.setContentTitle(remoteMessage.getNotification().getTitle());
                    builder.setContentText(AppUtils.fromHtmlText(body));
                    builder.setAutoCancel(true);
                    builder.setSound(statusRingtoneUri);
                    builder.setContentIntent(activity);
                    builder.setStyle(textStyle);
                    builder.setLargeIcon(bitmap);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    builder.setColor(getResources().getColor(R.color.colorPrimary));
                    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                    builder.setCategory("msg");
                    NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                    if (Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                        notificationChannel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                        notificationChannel.enableLights(true);
                        notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        notificationChannel.enableVibration(true);
                        notificationChannel.setShowBadge(true);
                        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        notificationChannel.setSound(statusRingtoneUri, audioAttributes);
                        notificationChannel.setLightColor(Color.RED);
                        if (Build.VERSION.SDK_INT >= 26) {
                            manager.createNotificationChannel(notificationChannel);
                        }
                    }
                    manager.notify((int) System.currentTimeMillis(), builder.build());
                }
            } else {
                showRechargePopup(0, remoteMessage.getNotification().getTitle(), body);
            }
            // Saved with the notification's own title and send time and with no image URL.
            saveNotification(remoteMessage.getNotification().getTitle(), body, remoteMessage.getSentTime(), "", notifType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Recharge status titles that are shown as an in-app popup while the app is in the foreground
    public static Boolean isGenericTitle(String title) {
        // Exact, case-sensitive match on a non-null title. "RECHARGE SUCCESS" matches and
        // "Recharge Success" doesn't. "RECHARGE PENDING" isn't listed, so a pending status still
        // goes to the tray in the foreground.
        return Boolean.valueOf(title.equals("RECHARGE SUCCESS") || title.equals("RECHARGE FAILED") || title.equals("SOMETHING WENT WRONG") || title.equals("SERVICE NOT AVAILABLE") || title.equals("SYSTEM DOWN") || title.equals("SERVICE DOWN") || title.equals("OPERATOR DEACTIVE") || title.equals("CIRCLE DEACTIVE") || title.equals("TRY LATER") || title.equals("INVALID AMOUNT") || title.equals("LOW BALANCE") || title.equals("CONTACT ADMIN"));
    }

    // Stores the notification in preferences, keeping at most the last ten entries
    public final void saveNotification(String title, String body, long sentTime, String imageUrl, String notifType) {
        JSONArray notifications;
        JSONObject entry;
        title.equals("PAYMENT ADDED");
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("notif_pref", MODE_PRIVATE);
            int id = 1;
            if (sharedPreferences.contains("notif")) {
                // The stored value is the JSON array text written by the commit below.
                notifications = new JSONArray(sharedPreferences.getString("notif", ""));
                // Dropping the oldest entry before appending keeps the list at ten or fewer: with
                // ten entries of ids 5 to 14, id 5 is removed and the new entry gets id 15.
                if (notifications.length() >= 10) {
                    notifications.remove(0);
                }
                // Ids continue from the last stored entry, so they keep rising even after old
                // entries are dropped.
                id = 1 + notifications.getJSONObject(notifications.length() - 1).getInt("id");
                entry = new JSONObject();
            } else {
                notifications = new JSONArray();
                entry = new JSONObject();
            }
            entry.put("id", id);
            entry.put("notif_title", title);
            entry.put("notif_body", body);
            // Uses a 12-hour clock with an AM/PM marker, in the device's default locale and time
            // zone; a send time of 14:05:09 is stored as 02:05:09 PM in an English locale.
            entry.put("notif_date", new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(sentTime)));
            entry.put("is_read", false);
            entry.put("image_url", imageUrl);
            entry.put("is_cashback_shown", false);
            entry.put("notif_type", notifType);
            notifications.put(entry);
            String serialized = notifications.toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("notif", serialized);
            // commit writes synchronously before returning, so the entry is stored before any
            // cashback popup is broadcast.
            editor.commit();
            // A CASHBACK entry also triggers a popup that carries the entry's stored id rather
            // than 0.
            if (title.equals("CASHBACK")) {
                showRechargePopup(id, title, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onNewToken(String token) {
    }

    /**
     * Builds "<app_name> N". N is 2 for "RECHARGE PENDING", 3 for "RECHARGE FAILED", and 1 for
     * "RECHARGE SUCCESS" and every other title, so unlisted titles share the success channel and
     * its sound.
     */
    public final String buildChannelId(String title) {
        StringBuilder sb;
        if (title.equals("RECHARGE SUCCESS")) {
            sb = new StringBuilder();
            sb.append(getResources().getString(R.string.app_name));
            sb.append(" 1");
        } else if (title.equals("RECHARGE PENDING")) {
            sb = new StringBuilder();
            sb.append(getResources().getString(R.string.app_name));
            sb.append(" 2");
        } else if (title.equals("RECHARGE FAILED")) {
            sb = new StringBuilder();
            sb.append(getResources().getString(R.string.app_name));
            sb.append(" 3");
        } else {
            sb = new StringBuilder();
            sb.append(getResources().getString(R.string.app_name));
            sb.append(" 1");
        }
        return sb.toString();
    }

    public final void showRechargePopup(int id, String title, String message) {
        // Delivered through LocalBroadcastManager to receivers registered in this process for
        // action "RechargePopup"; if none is registered, the intent is dropped.
        Intent intent = new Intent("RechargePopup");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        // id is 0 except for a CASHBACK entry, which passes its stored id.
        intent.putExtra("id", id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void showPaymentPopup(String title, String message, String payeeName, String upiId, String amount) {
        Intent intent = new Intent("RechargePopup");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        // Same action as showRechargePopup, with id always 0.
        intent.putExtra("id", 0);
        // Payment extras go out only when all three are non-empty; otherwise the intent matches a
        // plain recharge popup.
        if (!payeeName.equals("") && !upiId.equals("") && !amount.equals("")) {
            intent.putExtra("payee_name", payeeName);
            intent.putExtra("upi_id", upiId);
            intent.putExtra("amount", amount);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}

package com.fennotro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import in.srplus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The routing of push messages in
 * MyFirebaseMessagingService with the app in the background: a notification message (also one
 * with an image) and a recharge data message become system notifications and are stored; a cashback message also asks
 * for the popup with its stored id; at most ten messages are kept; an empty message is dropped.
 * With the app in the foreground a recharge status title and a payment become popups instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;

    @Before
    public void createService() {
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private static RemoteMessage notificationMessage(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        bundle.putLong("google.sent_time", 1700000000000L);
        return new RemoteMessage(bundle);
    }

    private JSONArray stored() throws Exception {
        String notif = service.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "[]");
        return new JSONArray(notif);
    }

    private List<Notification> posted() {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aNotificationMessageIsPostedAndStored() throws Exception {
        service.onMessageReceived(notificationMessage("RECHARGE PENDING", "Your recharge is in process"));

        List<Notification> notifications = posted();
        assertEquals(1, notifications.size());
        assertEquals("RECHARGE PENDING", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        JSONArray stored = stored();
        assertEquals(1, stored.length());
        assertEquals("RECHARGE PENDING", stored.getJSONObject(0).getString("notif_title"));
        assertEquals("Your recharge is in process", stored.getJSONObject(0).getString("notif_body"));
        assertEquals(1, stored.getJSONObject(0).getInt("id"));
    }

    @Test
    public void aRechargeDataMessageGetsTheThreeLineBody() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("title", "RECHARGE SUCCESS");
        bundle.putString("body", "ignored for recharges");
        bundle.putString("operator", "Jio");
        bundle.putString("number", "9876543210");
        bundle.putString("amount", "199");
        bundle.putString("notif_type", "recharge");
        service.onMessageReceived(new RemoteMessage(bundle));

        String expected = service.getString(R.string.operator) + ": Jio\n" + service.getString(R.string.number) + ": 9876543210\n"
                + service.getString(R.string.amount) + ": " + service.getString(R.string.rupee) + " 199";
        JSONArray stored = stored();
        assertEquals(1, stored.length());
        assertEquals("RECHARGE SUCCESS", stored.getJSONObject(0).getString("notif_title"));
        assertEquals(expected, stored.getJSONObject(0).getString("notif_body"));
        assertEquals("recharge", stored.getJSONObject(0).getString("notif_type"));
        assertEquals(1, posted().size());
    }

    @Test
    public void aNotificationWithAnImageShowsItsTextsWithThePicture() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "OFFER");
        bundle.putString("gcm.notification.body", "10% cashback today");
        bundle.putString("gcm.notification.image", "http://127.0.0.1/offer.png");
        service.onMessageReceived(new RemoteMessage(bundle));
        // the picture arrives as Picasso hands it to the service's target
        service.imageTarget.onBitmapLoaded(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);

        List<Notification> notifications = posted();
        assertEquals(1, notifications.size());
        assertEquals("OFFER", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("10% cashback today", stored().getJSONObject(0).getString("notif_body"));
    }

    @Test
    public void aNotificationWhoseImageFailsIsStillShownAndStored() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "OFFER");
        bundle.putString("gcm.notification.body", "10% cashback today");
        bundle.putString("gcm.notification.image", "http://127.0.0.1/missing.png");
        service.onMessageReceived(new RemoteMessage(bundle));
        // the load fails as Picasso reports it to the service's target
        service.imageTarget.onBitmapFailed(new IOException("HTTP 404"), null);

        List<Notification> notifications = posted();
        assertEquals(1, notifications.size());
        assertEquals("OFFER", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("10% cashback today", stored().getJSONObject(0).getString("notif_body"));
    }

    @Test
    public void aCashbackMessageAsksForThePopupWithItsStoredId() throws Exception {
        service.onMessageReceived(notificationMessage("HELLO", "first"));
        List<Intent> popups = new ArrayList<>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                popups.add(intent);
            }
        }, new IntentFilter("RechargePopup"));

        service.onMessageReceived(notificationMessage("CASHBACK", "You won 10"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, popups.size());
        assertEquals("CASHBACK", popups.get(0).getStringExtra("title"));
        assertEquals(2, popups.get(0).getIntExtra("id", 0));
    }

    /** The app's own task on top, as AppUtils.isAppInForeground reads it; returns the popups asked for. */
    private List<Intent> inForeground() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(service.getPackageName(), "com.fennotro.HomeActivity");
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        List<Intent> popups = new ArrayList<>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                popups.add(intent);
            }
        }, new IntentFilter("RechargePopup"));
        return popups;
    }

    @Test
    public void inTheForegroundARechargeStatusIsAPopupNotANotification() throws Exception {
        List<Intent> popups = inForeground();
        service.onMessageReceived(notificationMessage("RECHARGE FAILED", "Operator down"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(posted().isEmpty());
        assertEquals(1, popups.size());
        assertEquals("Operator down", popups.get(0).getStringExtra("message"));
        assertEquals(1, stored().length());
    }

    @Test
    public void inTheForegroundAPaymentIsAPopupWithThePayee() throws Exception {
        List<Intent> popups = inForeground();
        Bundle bundle = new Bundle();
        bundle.putString("title", "PAYMENT ADDED");
        bundle.putString("body", "Money added");
        bundle.putString("PayeeName", "Ravi Kumar");
        bundle.putString("UPIID", "ravi@upi");
        bundle.putString("Amount", "500");
        service.onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(posted().isEmpty());
        assertEquals(1, popups.size());
        assertEquals("Ravi Kumar", popups.get(0).getStringExtra("payee_name"));
        assertEquals("ravi@upi", popups.get(0).getStringExtra("upi_id"));
        assertEquals("500", popups.get(0).getStringExtra("amount"));
    }

    @Test
    public void onlyTheLastTenMessagesAreKept() throws Exception {
        for (int i = 1; i <= 11; i++) {
            service.onMessageReceived(notificationMessage("NEWS", "message " + i));
        }
        JSONArray stored = stored();
        assertEquals(10, stored.length());
        assertEquals(2, stored.getJSONObject(0).getInt("id"));
        assertEquals("message 11", stored.getJSONObject(9).getString("notif_body"));
    }

    @Test
    public void aMessageWithoutDataOrNotificationIsDropped() throws Exception {
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals(0, stored().length());
        assertTrue(posted().isEmpty());
    }
}

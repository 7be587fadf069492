// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. The device token is a fixed stand-in
// value; topic subscriptions are only remembered. The messaging server is the backend stand-in's
// fcm/messages under the app's base URL: once the app has asked for the token (which it then
// registers with its backend), the backend in this JVM tells the device whenever it holds messages
// for it (BackendState.devices), and the device fetches them at once and hands each to the app's
// messaging service (FirebaseMessagingService.deliver).
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import backend.BackendState;

import com.fennotro.data.ApiUrls;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;

public class FirebaseMessaging {
    private static final String TOKEN = "stand-in-fcm-token";
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        Object app = FirebaseMessagingService.currentApplication();
        BackendState.devices = () -> fetch(app);
        return Tasks.forResult(TOKEN);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /** Fetches the messages held for the device, off the caller's thread, while the app that asked for the token runs. */
    private void fetch(Object app) {
        if (FirebaseMessagingService.currentApplication() != app)
            return;
        new Thread(() -> {
            try (InputStream in = new URL(ApiUrls.BASE_URL + "fcm/messages?token=" + TOKEN).openStream()) {
                JSONArray messages = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // An empty reply posts nothing; messages are then handed over on the main thread,
                // whereas Firebase calls onMessageReceived on a background thread.
                if (messages.length() > 0)
                    new Handler(Looper.getMainLooper()).post(() -> FirebaseMessagingService.deliver(app, messages));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}

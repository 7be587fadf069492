// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service whose
// onMessageReceived/onNewToken the app overrides. deliver() is the messaging SDK's side: it makes
// the app's service (the one its manifest declares for com.google.firebase.MESSAGING_EVENT) and
// hands it each message fetched by FirebaseMessaging.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Each message's data (title, body, ...) as a data message, sent now, while the app that fetched them runs. */
    static void deliver(Object fetchedBy, JSONArray messages) {
        try {
            Context app = (Context) currentApplication();
            if (app == null || app != fetchedBy)
                return;
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                    new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
            if (services.isEmpty())
                return;
            // A new service object is made and onCreate called on every delivery, never followed
            // by onDestroy, whereas on Android the system creates, reuses and destroys the
            // service.
            FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(services.get(0).serviceInfo.name)
                    .getDeclaredConstructor().newInstance();
            service.attachBaseContext(app);
            service.onCreate();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject data = messages.getJSONObject(i);
                Bundle bundle = new Bundle();
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    bundle.putString(key, data.getString(key));
                }
                bundle.putLong("google.sent_time", System.currentTimeMillis());
                service.onMessageReceived(new RemoteMessage(bundle));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

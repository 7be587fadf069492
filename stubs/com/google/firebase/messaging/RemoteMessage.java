// Stand-in for Firebase Cloud Messaging's RemoteMessage, built from the message bundle as FCM
// delivers it: "gcm.notification.title" / ".body" / ".image" make the notification part,
// "google.sent_time" the sent time; other keys (not "gcm."/"google.") are the data.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Only gcm. and google. keys are dropped, so keys such as from or collapse_key stay in
            // the data here; Firebase leaves them out.
            if (!key.startsWith("gcm.") && !key.startsWith("google.")) {
                Object value = bundle.get(key);
                data.put(key, value == null ? null : value.toString());
            }
        }
        return data;
    }

    public Notification getNotification() {
        if (bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body")
                || bundle.containsKey("gcm.notification.image")) {
            return new Notification(bundle.getString("gcm.notification.title"),
                    bundle.getString("gcm.notification.body"), bundle.getString("gcm.notification.image"));
        }
        return null;
    }

    public long getSentTime() {
        Object sentTime = bundle.get("google.sent_time");
        if (sentTime instanceof Long) {
            return (Long) sentTime;
        }
        return sentTime == null ? 0L : Long.parseLong(sentTime.toString());
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String imageUrl;

        Notification(String title, String body, String imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl == null ? null : Uri.parse(imageUrl);
        }
    }
}

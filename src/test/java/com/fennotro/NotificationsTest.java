package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.data.Notif;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The notifications list (NotificationsActivity) reads the notifications the messaging
 * service keeps under "notif" in "notif_pref", newest first, and marks them read; the details
 * screen shows one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationsTest {

    private static JSONObject notification(String title, String date) throws Exception {
        return new JSONObject().put("notif_title", title).put("notif_body", "Body of " + title).put("notif_date", date)
                .put("is_read", false).put("image_url", "").put("is_cashback_shown", false);
    }

    @Test
    public void listShowsNewestFirstAndMarksRead() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        JSONArray stored = new JSONArray().put(notification("Older", "01/12/2026 10:15:00 AM"))
                .put(notification("Newer", "02/12/2026 04:30:00 PM"));
        context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).edit().putString("notif", stored.toString()).commit();

        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();

        assertEquals(2, activity.notificationsList.getAdapter().getCount());
        assertEquals("Newer", ((Notif) activity.notificationsList.getAdapter().getItem(0)).getNotif_title());
        assertEquals("02 Dec 2026 04:30 PM", ((Notif) activity.notificationsList.getAdapter().getItem(0)).getNotif_date());
        JSONArray after = new JSONArray(context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", ""));
        assertTrue(after.getJSONObject(0).getBoolean("is_read"));
        assertTrue(after.getJSONObject(1).getBoolean("is_read"));
    }

    @Test
    public void detailsShowTheNotification() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), NotificationDetailsActivity.class);
        intent.putExtra("Notification", new Notif("02 Dec 2026 04:30 PM", "Cashback credited", "Your cashback of 10 is credited", "", ""));

        NotificationDetailsActivity activity = Robolectric.buildActivity(NotificationDetailsActivity.class, intent).setup().get();

        assertEquals("Cashback credited", activity.titleView.getText().toString());
        assertEquals("Your cashback of 10 is credited", activity.bodyView.getText().toString());
    }
}

/*
 * Tests the notification screens against notifications stored as a JSON array string under "notif"
 * in the "notif_pref" preferences. The stored array is written before an activity is built,
 * because the screens read it during setup. One test logs in through StartTestSupport's server and
 * polls the preferences until the pushed welcome appears, then follows the bell from home into the
 * list. The tabbed screen's two fragment pages each hold their own list, and clicking a row starts
 * the details screen with the chosen Notif.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.data.FlagConstants;
import com.fennotro.data.Notif;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The notifications list (NotificationsActivity) reads the notifications the messaging
 * service keeps under "notif" in "notif_pref", newest first, and marks them read; the details
 * screen shows one; the tabbed list (NotificationsActivity2) splits them by type. The backend's
 * notifications for the logged-in user come through the messaging stand-in to the bell and the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationsTest {

    /**
     * Builds one stored entry in the shape the screens read: the title, a body made from the
     * title, the date string, unread, an empty image URL and no cashback shown. Callers add
     * "notif_type" only where the tabs need it.
     */
    private static JSONObject notification(String title, String date) throws Exception {
        return new JSONObject().put("notif_title", title).put("notif_body", "Body of " + title).put("notif_date", date)
                .put("is_read", false).put("image_url", "").put("is_cashback_shown", false);
    }

    @Test
    public void listShowsNewestFirstAndMarksRead() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The older entry is stored first, so seeing "Newer" at position 0 proves the list sorts
        // by date and not by storage order.
        JSONArray stored = new JSONArray().put(notification("Older", "01/12/2026 10:15:00 AM"))
                .put(notification("Newer", "02/12/2026 04:30:00 PM"));
        // commit() rather than apply() writes the preferences synchronously, so they are in place
        // when the activity reads them in setup().
        context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).edit().putString("notif", stored.toString()).commit();

        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();

        assertEquals(2, activity.notificationsList.getAdapter().getCount());
        assertEquals("Newer", ((Notif) activity.notificationsList.getAdapter().getItem(0)).getNotif_title());
        // The stored day/month/year time with seconds is shown as day, short month name, year,
        // hours and minutes with AM/PM.
        assertEquals("02 Dec 2026 04:30 PM", ((Notif) activity.notificationsList.getAdapter().getItem(0)).getNotif_date());
        // Opening the list rewrites the stored array with every entry marked read. The "notif" key
        // must still be there, because parsing the empty default would throw.
        JSONArray after = new JSONArray(context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", ""));
        assertTrue(after.getJSONObject(0).getBoolean("is_read"));
        assertTrue(after.getJSONObject(1).getBoolean("is_read"));
    }

    @Test
    public void theBackendsNotificationReachesTheBellAndTheList() throws Exception {
        StartTestSupport.server();
        LoginActivity login = LoginTest.loginScreen(StartTestSupport.MOBILE, StartTestSupport.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        Intent toHome = StartTestSupport.waitForStarted(login);
        // A moment after the device registered its token, the messaging server delivers the
        // seed's welcome through the app's messaging service.
        Context context = ApplicationProvider.getApplicationContext();
        // The welcome arrives asynchronously after login, so the test polls the preferences until
        // it appears instead of reading them once.
        StartTestSupport.waitFor(() -> context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "").contains("Welcome"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // One unread stored notification makes the badge the string "1".
        assertEquals("1", home.badgeCount);
        shadowOf(home).clickMenuItem(R.id.action_notification);
        // The bell starts the list screen, and the test builds that screen from the started
        // intent.
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Welcome", ((Notif) list.notificationsList.getAdapter().getItem(0)).getNotif_title());
    }

    @Test
    public void detailsShowTheNotification() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), NotificationDetailsActivity.class);
        // The details screen receives the whole Notif as the serializable "Notification" extra,
        // the same key the tabbed list uses when a row is clicked.
        intent.putExtra("Notification", new Notif("02 Dec 2026 04:30 PM", "Cashback credited", "Your cashback of 10 is credited", "", ""));

        NotificationDetailsActivity activity = Robolectric.buildActivity(NotificationDetailsActivity.class, intent).setup().get();

        assertEquals("Cashback credited", activity.titleView.getText().toString());
        assertEquals("Your cashback of 10 is credited", activity.bodyView.getText().toString());
    }

    @Test
    public void tabsSplitInformationalAndPromotionalAndOpenTheDetails() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        JSONArray stored = new JSONArray()
                .put(notification("Service window", "01/12/2026 10:15:00 AM").put("notif_type", "2"))
                .put(notification("Cashback week", "02/12/2026 04:30:00 PM").put("notif_type", FlagConstants.PROMOTIONAL.toString()));
        context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).edit().putString("notif", stored.toString()).commit();

        NotificationsActivity2 activity = Robolectric.buildActivity(NotificationsActivity2.class).setup().get();

        // The fragment manager holds the two tab pages in tab order. Both use the id
        // lvNotifications, so each list is looked up inside its own page's view.
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        ListView informational = pages.get(0).getView().findViewById(R.id.lvNotifications);
        ListView promotional = pages.get(1).getView().findViewById(R.id.lvNotifications);
        assertEquals(1, informational.getAdapter().getCount());
        assertEquals("Service window", ((Notif) informational.getAdapter().getItem(0)).getNotif_title());
        assertEquals("Cashback week", ((Notif) promotional.getAdapter().getItem(0)).getNotif_title());

        // A row view taken from the adapter carries its own click handler, so clicking it starts
        // the details screen from the activity without the row being attached to the list.
        promotional.getAdapter().getView(0, null, promotional).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Cashback week", ((Notif) details.getSerializableExtra("Notification")).getNotif_title());
    }
}

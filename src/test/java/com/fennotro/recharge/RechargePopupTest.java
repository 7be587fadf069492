/*
 * Drives the real tap path from the home to the recharge confirm screen and checks where the
 * success message ends up. It depends on whether the app is in front when the status arrives.
 * popups counts shown dialogs by their title view and notifications counts posted system
 * notifications by their title extra, so each test can assert that one channel fired and the other
 * did not. TestSession.behind moves a screen out of the foreground, as opening the next screen
 * would on a device.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.HomeTest;
import com.fennotro.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/**
 * A recharge's status push while the app is in front: the device gets it as the backend records
 * it, and the app shows it over the screen in front as its recharge popup, once, instead of a
 * system notification; with the app behind, it is a system notification the bell lists.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargePopupTest {

    private static long popups(String title) {
        // Counts every dialog shown during the test, not only the latest, so a duplicate popup
        // would push the count above 1. Dialogs whose tvTitle is missing or not a TextView are
        // ignored.
        return ShadowDialog.getShownDialogs().stream().map((Dialog dialog) -> dialog.findViewById(R.id.tvTitle))
                .filter(view -> view instanceof TextView && ((TextView) view).getText().toString().equals(title)).count();
    }

    /** The confirm screen of a 299 recharge to 9876500001, reached by taps from the home after the login. */
    private static MobileRechargeConfirm confirmFromTheHome() throws Exception {
        RechargeTestSupport.login();
        HomeActivity home = HomeTest.homeAfterLogin(RechargeTestSupport.MOBILE, RechargeTestSupport.PASSWORD);
        GridLayout tiles = home.findViewById(R.id.glRecharge);
        // The home's recharge tiles fill asynchronously; tile 0 is expected to start
        // MobileActivity.
        waitFor(() -> tiles.getChildCount() > 0);
        // Each screen goes behind the next, as on a device.
        tiles.getChildAt(0).performClick();
        TestSession.behind(home);
        MobileActivity form = Robolectric.buildActivity(MobileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> form.prepaidOperators.size() > 0 && form.circles.size() > 0);
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        waitFor(() -> form.operatorIdText.getText().toString().equals("1"));
        ((EditText) form.findViewById(R.id.txtAmount)).setText("299");
        form.findViewById(R.id.btnProceed).performClick();
        TestSession.behind(form);
        return Robolectric.buildActivity(MobileRechargeConfirm.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    private static long notifications(Context context, String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches on EXTRA_TITLE across all notifications the shadow manager recorded; a
        // notification without that extra never counts.
        return shadowOf(manager).getAllNotifications().stream()
                .filter(notification -> title.equals(notification.extras.getString(Notification.EXTRA_TITLE))).count();
    }

    @Test
    public void rechargeSuccessPopsUpOverTheAppInFront() throws Exception {
        MobileRechargeConfirm confirm = confirmFromTheHome();

        confirm.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> popups("RECHARGE SUCCESS") > 0);
        TestSession.quiet();

        // An exact count of 1 shows the status was popped up once even if it arrived by more than
        // one path, and no notification with that title was posted.
        assertEquals(1, popups("RECHARGE SUCCESS"));
        assertEquals(0, notifications(confirm, "RECHARGE SUCCESS"));
    }

    @Test
    public void withTheAppBehindTheRechargeIsANotificationTheBellLists() throws Exception {
        MobileRechargeConfirm confirm = confirmFromTheHome();

        confirm.findViewById(R.id.btnConfirm).performClick();
        // The confirm screen is moved behind right after the tap, before the status arrives, so
        // the message must become a system notification.
        TestSession.behind(confirm);
        waitFor(() -> notifications(confirm, "RECHARGE SUCCESS") > 0);

        assertEquals(0, popups("RECHARGE SUCCESS"));
        // The bell's list is read from the "notif" string in the "notif_pref" preferences, which
        // must contain the title.
        assertTrue(confirm.getSharedPreferences("notif_pref", Context.MODE_PRIVATE).getString("notif", "").contains("RECHARGE SUCCESS"));
    }
}

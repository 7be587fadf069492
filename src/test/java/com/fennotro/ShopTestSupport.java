/*
 * Gives the shop, reports and service tests one reset backend server, a logged-in seed account,
 * and helpers that seed its ledger and drive and read the screens under Robolectric. server() must
 * run first in each test, because it resets BackendServer.forApp() and the toast record, and every
 * other helper reads and changes that same shared state. login combines TestSession's login with
 * the preferences and AppUtils.currentUser fields the screens read. recharge and order debit the
 * wallet and write entries straight into BackendState, so a test can start from a history without
 * driving those flows. The waits idle the main looper so that queued replies get delivered.
 */
package com.fennotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import backend.BackendServer;
import backend.BackendState;
import backend.ShopHandlers;

import com.fennotro.data.AppUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/**
 * The backend stand-in for the reports, other
 * services and e-commerce tests (the app's one server in this JVM, reset to the seed before each
 * test) and a session of a seed account as the login leaves it: the retailer 9876543210 /
 * Retail@123 (RT1001, main wallet 5000.00, upline the distributor) or the distributor 9123456780 /
 * Distri@123 (DT2001, main wallet 25000.00).
 */
public final class ShopTestSupport {
    /**
     * The seed mobiles that account() looks up in BackendState.
     */
    public static final String RETAILER = "9876543210";
    public static final String DISTRIBUTOR = "9123456780";

    private ShopTestSupport() {
    }

    /** The app's one stand-in server in this JVM (BackendServer.forApp), back at the seed's state. */
    public static BackendServer server() throws Exception {
        // forApp returns the one server the app's base URL points to in this JVM, so all tests
        // share it. reset returns its state to the seed, and clearing ShadowToast keeps an earlier
        // test's toast from satisfying waitForToast.
        BackendServer server = BackendServer.forApp();
        server.reset();
        ShadowToast.reset();
        return server;
    }

    public static BackendState state() throws Exception {
        // This reads through forApp on every call, so it is the state of the server that the
        // current test reset.
        return BackendServer.forApp().state;
    }

    public static BackendState.Account account(String mobile) throws Exception {
        return state().account(mobile);
    }

    public static BigDecimal balance(String mobile) throws Exception {
        // This is the main-wallet balance as the backend holds it. Compare it with compareTo,
        // because BigDecimal equals also compares scale.
        return account(mobile).main;
    }

    /** Logs the seed account in through the stand-in and leaves the session where ApiRequestTask and the screens read it. */
    public static void login(String mobile) throws Exception {
        // TestSession.login posts the login request and stores the session token, key and
        // encrypted password. The lines after it add what the app's own login would also leave
        // behind.
        BackendState.Account account = account(mobile);
        TestSession.login(BackendServer.forApp(), mobile, account.password);
        Context context = ApplicationProvider.getApplicationContext();
        // The username is stored encrypted with AppUtils.encryptAes, the form the app reads back.
        // commit writes synchronously, so a screen built next already sees it.
        context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encryptAes(mobile)).commit();
        context.getSharedPreferences("pin_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("validate_pin", false).commit();
        // AppUtils.currentUser is reached through the class, so these fields stay set into later
        // tests until another login overwrites them; server() does not clear them.
        AppUtils.currentUser.setId(account.displayId);
        AppUtils.currentUser.setFname(account.firstName);
        AppUtils.currentUser.setLname(account.lastName);
        AppUtils.currentUser.setEmail(account.email);
        AppUtils.currentUser.setMobile(account.mobile);
        AppUtils.currentUser.setType(account.type);
    }

    /** A successful recharge of the account as RechargeHandlers records it (the wallet debited). */
    public static JSONObject recharge(String mobile, String number, String amount, String commission) throws Exception {
        BackendState.Account account = account(mobile);
        // The wallet is debited before the entry is recorded, so balance and history agree. A
        // malformed amount string makes new BigDecimal throw NumberFormatException before either
        // change.
        state().debit(account, BackendState.MAIN, new BigDecimal(amount));
        // Returns the recorded entry. Operator, circle, reference and message are fixed, so seeded
        // recharges differ only in number, amount and commission.
        return state().record(account, "Mobile", new BigDecimal(amount), "1", new JSONObject().put("number", number)
                .put("operator_id", "1").put("operator_name", "Airtel").put("icon", "airtel.png").put("circle_id", "1")
                .put("circle_name", "Maharashtra").put("operator_reference", "OP1").put("api_message", "Recharge successful")
                .put("commission", commission));
    }

    /**
     * An order of the account as the stand-in's PLACE_ORDER keeps it: two 1 kg packs of rice (216
     * after the discount, with 40 delivery: 256) paid from the main wallet (debited), in the given
     * OrderStatus ("1" processing, "4" delivered, today; expected in five days); its order_id.
     */
    public static String order(String mobile, String status) throws Exception {
        BackendState.Account account = account(mobile);
        // 256 is the order total below: 2 packs × 120.00 = 240, less the 10% discount of 24 = 216,
        // plus 40 delivery = 256.
        state().debit(account, BackendState.MAIN, new BigDecimal("256"));
        // Both dates use the yyyy-MM-dd HH:mm:ss form in the JVM's default zone. expected is now
        // plus 5 × 86,400,000 ms, which is five days.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 5 * 86400000L));
        JSONObject line = new JSONObject().put("order_details_id", "5002-1").put("product_details_id", "10011")
                .put("product_id", "1001").put("product_name", "Basmati Rice").put("image", "rice.png").put("quantity", "2")
                .put("unit_price", "120.00").put("discount_rate", "10").put("discount_amount", "24").put("size", "1")
                .put("measurement_unit", "kg").put("unit_name", "Pack").put("cgst_rate", "0").put("cgst_amount", "0")
                .put("sgst_rate", "0").put("sgst_amount", "0").put("igst_rate", "5").put("igst_amount", "10.29")
                .put("total_amount", "216").put("is_product_returnable", "1").put("is_returned", "0");
        JSONObject order = new JSONObject().put("order_id", "5002").put("order_number", "OD5002").put("order_date", now)
                .put("expected_delivery_date", expected).put("payment_type", "2").put("order_type", "1")
                .put("order_status", status).put("payment_status", "1").put("total_product_amount", "216")
                .put("delivery_charges", "40").put("total_amount", "256").put("total_discount", "24").put("name", "Ravi Kumar")
                .put("mobile_number", mobile).put("address", "12 Market Road").put("city", "Shivajinagar").put("district", "Pune")
                .put("state", "Maharashtra").put("pincode", "411001").put("order_details", new JSONArray().put(line))
                .put("tracking", new JSONArray().put(new JSONObject().put("order_status", status).put("status_date", now)));
        // The order is appended directly to the account's orders list that ShopHandlers serves, so
        // the order screens find it on their next request. The ids are fixed, so each call adds
        // another order with order_id 5002.
        ShopHandlers.list(account, "orders").put(order);
        return "5002";
    }

    /** Idles the main looper while replies come, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // TestSession.waitFor gives up after 1500 rounds with a 20 ms sleep each, about 30 s plus
        // idling, and then throws AssertionError.
        TestSession.waitFor(condition);
    }

    public static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a wanted toast that is followed by another before
        // a poll is not seen.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Idles a while when the point is that nothing happens. */
    public static void settle() throws InterruptedException {
        // This runs 50 rounds of idling plus a 20 ms sleep, about one second for background
        // replies to reach the looper, with no condition to end it early.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next screen the activity starts, once it does (permission requests, which have no component, are passed over). */
    public static Intent waitForStarted(Activity activity) throws InterruptedException {
        // Permission requests have no component, so they are consumed here to keep them from
        // hiding the next real screen. The loop only peeks at that screen, leaving it queued for
        // getNextStartedActivity below.
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                shadowOf(activity).getNextStartedActivity();
                next = shadowOf(activity).peekNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the visible text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the walk stops there. The order is
        // depth-first, with a parent before its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons and edit texts are TextView subclasses, so their texts are collected too. Empty
        // texts are kept.
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Clicks the visible view under root whose text is text, or whose parent holds that text (dialog buttons); false when none. */
    public static boolean clickText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View target = root;
            // This walks up from the matching text to the first clickable ancestor, such as a row
            // that holds a label. If there is none, the click goes to the topmost View parent, and
            // performClick's result is returned.
            while (!target.isClickable() && target.getParent() instanceof View)
                target = (View) target.getParent();
            return target.performClick();
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (clickText(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    public static String screen(Activity activity) {
        // Produces one line of every visible text in the window, e.g. texts Home and Wallet give
        // "Home | Wallet".
        return String.join(" | ", texts(activity.getWindow().getDecorView()));
    }
}

/*
 * Exercises the prisavan AEPS screens against the AEPS backend from AepsTestSupport. Each test
 * resets that server, logs in and enables AePS in HomeActivity's static status list, then either
 * enters through MoneyTransferAEPS's tile or builds a module screen directly. The withdrawal test
 * walks the full path: the bank search returns a bank by activity result, and an RD capture intent
 * is answered with RdServiceDevice's capture data. After the confirm dialog is accepted, the test
 * checks the result dialog, the AEPS balance, the activity's result and the history list.
 * Robolectric starts no activities itself, so each started intent is built by hand and results are
 * fed back with receiveResult.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.fennotro.money_transfer.aeps.AepsTestSupport;
import com.prisavan.fragment.CashWithdrawalFragment;
import com.prisavan.fragment.SearchBankActivity;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import rdservice.RdServiceDevice;

/**
 * The prisavan AEPS module over its SOAP service (the ksoap2 stand-in against the backend
 * stand-in): AepsNewActivity opens a session and hosts the cash withdrawal form; the bank search
 * lists the bank master and hands the picked bank back; a cash withdrawal through the RD
 * service stand-in (DoAepsTxn) credits the AEPS wallet, is handed back to the caller and is listed
 * in the AEPS history; a short
 * Aadhaar number is refused. The module's own start: SplashScreen opens AuthActivity once the
 * permissions are granted, and AuthActivity refuses blank credentials.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrisavanAepsTest {

    @Before
    public void logIn() throws Exception {
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        // serviceStatuses is static, so it is cleared before the add; this leaves AePS as the
        // only, enabled entry, whatever earlier tests put there.
        com.fennotro.HomeActivity.serviceStatuses.clear();
        com.fennotro.HomeActivity.serviceStatuses.add(new com.fennotro.data.ServiceStatus("AePS", true, "13"));
        // The form reads the device id (ANDROID_ID on Android 10 and later) when it opens.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** MoneyTransferAEPS' AEPS tile: AEPS_URL's merchant and config start the module (request 111). */
    private AepsNewActivity open() throws Exception {
        com.fennotro.money_transfer.MoneyTransferAEPS menu = Robolectric.buildActivity(com.fennotro.money_transfer.MoneyTransferAEPS.class).setup().get();
        menu.findViewById(in.srplus.R.id.aeps).performClick();
        // The tile starts AepsNewActivity for result; the helper returns that intent once it is
        // queued, and its component is checked before the activity is built.
        Intent intent = AepsTestSupport.waitForStartedForResult(menu);
        assertEquals(AepsNewActivity.class.getName(), intent.getComponent().getClassName());
        AepsNewActivity activity = Robolectric.buildActivity(AepsNewActivity.class, intent).setup().get();
        // The form is a fragment that arrives after the session opens, so the wait requires both
        // the fragment and its view before callers look up fields in it.
        AepsTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container) != null
                && activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container).getView() != null);
        return activity;
    }

    @Test
    public void sessionOpensTheCashWithdrawalForm() throws Exception {
        AepsNewActivity activity = open();

        CashWithdrawalFragment form = (CashWithdrawalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container);
        assertEquals(AepsTestSupport.MOBILE, form.getMerchantID());
        // The token is only checked for being non-empty, because the server issues a new one for
        // each session.
        assertTrue(form.getToken().length() > 0);
    }

    @Test
    public void shortAadhaarNumberShowsItsError() throws Exception {
        AepsNewActivity activity = open();
        View form = activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container).getView();

        ((TextView) form.findViewById(R.id.edtxAdharNo)).setText("1234 5678");
        form.findViewById(R.id.btnCapture).performClick();

        assertEquals("Please Enter Aadhaar Number", ((TextView) form.findViewById(R.id.aadhar_error)).getText().toString());
    }

    /** The row of the bank search's list that shows this text, or null. */
    private static View rowShowing(ViewGroup list, String text) {
        // Only children that have been laid out are scanned, so the caller must measure and lay
        // out the RecyclerView first; rows outside the laid-out area are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text))
                return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Depth-first search: a TextView matches when its text equals the target ignoring case, a
     * ViewGroup matches when any descendant matches, and other views never match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView)
            return text.equalsIgnoreCase(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
            }
        }
        return false;
    }

    @Test
    public void cashWithdrawalCreditsTheAepsWalletAndIsHandedBack() throws Exception {
        AepsTestSupport.installRdService();
        BigDecimal before = AepsTestSupport.aepsBalance();
        AepsNewActivity activity = open();
        View form = activity.getSupportFragmentManager().findFragmentById(R.id.aeps_container).getView();
        // A network fix is simulated before the form is used, so a location is available when the
        // withdrawal flow asks LocationManager for one.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);

        form.findViewById(R.id.search_bank).performClick();
        Intent search = AepsTestSupport.waitForStartedForResult(activity);
        SearchBankActivity banks = Robolectric.buildActivity(SearchBankActivity.class, search).setup().get();
        RecyclerView list = banks.findViewById(R.id.category_rcy_view);
        AepsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Laying the list out in a 1000 by 4000 box creates child views for its rows; without
        // this, getChildCount is 0 and rowShowing returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        rowShowing(list, "HDFC Bank").performClick();
        // The search's result intent is fed back to the host with 111 as the result code, the same
        // code SearchBankActivity sets, as the last test asserts.
        shadowOf(activity).receiveResult(search, 111, shadowOf(banks).getResultIntent());

        ((TextView) form.findViewById(R.id.edtxAdharNo)).setText("5678 5678 5678");
        ((TextView) form.findViewById(R.id.edtxCusNo)).setText(AepsTestSupport.CUSTOMER_MOBILE);
        ((TextView) form.findViewById(R.id.edtxAmount)).setText("500");
        ((RadioGroup) form.findViewById(R.id.radiogroup_device)).check(0);
        // Capture starts the RD service's CAPTURE action for result. Its PID_OPTIONS extra is
        // handed to the device's capture to build the reply returned on the next lines.
        form.findViewById(R.id.btnCapture).performClick();
        Intent capture = AepsTestSupport.waitForStartedForResult(activity);
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, RdServiceDevice.mantra().capture(capture.getStringExtra("PID_OPTIONS")));
        // The captured data leads to a confirm dialog, and OK on it sends the withdrawal.
        AlertDialog confirm = AepsTestSupport.waitForDialog();
        confirm.findViewById(R.id.buttonOk).performClick();
        // The result dialog is a new one, so the wait requires a showing dialog that is not
        // confirm and that contains status_txt.
        AepsTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.status_txt) != null);

        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.status_txt);
        assertEquals("Success", status.getText().toString());
        // compareTo ignores scale, so a balance of 1000.00 equals 1000 here, whereas
        // BigDecimal.equals would also compare the scale.
        assertEquals(0, before.add(new BigDecimal("500")).compareTo(AepsTestSupport.aepsBalance()));
        // Back ends the activity with its result intent, which carries the response under
        // ezypay_response_inner.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("ezypay_response_inner").startsWith("Transaction Successful"));

        // The AEPS history of the same menu lists the withdrawal.
        com.fennotro.money_transfer.MoneyTransferAEPS menu = Robolectric.buildActivity(com.fennotro.money_transfer.MoneyTransferAEPS.class).setup().get();
        menu.findViewById(in.srplus.R.id.aeps_transaction_history).performClick();
        com.fennotro.money_transfer.aeps.AEPSTransactionHistory history = Robolectric.buildActivity(
                com.fennotro.money_transfer.aeps.AEPSTransactionHistory.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // Exactly one row is expected because logIn reset the server, so this withdrawal is the
        // account's only AEPS transaction.
        AepsTestSupport.waitFor(() -> history.lvTransactionList.getAdapter() != null && history.lvTransactionList.getAdapter().getCount() == 1);
        View row = history.lvTransactionList.getAdapter().getView(0, null, history.lvTransactionList);
        assertTrue(((TextView) row.findViewById(in.srplus.R.id.tvTransactionID)).getText().toString().startsWith("Tx. ID TXN"));
    }

    @Test
    public void splashScreenOpensAuthActivityOnceThePermissionsAreGranted() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Runs three seconds' worth of the main looper so the splash screen's posted steps finish
        // before the started activity is checked.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void blankCredentialsAreRefused() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();

        auth.findViewById(R.id.logintxt).performClick();

        assertEquals("Please Provide Valid Credential", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankSearchTappedOfflineIsIgnored() throws Exception {
        // A null active network makes the device read as offline before the search screen opens.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        SearchBankActivity activity = Robolectric.buildActivity(SearchBankActivity.class).setup().get();

        // Only the return value is checked: the search item must be reported as handled while
        // offline.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search)));
    }

    @Test
    public void bankSearchListsTheBankMasterAndReturnsThePickedBank() throws Exception {
        // A session is opened directly through CallWebService to get a token, because no AEPS
        // screen is there to pass one; the reply is a JSON array whose first object holds "Token".
        String session = new CallWebService().callGenerateSdkSessionID("GenerateSdkSessionID", "AUTH101", "1234", "RT1001", AepsTestSupport.MOBILE);
        String token = new JSONArray(session).getJSONObject(0).getString("Token");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchBankActivity.class);
        intent.putExtra("tokenID", token);
        intent.putExtra("from_l", "cash");
        SearchBankActivity activity = Robolectric.buildActivity(SearchBankActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.category_rcy_view);
        AepsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);

        // Tapping the first row sets the activity's result; the expected code and name are those
        // of the first entry in the server's bank master.
        list.getChildAt(0).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(111, shadowOf(activity).getResultCode());
        assertEquals("ok", result.getStringExtra("status"));
        assertEquals("607387", result.getStringExtra("bankcode"));
        assertEquals("Bank of Maharashtra", result.getStringExtra("bankname"));
    }
}

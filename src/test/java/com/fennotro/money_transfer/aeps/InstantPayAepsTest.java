/*
 * Drives the InstantPay AEPS screens against the test server and a Mantra RdServiceDevice that
 * answers the RD service's INFO and CAPTURE Intents. Most tests open AEPSActivity from an AEPSMenu
 * card with the bank, Aadhaar, mobile, device and location preset, press capture, and answer the
 * two device requests through answerDevice(). They then read the result dialog, the server's AEPS
 * wallet balance and its AEPS transactions. menu() reaches AEPSMenu as a user does, through the
 * home's Offers, the FIRST20 promocode and AllServices, while open(int) builds AEPSMenu directly.
 * Other tests cover bank picking, Aadhaar QR scanning, the settlement OTP, input checks, a failed
 * capture, and a withdrawal refused without the day's AEPS login.
 */
package com.fennotro.money_transfer.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.HomeActivity;
import com.fennotro.HomeTest;
import com.fennotro.OffersActivity;
import com.fennotro.ShopTestSupport;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSLogin;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.money_transfer.aeps.instant_pay.BarcodeScanner;
import com.fennotro.money_transfer.aeps.instant_pay.SelectBank;
import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;
import com.fennotro.data.ApiUrls;
import com.fennotro.services.AllServices;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;
import rdservice.RdServiceDevice;

/**
 * InstantPay AEPS through the RD service stand-in: with the seed retailer's AEPS login of the day,
 * a cash withdrawal opened from AEPSMenu (reached from the home) credits the AEPS wallet and is
 * recorded; without it the withdrawal is refused until the day's AEPS login (AEPSLogin).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InstantPayAepsTest {
    /**
     * Each test instance has its own device; failedFingerprintCaptureSendsNoTransaction sets
     * placeFinger to false on it to make the capture fail.
     */
    private final RdServiceDevice device = RdServiceDevice.mantra();

    @Before
    public void logIn() throws Exception {
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        AepsTestSupport.installRdService();
    }

    /** The INFO and CAPTURE round of the RD service after a capture button: INFO is code 0, CAPTURE 1. */
    private void answerDevice(Activity activity) throws Exception {
        // INFO must come before CAPTURE; each request is answered with RESULT_OK and the device's
        // reply before the next one is awaited.
        Intent info = AepsTestSupport.waitForStartedForResult(activity);
        assertEquals("in.gov.uidai.rdservice.fp.INFO", info.getAction());
        shadowOf(activity).receiveResult(info, Activity.RESULT_OK, device.info());
        Intent capture = AepsTestSupport.waitForStartedForResult(activity);
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        // The capture reply is built from the PID_OPTIONS the activity sent, so the device answers
        // exactly the options the app asked for.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, device.capture(capture.getStringExtra("PID_OPTIONS")));
    }

    private void aepsLogin() throws Exception {
        AEPSLogin login = Robolectric.buildActivity(AEPSLogin.class).setup().get();
        // The location is set on the activity's fields before the login is sent.
        login.latitude = 18.52;
        login.longitude = 73.85;
        login.aadhaarInput.setText(AepsTestSupport.AADHAAR);
        login.deviceChipGroup.check(R.id.chipMantra);
        login.findViewById(R.id.btnLogin).performClick();
        answerDevice(login);
        // The login screen finishes once the server accepts the captured fingerprint.
        AepsTestSupport.waitFor(login::isFinishing);
    }

    private AEPSActivity openCashWithdrawal() throws Exception {
        return open(R.id.cashWithdrawalFrame);
    }

    /** AEPSMenu as a user reaches it: the home's Offers, the promocode card's services (AllServices), AEPS. */
    private AEPSMenu menu() throws Exception {
        HomeActivity home = HomeTest.homeAfterLogin(AepsTestSupport.MOBILE, AepsTestSupport.PASSWORD);
        // Selecting the Offers item only records the started Intent; each later screen is built
        // from the Intent the previous one started.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.miOffers));
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class, AepsTestSupport.waitForStarted(home)).setup().get();
        // clickText is retried until the offers have loaded and a view showing FIRST20 has been
        // clicked.
        AepsTestSupport.waitFor(() -> ShopTestSupport.clickText(offers.offerLayout, "FIRST20"));
        AllServices services = Robolectric.buildActivity(AllServices.class, AepsTestSupport.waitForStarted(offers)).setup().get();
        AepsTestSupport.waitFor(() -> ShopTestSupport.clickText(services.getWindow().getDecorView(), services.getString(R.string.aeps)));
        return Robolectric.buildActivity(AEPSMenu.class, AepsTestSupport.waitForStarted(services)).setup().get();
    }

    /** The service of that AEPSMenu card, with the seed customer's bank, Aadhaar and mobile filled in. */
    private AEPSActivity open(int card) throws Exception {
        return open(Robolectric.buildActivity(AEPSMenu.class).setup().get(), card);
    }

    private AEPSActivity open(AEPSMenu menu, int card) throws Exception {
        menu.findViewById(card).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        AEPSActivity activity = Robolectric.buildActivity(AEPSActivity.class, intent).setup().get();
        // Banks load asynchronously; once they have, selectedBank is set to the first bank and its
        // name is copied into the field, so SelectBank is not used.
        AepsTestSupport.waitFor(() -> activity.allBanks != null && activity.allBanks.size() > 0);
        activity.latitude = 18.52;
        activity.longitude = 73.85;
        activity.selectedBank = activity.allBanks.get(0);
        activity.bankEditText.setText(activity.selectedBank.getBank_name());
        activity.aadhaarEditText.setText(AepsTestSupport.AADHAAR);
        activity.mobileEditText.setText(AepsTestSupport.CUSTOMER_MOBILE);
        activity.deviceChipGroup.check(R.id.chipMantra);
        // Every input is filled, so only the field a test changes can fail validation.
        activity.termsCheckBox.setChecked(true);
        return activity;
    }

    @Test
    public void cashWithdrawalCreditsTheAepsWalletAndShowsTheResult() throws Exception {
        BigDecimal before = AepsTestSupport.aepsBalance();
        // The count is taken first, so the check for one more transaction does not depend on how
        // many the seed data holds.
        int recorded = AepsTestSupport.server().state.transactions(AepsTestSupport.account(), "AEPS").size();
        AEPSActivity activity = open(menu(), R.id.cashWithdrawalFrame);
        activity.amountEditText.setText("500");

        activity.captureButton.performClick();
        answerDevice(activity);
        AlertDialog result = AepsTestSupport.waitForDialog();

        assertEquals(activity.getString(R.string.transaction_success), ((TextView) result.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("500.00", ((TextView) result.findViewById(R.id.tvAmount)).getText().toString());
        // The customer's bank balance of 25000.00, as the balance enquiry shows it, drops by the
        // 500 withdrawn to 24500.00, while the retailer's AEPS wallet rises by 500.
        assertEquals("24500.00", ((TextView) result.findViewById(R.id.tvBalance)).getText().toString());
        assertEquals(0, before.add(new BigDecimal("500")).compareTo(AepsTestSupport.aepsBalance()));
        List<JSONObject> transactions = AepsTestSupport.server().state.transactions(AepsTestSupport.account(), "AEPS");
        assertEquals(recorded + 1, transactions.size());
        // The newest transaction comes first in the server's list, and its id must match the one
        // the dialog shows.
        assertEquals(((TextView) result.findViewById(R.id.tvTransactionID)).getText().toString(), transactions.get(0).getString("txn_id"));

        // OK on a successful withdrawal closes the screen.
        result.findViewById(R.id.btnOK).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void balanceEnquiryShowsTheCustomersBalance() throws Exception {
        AEPSActivity activity = open(menu(), R.id.balanceEnquiryFrame);

        activity.captureButton.performClick();
        answerDevice(activity);
        AlertDialog result = AepsTestSupport.waitForDialog();

        // Only the last four digits of the account number are shown; the rest are masked with X.
        assertEquals("25000.00", ((TextView) result.findViewById(R.id.tvAccountBalance)).getText().toString());
        assertEquals("XXXXXXXX4321", ((TextView) result.findViewById(R.id.tvAccountNumber)).getText().toString());
    }

    @Test
    public void miniStatementOpensTheStatementWithAnEarlierWithdrawal() throws Exception {
        Map<String, String> withdrawal = new LinkedHashMap<>();
        withdrawal.put("service", "2");
        withdrawal.put("aadhaar_uid", AepsTestSupport.AADHAAR);
        withdrawal.put("bankiin", "607094");
        withdrawal.put("errCode", "0");
        withdrawal.put("pidData", "MIIBase64Block");
        withdrawal.put("amount", "1200");
        // This earlier withdrawal of 1200 is posted directly, so the statement balance is 25000.00
        // minus 1200, which is 23800.00, and the statement's first row is that withdrawal.
        AepsTestSupport.post(ApiUrls.AEPS_TRANSACTION, withdrawal);
        AEPSActivity activity = open(menu(), R.id.miniStatementFrame);

        activity.captureButton.performClick();
        answerDevice(activity);
        // The mini statement starts ViewStatement as a plain activity, not for a result as the
        // device requests are.
        Intent statement = AepsTestSupport.waitForStarted(activity);

        assertEquals(ViewStatement.class.getName(), statement.getComponent().getClassName());
        ViewStatement screen = Robolectric.buildActivity(ViewStatement.class, statement).setup().get();
        assertEquals(screen.getString(R.string.rupee) + " 23800.00", ((TextView) screen.findViewById(R.id.tvAccountBalance)).getText().toString());
        android.widget.ListView list = screen.findViewById(R.id.listView);
        View day = list.getAdapter().getView(0, null, list);
        assertEquals("AEPS CASH WITHDRAWAL", ((TextView) day.findViewById(R.id.tvNarration)).getText().toString());
    }

    @Test
    public void pickedBankAndScannedAadhaarCardFillTheForm() throws Exception {
        AEPSActivity activity = open(R.id.balanceEnquiryFrame);

        activity.bankEditText.performClick();
        // Tapping the bank field starts SelectBank for a result; row 1 is clicked and its result
        // Intent is handed back, which fills in HDFC Bank.
        Intent picker = AepsTestSupport.waitForStartedForResult(activity);
        SelectBank select = Robolectric.buildActivity(SelectBank.class, picker).setup().get();
        select.bankList.getAdapter().getView(1, null, select.bankList).performClick();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("HDFC Bank", activity.bankEditText.getText().toString());

        // A tap on the scan icon at the field's right end, the camera allowed.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The field needs a size before the touch. At x 590 in a 600-wide field, the touch lands
        // at the right end where the scan icon sits, and a single ACTION_UP is the event sent.
        activity.aadhaarEditText.layout(0, 0, 600, 100);
        activity.aadhaarEditText.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 590, 50, 0));
        Intent scan = AepsTestSupport.waitForStartedForResult(activity);
        BarcodeScanner reader = Robolectric.buildActivity(BarcodeScanner.class, scan).setup().get();
        scanner.ScannerView view = (scanner.ScannerView) ((android.view.ViewGroup) reader.findViewById(R.id.content_frame)).getChildAt(0);
        // The scanned QR text carries a uid attribute, and only that twelve-digit value is
        // expected in the Aadhaar field afterwards.
        view.onScan(new com.google.zxing.Result("<PrintLetterBarcodeData uid=\"567856785678\" name=\"Meena Kumar\"/>", null, null,
                com.google.zxing.BarcodeFormat.QR_CODE));
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(reader).getResultIntent());

        assertEquals("567856785678", activity.aadhaarEditText.getText().toString());
    }

    /** AEPSSettlement with a saved beneficiary (nothing in the app starts it: see the report). */
    private AEPSSettlement openSettlement() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AEPSSettlement.class);
        // The beneficiary travels in the Intent as the Beneficiary extra, so these tests need no
        // beneficiary saved on the server.
        intent.putExtra("Beneficiary", new AEPSBeneficiary("7001", "Ravi Kumar", "30112345678", "SBIN0000001", "State Bank of India", "1", "1"));
        return Robolectric.buildActivity(AEPSSettlement.class, intent).setup().get();
    }

    @Test
    public void settlementOtpIsSentAndOpensTheTransfer() throws Exception {
        AEPSSettlement settlement = openSettlement();
        ((android.widget.AutoCompleteTextView) settlement.findViewById(R.id.txtTransactionMode)).setText(settlement.getString(R.string.imps), false);
        ((TextView) settlement.findViewById(R.id.txtAmount)).setText("300");

        settlement.findViewById(R.id.btnSendOTP).performClick();
        // The transfer button becomes visible only once the OTP has been sent, so the test waits
        // for it.
        AepsTestSupport.waitFor(() -> settlement.findViewById(R.id.btnTransfer).getVisibility() == View.VISIBLE);

        assertEquals("OTP sent to your registered mobile number", ShadowToast.getTextOfLatestToast());
        // The server keeps the OTP under "aeps:" plus the retailer's mobile, and it must be six
        // characters long; after sending, the amount field is locked.
        assertEquals(6, AepsTestSupport.server().state.otps.get("aeps:" + AepsTestSupport.MOBILE).length());
        assertTrue(!settlement.findViewById(R.id.txtAmount).isEnabled());
    }

    @Test
    public void settlementOtpNeedsATransferMode() throws Exception {
        AEPSSettlement settlement = openSettlement();
        ((TextView) settlement.findViewById(R.id.txtAmount)).setText("300");

        settlement.findViewById(R.id.btnSendOTP).performClick();

        // Without a transfer mode, the OTP request is refused with a toast.
        assertEquals(settlement.getString(R.string.please_select_transaction_mode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortAadhaarNumberIsRefusedBeforeTheDeviceIsAsked() throws Exception {
        AEPSActivity activity = openCashWithdrawal();
        // Eight digits falls short of the twelve in an Aadhaar number, so validation fails and no
        // device request is started.
        activity.aadhaarEditText.setText("12341234");
        activity.amountEditText.setText("500");

        activity.captureButton.performClick();

        assertEquals(activity.getString(R.string.please_enter_valid_aadhar_number), activity.aadhaarEditText.getError().toString());
        assertNull(AepsTestSupport.nextStartedForResult(activity));
    }

    @Test
    public void failedFingerprintCaptureSendsNoTransaction() throws Exception {
        BigDecimal before = AepsTestSupport.aepsBalance();
        AEPSActivity activity = openCashWithdrawal();
        activity.amountEditText.setText("500");
        // With placeFinger false, the device answers CAPTURE with a failure, which the activity
        // reports in a toast.
        device.placeFinger = false;

        activity.captureButton.performClick();
        answerDevice(activity);
        // The main looper is idled so that the toast posted after the capture result exists before
        // it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("Capture timed out", ShadowToast.getTextOfLatestToast());
        // An unchanged wallet balance shows that no transaction was sent.
        assertEquals(0, before.compareTo(AepsTestSupport.aepsBalance()));
    }

    @Test
    public void withdrawalWithoutTheDaysAepsLoginFailsAndClosesTheScreen() throws Exception {
        // Removing aeps_login from the account's data makes the server treat the day's AEPS login
        // as missing.
        AepsTestSupport.account().data.remove("aeps_login");
        BigDecimal before = AepsTestSupport.aepsBalance();
        AEPSActivity activity = openCashWithdrawal();
        activity.amountEditText.setText("500");

        activity.captureButton.performClick();
        answerDevice(activity);
        AlertDialog result = AepsTestSupport.waitForDialog();

        assertEquals("Please complete the AEPS login first", ((TextView) result.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(0, before.compareTo(AepsTestSupport.aepsBalance()));
        // The reply marks the login as missing, so OK closes the screen.
        result.findViewById(R.id.btnOK).performClick();
        assertTrue(activity.isFinishing());

        // AEPSLogin (as MoneyTransferAEPSNew opens it) does the day's login.
        aepsLogin();
        // BANKING_DETAILS now reports aeps_login_status "1", which shows that aepsLogin() restored
        // the day's login.
        assertEquals("1", new JSONObject(AepsTestSupport.post(ApiUrls.BANKING_DETAILS, new LinkedHashMap<>())).getString("aeps_login_status"));
    }
}

/*
 * Drives the AEPS screens under Robolectric against the test server that AepsTestSupport resets
 * and logs into before each test. Most paths start from a click on a TeldevikAEPSMenu tile, and
 * the intent it started is used to build the next activity. answerDevice then answers the two
 * biometric requests in order: first the device info, then the capture. fill prepares
 * TeldevikAEPSActivity by choosing the first bank through TeldevikSelectBank and entering the
 * customer's fields. Results are read from a dialog or a started intent, and AEPS wallet balances
 * are compared before and after to show whether money moved.
 */
package com.fennotro.money_transfer.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;
import com.fennotro.money_transfer.aeps.teldevik.AEPSLogin2FA;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikSelectBank;
import com.fennotro.reports.RechargeReport;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;
import rdservice.RdServiceDevice;

/**
 * Teldevik AEPS from TeldevikAEPSMenu: a balance enquiry and a mini statement go straight
 * to TeldevikAEPSActivity; a cash withdrawal first passes AEPSLogin2FA, whose auth key the
 * transaction carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TeldevikAepsTest {
    /**
     * A single simulated biometric device for the whole class. info() gives the reply to the first
     * device request, and capture() builds the second reply from the PID options the screen put in
     * its request.
     */
    private final RdServiceDevice device = RdServiceDevice.mantra();

    @Before
    public void logIn() throws Exception {
        // Resetting first removes balances and records left by an earlier test before the new
        // login, so the before and after balance comparisons start from the server's starting
        // state.
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        // Every test reaches a fingerprint capture, so the RD service is installed for all of them
        // here.
        AepsTestSupport.installRdService();
    }

    /**
     * The order matters: the screen asks for the device info first and only then sends the capture
     * request. The capture request's PID_OPTIONS extra is passed back into device.capture, so the
     * reply answers that exact request.
     */
    private void answerDevice(Activity activity) throws Exception {
        Intent info = AepsTestSupport.waitForStartedForResult(activity);
        shadowOf(activity).receiveResult(info, Activity.RESULT_OK, device.info());
        Intent capture = AepsTestSupport.waitForStartedForResult(activity);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, device.capture(capture.getStringExtra("PID_OPTIONS")));
    }

    /**
     * Returns a TeldevikAEPSActivity that is filled and ready for captureButton. The caller's
     * intent decides the service and, for a withdrawal, carries what AEPSLogin2FA added.
     */
    private TeldevikAEPSActivity fill(Intent intent) throws Exception {
        TeldevikAEPSActivity activity = Robolectric.buildActivity(TeldevikAEPSActivity.class, intent).setup().get();
        // The bank list loads asynchronously after setup; opening the picker before it has entries
        // would leave nothing to choose.
        AepsTestSupport.waitFor(() -> activity.bankList != null && activity.bankList.size() > 0);
        // The coordinates are assigned straight onto the fields, so the test does not depend on
        // any location source.
        activity.latitude = 18.52;
        activity.longitude = 73.85;
        // The bank is picked in TeldevikSelectBank, which the bank field opens with the list.
        activity.bankField.performClick();
        // The picker is started for a result, so one intent serves two purposes: it builds
        // TeldevikSelectBank and it routes the chosen bank back through receiveResult.
        Intent picker = AepsTestSupport.waitForStartedForResult(activity);
        TeldevikSelectBank select = Robolectric.buildActivity(TeldevikSelectBank.class, picker).setup().get();
        select.bankListView.getAdapter().getView(0, null, select.bankListView).performClick();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // Clears the started-activity record, which still holds the picker's intent, so the later
        // waits in answerDevice see only the device requests.
        shadowOf(activity).clearNextStartedActivities();
        // The field now shows the first bank of the loaded list, which proves the picker's result
        // was applied.
        assertEquals(activity.bankList.get(0).getBankName(), activity.bankField.getText().toString());
        activity.aadhaarField.setText(AepsTestSupport.AADHAAR);
        activity.mobileField.setText(AepsTestSupport.CUSTOMER_MOBILE);
        // The chip matches the simulated device held in the class field.
        activity.deviceChipGroup.check(R.id.chipMantra);
        activity.termsCheckBox.setChecked(true);
        return activity;
    }

    /**
     * Builds a fresh menu, taps the given tile and returns the intent the tile started. Tests
     * build the next screen from it exactly as the menu would open it.
     */
    private Intent menuIntent(int item) {
        TeldevikAEPSMenu menu = Robolectric.buildActivity(TeldevikAEPSMenu.class).setup().get();
        menu.findViewById(item).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void balanceEnquiryShowsTheCustomersBalance() throws Exception {
        TeldevikAEPSActivity activity = fill(menuIntent(R.id.balanceEnquiryFrame));

        activity.captureButton.performClick();
        answerDevice(activity);
        AlertDialog dialog = AepsTestSupport.waitForDialog();

        // 25000.00 is the balance the reset server holds for the test customer; an enquiry moves
        // no money.
        assertEquals("25000.00", ((TextView) dialog.findViewById(R.id.tvAccountBalance)).getText().toString());
    }

    @Test
    public void miniStatementOpensTheStatementWithTheBalance() throws Exception {
        TeldevikAEPSActivity activity = fill(menuIntent(R.id.miniStatementFrame));

        activity.captureButton.performClick();
        answerDevice(activity);
        // A mini statement ends in a started ViewStatement rather than a dialog, and the balance
        // travels as a string extra.
        Intent statement = AepsTestSupport.waitForStarted(activity);

        assertEquals(ViewStatement.class.getName(), statement.getComponent().getClassName());
        assertEquals("25000.00", statement.getStringExtra("balance"));
    }

    @Test
    public void cashWithdrawalAfterTwoFactorAuthenticationCreditsTheWallet() throws Exception {
        BigDecimal before = AepsTestSupport.aepsBalance();
        // The cash withdrawal tile opens AEPSLogin2FA instead of the transaction screen.
        AEPSLogin2FA login = Robolectric.buildActivity(AEPSLogin2FA.class, menuIntent(R.id.cashWithdrawalFrame)).setup().get();
        login.latitude = 18.52;
        login.longitude = 73.85;
        login.aadhaarInput.setText(AepsTestSupport.AADHAAR);
        login.deviceChipGroup.check(R.id.chipMantra);
        login.findViewById(R.id.btnLogin).performClick();
        answerDevice(login);
        // After a successful authentication the login screen starts TeldevikAEPSActivity. That
        // intent is filled next, so the auth key it carries reaches the transaction.
        Intent next = AepsTestSupport.waitForStarted(login);
        assertEquals(TeldevikAEPSActivity.class.getName(), next.getComponent().getClassName());

        TeldevikAEPSActivity activity = fill(next);
        activity.amountField.setText("2000");
        activity.captureButton.performClick();
        answerDevice(activity);
        AlertDialog result = AepsTestSupport.waitForDialog();

        assertEquals(activity.getString(R.string.transaction_success), ((TextView) result.findViewById(R.id.tvStatus)).getText().toString());
        // The customer's account goes from 25000.00 to 23000.00 after the 2000 withdrawal, while
        // the next check expects the AEPS wallet to rise by the same 2000.
        assertEquals("23000.00", ((TextView) result.findViewById(R.id.tvBalance)).getText().toString());
        assertEquals(0, before.add(new BigDecimal("2000")).compareTo(AepsTestSupport.aepsBalance()));

        // A withdrawal is no recharge: the recharge report's totals leave it out.
        RechargeReport report = Robolectric.buildActivity(RechargeReport.class).setup().get();
        // The report loads its totals asynchronously, so the wait is for the text to be set at all
        // before checking that it is zero.
        AepsTestSupport.waitFor(() -> report.todayTotalView.getText().length() > 0);
        assertEquals("0", report.todayTotalView.getText().toString());
        assertEquals("0.00", report.todayAmountView.getText().toString());
    }

    @Test
    public void cancelledFingerprintCaptureKeepsTheAuthenticationScreen() throws Exception {
        AEPSLogin2FA login = Robolectric.buildActivity(AEPSLogin2FA.class, menuIntent(R.id.cashWithdrawalFrame)).setup().get();
        login.latitude = 18.52;
        login.longitude = 73.85;
        login.aadhaarInput.setText(AepsTestSupport.AADHAAR);
        login.deviceChipGroup.check(R.id.chipMantra);
        login.findViewById(R.id.btnLogin).performClick();
        Intent info = AepsTestSupport.waitForStartedForResult(login);
        shadowOf(login).receiveResult(info, Activity.RESULT_OK, device.info());
        Intent capture = AepsTestSupport.waitForStartedForResult(login);

        // Only the info request is answered normally. The capture returns RESULT_CANCELED with no
        // data, and the screen must stay open for another attempt.
        shadowOf(login).receiveResult(capture, Activity.RESULT_CANCELED, null);

        assertFalse(login.isFinishing());
    }

    @Test
    public void cashWithdrawalWithoutTheAuthKeyIsRefusedAndClosesTheScreen() throws Exception {
        BigDecimal before = AepsTestSupport.aepsBalance();
        // The intent is built by hand with only the service type, so no auth key from AEPSLogin2FA
        // is present.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", servicetypes.AepsServiceType.CASH_WITHDRAWAL);
        TeldevikAEPSActivity activity = fill(intent);
        activity.amountField.setText("2000");

        activity.captureButton.performClick();
        answerDevice(activity);
        AlertDialog result = AepsTestSupport.waitForDialog();

        assertEquals("Please complete the daily authentication", ((TextView) result.findViewById(R.id.tvMessage)).getText().toString());
        // The refusal leaves the AEPS wallet unchanged, and dismissing the message with OK
        // finishes the activity.
        assertEquals(0, before.compareTo(AepsTestSupport.aepsBalance()));
        result.findViewById(R.id.btnOK).performClick();
        assertTrue(activity.isFinishing());
    }
}

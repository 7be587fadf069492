/*
 * Walks a whole transfer, one activity per step, each built from the intent its predecessor
 * started, with results passed back by hand through receiveResult. The wallet balance is read from
 * the backend at three points. It is read once after the charges, once when the OTP screen opens
 * (where it must be unchanged) and once after the receipt (where it must have dropped by amount
 * plus fee). The second test builds the transfer screen straight from a handmade intent to check
 * the mode check, which runs before any charge request.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import backend.BackendState;

import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.DmtTestSupport;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import com.fennotro.EnterPIN;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * The money transfer menu's DMT (OpenGpMobileVerification opens GPMobileVerification):
 * sender check, beneficiary list, modes and charges, PIN, transfer OTP, receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GPMoneyTransferTest {

    @Before
    public void logIn() throws Exception {
        // Every test logs in first, because the balance and transaction checks read the logged-in
        // account on the test server.
        DmtTestSupport.login();
    }

    @Test
    public void transferWithItsOtpDebitsTheWalletAndOpensTheReceipt() throws Exception {
        GPMobileVerification check = Robolectric.buildActivity(GPMobileVerification.class,
                new Intent(RuntimeEnvironment.getApplication(), GPMobileVerification.class)).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        check.onBooleanResult(true);
        ((Button) DmtTestSupport.waitForDialog().findViewById(R.id.btnContinue)).performClick();
        Intent listIntent = DmtTestSupport.waitForStarted(check, GPBeneficiaries.class);
        // Confirms that the started intent names the list screen itself, and not some other screen
        // that the check might have opened.
        assertEquals(GPBeneficiaries.class.getName(), listIntent.getComponent().getClassName());

        GPBeneficiaries list = Robolectric.buildActivity(GPBeneficiaries.class, listIntent).setup().get();
        DmtTestSupport.waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() > 0);
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        row.findViewById(R.id.btnSelect).performClick();
        Intent transferIntent = DmtTestSupport.waitForStarted(list, GPMoneyTransfer.class);
        assertEquals(GPMoneyTransfer.class.getName(), transferIntent.getComponent().getClassName());

        GPMoneyTransfer transfer = Robolectric.buildActivity(GPMoneyTransfer.class, transferIntent).setup().get();
        // Transfer modes arrive asynchronously. Picking row 0 before they arrive would fail on a
        // null adapter.
        DmtTestSupport.waitFor(() -> transfer.modeInput.getAdapter() != null && transfer.modeInput.getAdapter().getCount() > 0);
        transfer.modeInput.setText(transfer.modeInput.getAdapter().getItem(0).toString(), false);
        transfer.modeInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        transfer.amountInput.setText("400");
        transfer.viewChargesButton.performClick();
        // The transfer button appears only once the charges reply has come back, so its visibility
        // serves as the signal that the charges are ready.
        DmtTestSupport.waitFor(() -> transfer.transferButton.getVisibility() == View.VISIBLE);
        // Taken after the charges are fetched, so the amount checked below reflects only the
        // transfer.
        BigDecimal before = DmtTestSupport.dmtBalance();

        transfer.transferButton.performClick();
        // The positive button of the confirmation dialog leads on to the PIN screen.
        DmtTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = DmtTestSupport.waitForStarted(transfer, EnterPIN.class);
        // Gives the transfer screen the OK result and the "Status" true extra that EnterPIN
        // returns for a right PIN. The transfer screen then asks for the transfer OTP.
        shadowOf(transfer).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        Intent otpIntent = DmtTestSupport.waitForStarted(transfer, GPTransferVerificationCode.class);
        assertEquals(GPTransferVerificationCode.class.getName(), otpIntent.getComponent().getClassName());
        // Nothing moves before the OTP is confirmed.
        assertEquals(0, before.compareTo(DmtTestSupport.dmtBalance()));

        GPTransferVerificationCode verify = Robolectric.buildActivity(GPTransferVerificationCode.class, otpIntent).setup().get();
        verify.otpView.setText(DmtTestSupport.otp(otpIntent.getStringExtra("TransactionID")));
        DmtTestSupport.waitFor(verify::isFinishing);
        // The confirmed OTP reaches the transfer screen only through this forwarded result. The
        // transfer screen then completes and opens the receipt.
        shadowOf(transfer).receiveResult(otpIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        Intent receipt = DmtTestSupport.waitForStarted(transfer, DMTReceipt.class);

        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("400", receipt.getStringExtra("Amount"));
        // 1% of 400 is under the 10.00 minimum; with 18% GST the customer fee is 11.80.
        assertEquals("11.80", receipt.getStringExtra("CCF"));
        // The wallet drops by the amount plus the customer fee: 400 + 11.80 = 411.80.
        assertEquals(0, before.subtract(new BigDecimal("411.80")).compareTo(DmtTestSupport.dmtBalance()));
        // The receipt's request ID must equal the txn_id of the first DMT transaction the server
        // recorded for this account.
        assertEquals(receipt.getStringExtra("RequestID"),
                DmtTestSupport.server().state.transactions(DmtTestSupport.account(), "DMT").get(0).getString("txn_id"));
    }

    @Test
    public void noModeChosenIsRefusedBeforeTheCharges() throws Exception {
        // Skips the check and the list by handing the transfer screen a mobile number and a
        // beneficiary directly. No mode is ever chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GPMoneyTransfer.class)
                .putExtra("MobileNumber", DmtTestSupport.MOBILE)
                .putExtra("Beneficiary", new com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary("501", "Meena Kumar", "1",
                        "123456789012", "State Bank of India", "1", "SBIN0000001", "1", "1", "", "0", "1", "1", "0"));
        GPMoneyTransfer transfer = Robolectric.buildActivity(GPMoneyTransfer.class, intent).setup().get();
        transfer.amountInput.setText("400");

        transfer.viewChargesButton.performClick();

        assertEquals(transfer.getString(R.string.please_select_mode), ShadowToast.getTextOfLatestToast());
        // The transfer button stays hidden, which shows that no charges reply arrived.
        assertEquals(View.GONE, transfer.transferButton.getVisibility());
    }
}

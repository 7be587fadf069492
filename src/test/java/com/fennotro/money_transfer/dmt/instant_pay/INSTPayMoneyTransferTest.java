/*
 * Both tests share openWithOtpSent, which walks the remitter check and the list's select button
 * into the transfer screen and brings it to the point where the OTP has been sent. The transfer
 * screen learns from the server whether an OTP is required and shows its buttons in stages:
 * send-OTP after the charges, then transfer after the OTP is sent. confirmWithPin then confirms
 * the dialog and stands in for the PIN screen's OK result. sentOtp reads the issued code from the
 * server, so one test can type it and the other can type a code that is sure to differ.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.DmtTestSupport;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * InstantPay's transfer as INSTPayBeneficiaries' select button opens it: location fix,
 * mode, charges, the transfer OTP the setting asks for, confirmation, PIN, transfer and
 * receipt; a wrong OTP is refused by the server and debits nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class INSTPayMoneyTransferTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
        // Location permission comes before the screens are built, so that the transfer screen
        // registers the callback that openWithOtpSent feeds.
        DmtTestSupport.grantLocation();
    }

    /**
     * The remitter check, the beneficiary list and its select button; then the location fix
     * through the callback the screen registered with the fused client, IMPS, an amount and a
     * remark, the charges and the OTP sent.
     */
    private INSTPayMoneyTransfer openWithOtpSent(String amount) throws Exception {
        INSTPayMobileVerification check = Robolectric.buildActivity(INSTPayMobileVerification.class).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        check.termsCheckBox.setChecked(true);
        check.onBooleanResult(true);
        INSTPayBeneficiaries list = Robolectric.buildActivity(INSTPayBeneficiaries.class, DmtTestSupport.waitForStarted(check)).setup().get();
        DmtTestSupport.waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() > 0);
        list.listView.getAdapter().getView(0, null, list.listView).findViewById(R.id.btnSelect).performClick();
        INSTPayMoneyTransfer transfer = Robolectric.buildActivity(INSTPayMoneyTransfer.class, DmtTestSupport.waitForStarted(list, INSTPayMoneyTransfer.class)).setup().get();
        // The screen fetches whether an OTP is required. Setting mode and amount before that flag
        // is set would not bring up the send-OTP button.
        DmtTestSupport.waitFor(() -> transfer.otpRequired);

        DmtTestSupport.deliverLocation(transfer.locationCallback);
        // The mode text comes from the same string resource the screen uses, so that the item
        // listener called next matches it.
        transfer.modeInput.setText(transfer.getString(R.string.imps), false);
        transfer.modeInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        transfer.amountInput.setText(amount);
        transfer.remarkInput.setText("rent");
        transfer.viewChargesButton.performClick();
        // The send-OTP button appears only after the charges reply arrives, and the transfer
        // button only after the OTP has been sent.
        DmtTestSupport.waitFor(() -> transfer.sendOtpButton.getVisibility() == View.VISIBLE);
        transfer.sendOtpButton.performClick();
        DmtTestSupport.waitFor(() -> transfer.transferButton.getVisibility() == View.VISIBLE);
        return transfer;
    }

    /** Confirms, answers the PIN screen as EnterPIN does once the PIN is right. */
    private static void confirmWithPin(INSTPayMoneyTransfer transfer) throws Exception {
        transfer.transferButton.performClick();
        DmtTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = DmtTestSupport.waitForStarted(transfer, EnterPIN.class);
        // Supplies what EnterPIN returns for a correct PIN, so that the transfer request is then
        // sent with the OTP already typed.
        shadowOf(transfer).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
    }

    private static String sentOtp() throws Exception {
        // The server keeps this flow's OTP under "dmt:instpay:" followed by the account id.
        return DmtTestSupport.server().state.otps.get("dmt:instpay:" + DmtTestSupport.account().id);
    }

    @Test
    public void transferWithItsOtpDebitsTheWalletAndOpensTheReceipt() throws Exception {
        INSTPayMoneyTransfer transfer = openWithOtpSent("400");
        // Read after the OTP is sent and before the transfer, so any change comes only from the
        // transfer itself.
        BigDecimal before = DmtTestSupport.dmtBalance();
        transfer.otpInput.setText(sentOtp());

        confirmWithPin(transfer);
        Intent receiptIntent = DmtTestSupport.waitForStarted(transfer, DMTReceipt.class);

        // The charges are read from the screen rather than worked out here, so the debit check
        // follows whatever fee the server quoted.
        BigDecimal charges = new BigDecimal(transfer.chargesText.getText().toString());
        // The wallet must fall by exactly 400 plus the quoted charges.
        assertEquals(0, before.subtract(new BigDecimal("400")).subtract(charges).compareTo(DmtTestSupport.dmtBalance()));
        List<JSONObject> recorded = DmtTestSupport.server().state.transactions(DmtTestSupport.account(), "DMT");
        assertEquals(receiptIntent.getStringExtra("RequestID"), recorded.get(0).getString("txn_id"));
        // The receipt is built from the intent the transfer started, which checks that the intent
        // carries the amount and the success status.
        DMTReceipt receipt = Robolectric.buildActivity(DMTReceipt.class, receiptIntent).setup().get();
        assertEquals("400", receipt.successAmountText.getText().toString());
        assertEquals(transfer.getString(R.string.success), receipt.statusText.getText().toString());
    }

    @Test
    public void wrongOtpIsRefusedAndDebitsNothing() throws Exception {
        INSTPayMoneyTransfer transfer = openWithOtpSent("400");
        BigDecimal before = DmtTestSupport.dmtBalance();
        // Picks whichever of the two codes differs from the one sent, so the typed code is wrong
        // whatever the server issued.
        transfer.otpInput.setText(sentOtp().equals("000000") ? "111111" : "000000");

        confirmWithPin(transfer);
        DmtTestSupport.waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(DmtTestSupport.started(transfer, DMTReceipt.class));
        // No receipt was opened and the balance is unchanged, so the refusal came before any
        // debit.
        assertEquals(0, before.compareTo(DmtTestSupport.dmtBalance()));
    }
}

/*
 * Opens InternalPaymentTransfer with the DMT wallet as source and RECHARGE as destination, and
 * waits until the screen has filled in the DMT balance and the charges. The success path goes
 * through the transfer click, the confirmation dialog and the EnterPIN result, and ends when the
 * activity finishes. Both balances are then read back from the backend state. The refusal path
 * stops at the amount field's validation error.
 */
package com.fennotro.money_transfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import backend.BackendState;

import com.fennotro.data.WalletType;
import com.fennotro.money_transfer.dmt.DmtTestSupport;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The internal payment transfer as the wallet cards open it (DMT wallet to the main
 * wallet): balances, confirmation, PIN, transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InternalPaymentTransferTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    private InternalPaymentTransfer open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InternalPaymentTransfer.class)
                .putExtra("from_wallet", WalletType.DMT).putExtra("to_wallet", WalletType.RECHARGE);
        InternalPaymentTransfer activity = Robolectric.buildActivity(InternalPaymentTransfer.class, intent).setup().get();
        // Both labels are filled from replies, so the helper waits for both before returning;
        // tests that typed or asserted earlier would race the loading.
        DmtTestSupport.waitFor(() -> !activity.dmtBalance.getText().toString().isEmpty() && !activity.charges.getText().toString().isEmpty());
        return activity;
    }

    @Test
    public void transferMovesTheAmountFromTheDmtWalletToTheMainWallet() throws Exception {
        InternalPaymentTransfer activity = open();
        assertEquals("Charges: ₹0.00", activity.charges.getText().toString());
        BackendState state = DmtTestSupport.server().state;
        // The balances are captured before the transfer so the checks compare movements, not seed
        // amounts. For example, a DMT balance of 500 must drop to 400 and the main balance must
        // rise by 100.
        BigDecimal dmt = DmtTestSupport.dmtBalance();
        BigDecimal main = state.balance(DmtTestSupport.account(), BackendState.MAIN);

        activity.amountField.setText("100");
        activity.transferButton.performClick();
        DmtTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = DmtTestSupport.waitForStarted(activity, com.fennotro.EnterPIN.class);
        // The PIN screen is never run: its result is delivered straight to the activity with
        // Status true, and that is what lets the transfer go ahead.
        shadowOf(activity).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        DmtTestSupport.waitFor(activity::isFinishing);

        // compareTo is used because BigDecimal.equals also compares scale, so 400 and 400.00 would
        // differ.
        assertEquals(0, dmt.subtract(new BigDecimal("100")).compareTo(DmtTestSupport.dmtBalance()));
        assertEquals(0, main.add(new BigDecimal("100")).compareTo(state.balance(DmtTestSupport.account(), BackendState.MAIN)));
    }

    @Test
    public void amountOverTheBalanceIsRefused() throws Exception {
        InternalPaymentTransfer activity = open();
        // One unit over the balance, the smallest whole excess: a balance of 500.00 gives
        // "501.00".
        activity.amountField.setText(DmtTestSupport.dmtBalance().add(BigDecimal.ONE).toPlainString());

        activity.transferButton.performClick();

        assertEquals(activity.getString(R.string.amount_should_be_less_than_or_equal_to_balance), activity.amountField.getError().toString());
    }
}

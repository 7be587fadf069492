/*
 * Drives AddMoney's UPI flow. setUp installs an app for chooser intents and waits for the
 * instruction text to show 100. pay() enters an amount and clicks pay, then expects a chooser
 * started for result. It feeds back UpiPayApp's response as if the payer's app had answered, then
 * waits for the status dialog. UpiPayApp.setPaid chooses that response and is reset after each
 * test. Each test compares the dialog's message and the server balance before and after the
 * payment.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.balance;
import static com.fennotro.wallet.WalletTestSupport.installUpiApp;
import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import in.srplus.R;

import java.math.BigDecimal;

import upiapp.UpiPayApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding money by UPI (AddMoney): the payee and a remark come from the stand-in, the UPI
 * app chooser opens, and what the payer's UPI app answers is reported: a payment it paid (and told
 * the backend of) credits the wallet, an unpaid one is recorded and credits nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpiAddMoneyTest {
    private AddMoney screen;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        // Registers an app for ACTION_CHOOSER, so the chooser the screen starts has a handler.
        installUpiApp(new Intent(Intent.ACTION_CHOOSER));

        screen = Robolectric.buildActivity(AddMoney.class).setup().get();
        waitFor(() -> screen.instructionText.getText().toString().contains("100"));
    }

    @After
    public void tearDown() {
        // setPaid is static; the reset keeps a paid response out of later tests.
        UpiPayApp.setPaid(false);
    }

    /** Pays the amount in the payer's UPI app (the stand-in), which answers the chooser. */
    private Dialog pay(String amount) throws Exception {
        screen.amountInput.setText(amount);
        screen.payButton.performClick();
        ShadowActivity shadow = shadowOf(screen);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // RESULT_OK is passed in both tests, so the failure test depends on what respond puts in
        // the returned data, not on the result code.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, UpiPayApp.respond(chooser.intent));
        waitFor(() -> statusDialog() != null);
        return statusDialog();
    }

    /** The status dialog (add_money_status_dialog) once it shows. */
    private static Dialog statusDialog() {
        // Returns the first dialog that is still showing and contains tvMessage, skipping any
        // other dialog shown along the way.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tvMessage) != null) {
                return dialog;
            }
        }
        // Null keeps pay() waiting until the status dialog appears.
        return null;
    }

    @Test
    public void successfulUpiPaymentCreditsTheWallet() throws Exception {
        UpiPayApp.setPaid(true);
        BigDecimal before = balance();

        Dialog dialog = pay("250");

        assertEquals(screen.getString(R.string.money_added_to_wallet_successfully),
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        // The balance is read after the dialog shows, so the credit must already be on the server
        // by then.
        assertEquals(before.add(new BigDecimal("250")), balance());
    }

    @Test
    public void failedUpiPaymentCreditsNothing() throws Exception {
        BigDecimal before = balance();

        Dialog dialog = pay("250");

        assertEquals(screen.getString(R.string.txn_failed), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        // The failure path shows txn_failed and leaves the balance exactly as it was.
        assertEquals(before, balance());
    }
}

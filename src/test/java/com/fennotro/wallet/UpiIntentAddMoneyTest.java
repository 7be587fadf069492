/*
 * Checks each screen that adds money by handing a UPI intent to an installed UPI app. The screen
 * gets its intent from the backend and starts a chooser for result; answerUpiApp answers that
 * chooser with UpiPayApp's reply. setUp registers the UPI app as the resolver for ACTION_CHOOSER
 * intents, and UpiPayApp.setPaid decides whether the reply reports a payment. tearDown clears that
 * flag, so a test that never sets it gets an unpaid reply. payCredits chains the steps: tap pay,
 * answer the chooser, then assert that the screen finished and the main balance rose by exactly
 * the amount.
 */
package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.balance;
import static com.fennotro.wallet.WalletTestSupport.installUpiApp;
import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennotro.payment_gateway.all_upi.AllUPI;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.payment_gateway.hdfc_bank.AddMoneyHDFCBank;
import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;

import in.srplus.R;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import upiapp.UpiPayApp;

/**
 * Adding money by a UPI intent (AddMoneyHDFCBank, AllUPI, AddMoneyICICI's QR string, a payment
 * into the account's own VPA from AddMoneyCashfreeVPA and RazorpayAddMoneyUPI): the intent comes from the stand-in, the
 * UPI app stand-in pays it and the payee's side tells the stand-in, which credits the wallet; the
 * screen closes on the app's SUCCESS. An unpaid intent credits nothing and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class UpiIntentAddMoneyTest {

    @Before
    public void setUp() throws Exception {
        server();
        login();
        // The resolver is keyed to an ACTION_CHOOSER intent, which is the form the screens start
        // for result, so the chooser has an app to resolve to.
        installUpiApp(new Intent(Intent.ACTION_CHOOSER));
    }

    @After
    public void tearDown() {
        // setPaid is static state shared by every test in the JVM, so it is reset here; otherwise
        // the unpaid test could inherit a paid reply from an earlier test.
        UpiPayApp.setPaid(false);
    }

    /** Waits for the chooser the screen opens and answers it as the UPI app does. */
    private static void answerUpiApp(Activity screen) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        // The chooser starts only after the screen's order reply arrives, so the test polls for
        // it; peek leaves it queued for the get below.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The result code is always RESULT_OK, whether paid or not. The paid or unpaid outcome
        // travels only in the reply data that UpiPayApp.respond builds from the chooser's own
        // intent.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, UpiPayApp.respond(chooser.intent));
    }

    /** Taps pay, answers the chooser as the UPI app does; the screen closes and the wallet holds the amount more. */
    private static void payCredits(Activity screen, View payButton, String amount) throws Exception {
        // The balance is read before tapping so the assertion below measures only this payment;
        // the shared server keeps balances from earlier tests.
        BigDecimal before = balance();
        payButton.performClick();
        answerUpiApp(screen);
        assertTrue(screen.isFinishing());
        assertEquals(before.add(new BigDecimal(amount)), balance());
    }

    /** AllUPI as the add-money menu opens it, once its limits have come. */
    private static AllUPI openAllUpi() throws Exception {
        AllUPI screen = Robolectric.buildActivity(AllUPI.class).setup().get();
        // The wait ends once the max-amount text shows 50000, the sign that the limits reply has
        // been applied; amountOverTheMaximumIsRefused relies on this before typing 60000.
        waitFor(() -> screen.maxAmountText.getText().toString().contains("50000"));
        return screen;
    }

    @Test
    public void paidHdfcIntentCreditsTheWallet() throws Exception {
        // This is set before the screen opens, so the reply given at answerUpiApp reports a paid
        // intent.
        UpiPayApp.setPaid(true);
        AddMoneyHDFCBank screen = Robolectric.buildActivity(AddMoneyHDFCBank.class).setup().get();
        waitFor(() -> screen.infoText.getText().toString().contains("100"));
        screen.amountInput.setText("300");
        payCredits(screen, screen.payButton, "300");
    }

    @Test
    public void paidAllUpiIntentCreditsTheWallet() throws Exception {
        UpiPayApp.setPaid(true);
        AllUPI screen = openAllUpi();
        screen.amountInput.setText("700");
        payCredits(screen, screen.payButton, "700");
    }

    @Test
    public void paidIciciQrIntentCreditsTheWallet() throws Exception {
        UpiPayApp.setPaid(true);
        AddMoneyICICI screen = Robolectric.buildActivity(AddMoneyICICI.class).setup().get();
        waitFor(() -> screen.minAmountText.getText().toString().contains("100"));
        screen.upiAmountInput.setText("900");
        payCredits(screen, screen.payAmountButton, "900");
    }

    @Test
    public void paidIntoTheOwnVpaCreditsTheWallet() throws Exception {
        UpiPayApp.setPaid(true);
        // As the home screen starts it when the settings reply holds no VPA: the VPA is fetched.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMoneyCashfreeVPA.class).putExtra("vpa", "");
        AddMoneyCashfreeVPA screen = Robolectric.buildActivity(AddMoneyCashfreeVPA.class, intent).setup().get();
        // The wait covers two separate texts, so the amount is typed only after both the fetched
        // VPA and the lock-amount text have been filled.
        waitFor(() -> screen.vpaText.getText().toString().equals("9876543210@standin")
                && screen.lockAmountText.getText().toString().contains("100"));
        screen.amountField.setText("650");
        payCredits(screen, screen.payButton, "650");
    }

    @Test
    public void paidRazorpayVpaIntentCreditsTheWallet() throws Exception {
        UpiPayApp.setPaid(true);
        // As AddMoneyNew's option 12 starts it, with the amount typed there.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RazorpayAddMoneyUPI.class).putExtra("Amount", "450");
        RazorpayAddMoneyUPI screen = Robolectric.buildActivity(RazorpayAddMoneyUPI.class, intent).setup().get();
        // The amount arrives in the "Amount" extra and nothing is typed, so only the VPA needs to
        // be in place before pay is tapped.
        waitFor(() -> screen.vpaText.getText().toString().equals("9876543210@standin"));
        payCredits(screen, screen.payButton, "450");
    }

    @Test
    public void unpaidIntentCreditsNothingAndTheScreenStays() throws Exception {
        // setPaid stays false here, as tearDown left it, so the UPI app's reply reports no
        // payment.
        AllUPI screen = openAllUpi();
        BigDecimal before = balance();

        screen.amountInput.setText("700");
        screen.payButton.performClick();
        answerUpiApp(screen);

        assertFalse(screen.isFinishing());
        assertEquals(before, balance());
    }

    @Test
    public void amountOverTheMaximumIsRefused() throws Exception {
        AllUPI screen = openAllUpi();

        screen.amountInput.setText("60000");
        // No wait follows the click because the refusal is expected synchronously; 60000 is above
        // the 50000 maximum the screen shows.
        screen.payButton.performClick();

        // The expected message is built from the same string resource and screen.maxAmount, so the
        // test does not depend on the message's wording.
        assertEquals(screen.getString(R.string.inst_6, screen.maxAmount), screen.amountInput.getError().toString());
    }
}

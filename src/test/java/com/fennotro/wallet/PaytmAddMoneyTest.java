package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.balance;
import static com.fennotro.wallet.WalletTestSupport.installUpiApp;
import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.payment_gateway.paytm.custom_sdk.BankAdapter;
import com.fennotro.payment_gateway.paytm.custom_sdk.BankClickListener;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;
import com.fennotro.payment_gateway.paytm.custom_sdk.UpiAppAdapter;
import com.fennotro.payment_gateway.paytm.custom_sdk.UpiAppClickListener;

import java.math.BigDecimal;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding money through Paytm by UPI: AddMoneyPaytm gets the order from the stand-in and
 * starts PaytmPaymentActivity, whose UPI app row starts the transaction; a paid transaction reaches
 * the stand-in through the order's callback and credits the wallet, and the result returns to
 * AddMoneyPaytm. Net banking lists the server's banks and, through the stand-in, ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaytmAddMoneyTest {
    private AddMoneyPaytm screen;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        installUpiApp(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"))).nonLocalizedLabel = "BHIM";

        screen = Robolectric.buildActivity(AddMoneyPaytm.class).setup().get();
        waitFor(() -> screen.paymentModeList.getAdapter() != null && screen.paymentModeList.getAdapter().getCount() > 0);
    }

    @After
    public void tearDown() {
        PaytmSDK.setPaid(false);
    }

    /** Picks the mode at the position, pays 300 and opens the Paytm screen that starts. */
    private PaytmPaymentActivity openPaytm(int position) throws Exception {
        // getView builds the row with its click listener attached, so performClick picks the mode
        // as a tap would.
        screen.paymentModeList.getAdapter().getView(position, null, screen.paymentModeList).performClick();
        screen.amountInput.setText("300");
        screen.payButton.performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The Paytm screen starts only once AddMoneyPaytm has its order, hence the wait; peek
        // leaves the intent queued.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult removes the intent from the queue, unlike the peek used
        // while waiting.
        return Robolectric.buildActivity(PaytmPaymentActivity.class, shadow.getNextStartedActivityForResult().intent).setup().get();
    }

    /** Once the Paytm screen finishes, its result returns to AddMoneyPaytm. */
    private void answer(PaytmPaymentActivity paytm) throws Exception {
        waitFor(paytm::isFinishing);
        // Passing the Paytm screen's own intent as the request lets Robolectric match it to the
        // request code AddMoneyPaytm used when it started that screen.
        shadowOf(screen).receiveResult(paytm.getIntent(), shadowOf(paytm).getResultCode(), shadowOf(paytm).getResultIntent());
    }

    /** Picks UPI (the first mode), pays 300 and answers the started Paytm screen's UPI row. */
    private PaytmPaymentActivity payByUpi() throws Exception {
        PaytmPaymentActivity paytm = openPaytm(0);
        // The first mode is expected to start the Paytm screen with payment_mode 9.
        assertEquals(9, paytm.getIntent().getIntExtra("payment_mode", 0));
        UpiAppAdapter apps = (UpiAppAdapter) paytm.optionsList.getAdapter();
        assertEquals("BHIM", apps.apps.get(0).getAppName());
        // The listener is given a null view, so it must act through the adapter and position
        // alone.
        new UpiAppClickListener(apps, 0).onClick(null);
        answer(paytm);
        return paytm;
    }

    @Test
    public void paidTransactionCreditsTheWallet() throws Exception {
        PaytmSDK.setPaid(true);
        BigDecimal before = balance();

        PaytmPaymentActivity paytm = payByUpi();

        // RESULT_OK and a TXN_SUCCESS status in the Response JSON are what AddMoneyPaytm receives
        // back.
        assertEquals(Activity.RESULT_OK, shadowOf(paytm).getResultCode());
        assertEquals("TXN_SUCCESS", new JSONObject(shadowOf(paytm).getResultIntent().getStringExtra("Response")).getString("STATUS"));
        // The balance is read only after AddMoneyPaytm finishes, by which time the credit must
        // have reached the server.
        waitFor(() -> screen.isFinishing());
        assertEquals(before.add(new BigDecimal("300")), balance());
    }

    @Test
    public void unpaidTransactionShowsTheFailureAndCreditsNothing() throws Exception {
        BigDecimal before = balance();

        payByUpi();

        // The unpaid result is reported as cancelled and AddMoneyPaytm stays open.
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(before, balance());
    }

    @Test
    public void netBankingListsTheBanksAndEndsUnpaid() throws Exception {
        BigDecimal before = balance();
        PaytmPaymentActivity paytm = openPaytm(1);
        // The bank list arrives after the Paytm screen opens, so the test waits for the adapter to
        // fill.
        waitFor(() -> paytm.optionsList.getAdapter() != null && paytm.optionsList.getAdapter().getItemCount() > 0);
        BankAdapter banks = (BankAdapter) paytm.optionsList.getAdapter();
        assertEquals("State Bank of India", banks.banks.get(0).bankName);

        // setPaid is left false here, so picking the first bank must end the transaction unpaid.
        new BankClickListener(banks, 0).onClick(null);
        answer(paytm);

        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(before, balance());
    }
}

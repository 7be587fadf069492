/*
 * Robolectric tests that walk the add-money path as a user would: the AddMoneyOptions grid, then
 * AddMoneyOptionsHeading, then AddMoneyNew, each built from the intent the previous click started.
 * Checkout, PayUCheckoutPro and UpiPayApp each hold a static paid flag that decides whether a
 * payment succeeds. Tests set the flag before paying, and tearDown clears all three so that no
 * flag carries into the next test. The balance is read before and after each payment, so a credit
 * shows up as an exact difference.
 */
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

import com.fennotro.data.PaymentOption;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.razorpay.Checkout;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.function.BiPredicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import upiapp.UpiPayApp;

/**
 * Adding money from the options grid: the net banking tile, then its Razorpay option,
 * then AddMoneyNew, whose checkout (the Razorpay stand-in) credits the wallet only when paid; the
 * option's limits are checked first. Its PayU option pays through the PayU stand-in, and the UPI
 * tile's QR string option through the UPI app stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMoneyOptionsTest {
    /**
     * The Razorpay AddMoneyNew screen built in setUp; tests for other gateways open their own
     * screen with open().
     */
    private AddMoneyNew screen;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        // "razorpay_api" names the heading intent's extra whose value is matched against each
        // option's api id.
        screen = open("razorpay_api");
    }

    /** AddMoneyOptions' net banking tile, then the option of the gateway the heading's extra names. */
    private static AddMoneyNew open(String gatewayExtra) throws Exception {
        // Tile 1 is net banking. The predicate picks the option whose api id equals the string the
        // heading intent carries under that extra.
        return open(1, (heading, option) -> heading.getStringExtra(gatewayExtra).equals(option.getApi_id()));
    }

    /** AddMoneyOptions' tile, then the heading's option that matches. */
    private static AddMoneyNew open(int tile, BiPredicate<Intent, PaymentOption> chosen) throws Exception {
        AddMoneyOptions options = Robolectric.buildActivity(AddMoneyOptions.class).setup().get();
        // The grid's adapter is set only after the options load, so asking for a tile view before
        // this wait would find none.
        waitFor(() -> options.optionsGrid.getAdapter() != null);
        // The tiles: UPI, net banking, credit card, debit card, wallet, bank transfer.
        options.optionsGrid.getAdapter().getView(tile, null, options.optionsGrid).performClick();
        Intent heading = shadowOf(options).getNextStartedActivity();

        AddMoneyOptionsHeading optionList = Robolectric.buildActivity(AddMoneyOptionsHeading.class, heading).setup().get();
        // The loop keeps the last matching position; if nothing matches, gateway stays -1.
        int gateway = -1;
        for (int i = 0; i < optionList.optionsGrid.getAdapter().getCount(); i++) {
            PaymentOption option = (PaymentOption) optionList.optionsGrid.getAdapter().getItem(i);
            if (chosen.test(heading, option)) {
                gateway = i;
            }
        }
        optionList.optionsGrid.getAdapter().getView(gateway, null, optionList.optionsGrid).performClick();
        Intent addMoney = shadowOf(optionList).getNextStartedActivity();

        return Robolectric.buildActivity(AddMoneyNew.class, addMoney).setup().get();
    }

    @After
    public void tearDown() {
        Checkout.setPaid(false);
        PayUCheckoutPro.setPaid(false);
        UpiPayApp.setPaid(false);
    }

    @Test
    public void paidNetBankingCheckoutCreditsTheWallet() throws Exception {
        Checkout.setPaid(true);
        // The balance is taken just before paying so the check is exact: for 600, the new balance
        // must equal before plus 600.
        BigDecimal before = balance();

        screen.amountInput.setText("600");
        screen.addMoneyButton.performClick();
        // The screen finishes only after the success path, so this wait orders the balance read
        // after the credit.
        waitFor(() -> screen.isFinishing());

        assertEquals(before.add(new BigDecimal("600")), balance());
        assertEquals(screen.getString(R.string.amount_added_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidCheckoutLeavesTheWalletAsItWas() throws Exception {
        BigDecimal before = balance();

        screen.amountInput.setText("600");
        screen.addMoneyButton.performClick();
        // The failure toast starts with the localized error word followed by ": ", and the rest of
        // the message is not fixed by the test.
        String error = screen.getString(R.string.error) + ": ";
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(error));

        assertFalse(screen.isFinishing());
        assertEquals(before, balance());
    }

    @Test
    public void amountAboveTheOptionsMaximumIsRefused() {
        // 60000 is above the option's maximum, so the click is refused with a field error before
        // any checkout opens.
        screen.amountInput.setText("60000");
        screen.addMoneyButton.performClick();

        // The expected error is built from the shown maximum text after trimming, so it follows
        // whatever maximum the option carries.
        assertEquals("Maximum amount to be added to wallet is \u20b9 " + screen.maximumAmountText.getText().toString().trim(),
                screen.amountInput.getError().toString());
    }

    @Test
    public void paidPayUOptionCreditsTheWallet() throws Exception {
        PayUCheckoutPro.setPaid(true);
        AddMoneyNew payu = open("payu_api");
        BigDecimal before = balance();

        payu.amountInput.setText("700");
        payu.addMoneyButton.performClick();
        // This path waits for the literal success toast instead of waiting on isFinishing.
        waitFor(() -> "Amount added successfully".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(before.add(new BigDecimal("700")), balance());
    }

    @Test
    public void paidUpiQrOptionCreditsTheWalletOnce() throws Exception {
        UpiPayApp.setPaid(true);
        installUpiApp(new Intent(Intent.ACTION_CHOOSER));
        // The UPI tile's "UPI 1" option (id 3): the stand-in's UPI string for the amount.
        AddMoneyNew upi = open(0, (heading, option) -> option.getId() == 3);
        BigDecimal before = balance();

        upi.amountInput.setText("800");
        upi.addMoneyButton.performClick();
        // The "pay with" chooser; screens started before it are passed over.
        Intent[] chooser = new Intent[1];
        waitFor(() -> {
            // Each poll pops one started-for-result intent and drops any that is not a chooser, so
            // the loop stops at the first chooser.
            ShadowActivity.IntentForResult next = shadowOf(upi).getNextStartedActivityForResult();
            if (next != null && Intent.ACTION_CHOOSER.equals(next.intent.getAction())) {
                chooser[0] = next.intent;
            }
            return chooser[0] != null;
        });
        // Robolectric never runs the UPI app, so its reply is delivered with receiveResult, using
        // data UpiPayApp.respond builds from the chooser intent.
        shadowOf(upi).receiveResult(chooser[0], Activity.RESULT_OK, UpiPayApp.respond(chooser[0]));
        waitFor(upi::isFinishing);

        // An increase of exactly 800 shows the wallet was credited once and not twice.
        assertEquals(before.add(new BigDecimal("800")), balance());
    }
}

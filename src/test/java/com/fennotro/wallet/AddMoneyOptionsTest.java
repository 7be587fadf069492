package com.fennotro.wallet;

import static com.fennotro.wallet.WalletTestSupport.balance;
import static com.fennotro.wallet.WalletTestSupport.login;
import static com.fennotro.wallet.WalletTestSupport.server;
import static com.fennotro.wallet.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fennotro.data.PaymentOption;
import com.razorpay.Checkout;

import in.srplus.R;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding money from the options grid: the net banking tile, then its Razorpay option,
 * then AddMoneyNew, whose checkout (the Razorpay stand-in) credits the wallet only when paid; the
 * option's limits are checked first.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMoneyOptionsTest {
    private AddMoneyNew screen;

    @Before
    public void setUp() throws Exception {
        server();
        login();
        AddMoneyOptions options = Robolectric.buildActivity(AddMoneyOptions.class).setup().get();
        waitFor(() -> options.optionsGrid.getAdapter() != null);
        // The tiles: UPI, net banking, credit card, debit card, wallet, bank transfer.
        options.optionsGrid.getAdapter().getView(1, null, options.optionsGrid).performClick();
        Intent heading = shadowOf(options).getNextStartedActivity();

        AddMoneyOptionsHeading optionList = Robolectric.buildActivity(AddMoneyOptionsHeading.class, heading).setup().get();
        String razorpayApi = heading.getStringExtra("razorpay_api");
        int razorpay = -1;
        for (int i = 0; i < optionList.optionsGrid.getAdapter().getCount(); i++) {
            PaymentOption option = (PaymentOption) optionList.optionsGrid.getAdapter().getItem(i);
            if (razorpayApi.equals(option.getApi_id())) {
                razorpay = i;
            }
        }
        optionList.optionsGrid.getAdapter().getView(razorpay, null, optionList.optionsGrid).performClick();
        Intent addMoney = shadowOf(optionList).getNextStartedActivity();

        screen = Robolectric.buildActivity(AddMoneyNew.class, addMoney).setup().get();
    }

    @After
    public void tearDown() {
        Checkout.setPaid(false);
    }

    @Test
    public void paidNetBankingCheckoutCreditsTheWallet() throws Exception {
        Checkout.setPaid(true);
        BigDecimal before = balance();

        screen.amountInput.setText("600");
        screen.addMoneyButton.performClick();
        waitFor(() -> screen.isFinishing());

        assertEquals(before.add(new BigDecimal("600")), balance());
        assertEquals(screen.getString(R.string.amount_added_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidCheckoutLeavesTheWalletAsItWas() throws Exception {
        BigDecimal before = balance();

        screen.amountInput.setText("600");
        screen.addMoneyButton.performClick();
        String error = screen.getString(R.string.error) + ": ";
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(error));

        assertFalse(screen.isFinishing());
        assertEquals(before, balance());
    }

    @Test
    public void amountAboveTheOptionsMaximumIsRefused() {
        screen.amountInput.setText("60000");
        screen.addMoneyButton.performClick();

        assertEquals("Maximum amount to be added to wallet is \u20b9 " + screen.maximumAmountText.getText().toString().trim(),
                screen.amountInput.getError().toString());
    }
}

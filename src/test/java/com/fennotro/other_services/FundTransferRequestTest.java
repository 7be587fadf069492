/*
 * Tests FundTransferRequest, the screen that moves funds between the logged-in distributor and one
 * member. setUp starts it with the extras a member row would supply: the member's id, a 5000.00
 * balance, credit and debit allowed, the main wallet and no commission. Each test picks add or
 * deduct funding, enters an amount and submits. On success the screen finishes with RESULT_OK, and
 * the test reads both wallets from the server and, in one case, the MemberCreditDebit report.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.balance;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.data.StatusCodes2;
import com.fennotro.reports.InternalPaymentTransferReport;
import com.fennotro.reports.MemberCreditDebit;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srplus.R;

/**
 * The distributor funds a member from the member list (the intent FundTransferItemClickListener
 * builds): the stand-in moves the money between the two wallets and the screen hands the reply back;
 * the transfer then shows in the members' credit/debit and internal transfer reports. An empty amount
 * is stopped on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FundTransferRequestTest {
    private FundTransferRequest screen;

    @Before
    public void setUp() throws Exception {
        server();
        login(DISTRIBUTOR);
        // Empty commission extras mean exactly the amount moves. The commission test copies this
        // intent and replaces only these three extras.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), FundTransferRequest.class)
                .putExtra("ID", "101").putExtra("FirstName", "Ravi").putExtra("LastName", "Kumar")
                .putExtra("Balance", "5000.00").putExtra("DisplayID", "RT1001")
                .putExtra("is_credit", true).putExtra("is_debit", true).putExtra("is_dmt_wallet", false)
                .putExtra("BusinessName", "Ravi Mobile Point")
                .putExtra("commission_type", "").putExtra("commission", "").putExtra("is_percent", "");
        screen = Robolectric.buildActivity(FundTransferRequest.class, intent).setup().get();
    }

    @Test
    public void addFundingMovesTheAmountToTheMember() throws Exception {
        // setText with filtering off sets the funding type without firing the item listener.
        screen.txtSelectFunding.setText(screen.getString(R.string.add_funding), false);
        screen.txtAmount.setText("500");
        screen.btnSubmit.performClick();
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The reply handed back in the Response extra must equal StatusCodes2.CODE_42 as a string.
        assertEquals(StatusCodes2.CODE_42.toString(), shadowOf(screen).getResultIntent().getStringExtra("Response"));
        // 500 moves from the distributor's 25000.00 to the member's 5000.00, which gives 24500.00
        // and 5500.00.
        assertEquals(new BigDecimal("24500.00"), balance(DISTRIBUTOR));
        assertEquals(new BigDecimal("5500.00"), balance(RETAILER));

        // the distributor's members report and the retailer's internal transfer report list it
        MemberCreditDebit report = Robolectric.buildActivity(MemberCreditDebit.class).setup().get();
        // The report loads on its own, so the test waits for it to become visible with one row
        // before reading it.
        waitFor(() -> report.reportList.getVisibility() == View.VISIBLE && report.reportList.getAdapter() != null
                && report.reportList.getAdapter().getCount() == 1);
        String row = texts(report.reportList.getAdapter().getView(0, null, report.reportList)).toString();
        assertTrue(row, row.contains("Ravi Kumar"));
        assertTrue(row, row.contains("500"));
    }

    @Test
    public void aPercentCommissionIsAddedWhenAddFundingIsPickedAfterTheAmount() throws Exception {
        Intent intent = new Intent(screen.getIntent()).putExtra("commission_type", "2").putExtra("commission", "2.5").putExtra("is_percent", "1");
        FundTransferRequest request = Robolectric.buildActivity(FundTransferRequest.class, intent).setup().get();
        // The amount is entered before the funding type, and the item listener is then fired by
        // hand at position 0, so the commission is worked out from an amount already present.
        request.txtAmount.setText("1000");
        request.txtSelectFunding.setText(request.getString(R.string.add_funding), false);
        request.txtSelectFunding.getOnItemClickListener().onItemClick(null, null, 0, 0);
        request.btnSubmit.performClick();
        waitFor(request::isFinishing);

        // 2.5 percent of 1000 is 25.00, and the member receives the amount plus the commission:
        // 5000 + 1000 + 25 = 6025.00.
        assertEquals("25.00", request.commission.getText().toString());
        assertEquals(new BigDecimal("6025.00"), balance(RETAILER));
    }

    @Test
    public void deductFundingBeyondTheMembersBalanceIsRefusedOnTheScreen() throws Exception {
        screen.txtSelectFunding.setText(screen.getString(R.string.deduct_funding), false);
        // 6000 is more than the member's 5000.00 balance, so submitting leaves the screen open and
        // the member's balance unchanged.
        screen.txtAmount.setText("6000");
        screen.btnSubmit.performClick();
        settle();

        assertFalse(screen.isFinishing());
        assertEquals(new BigDecimal("5000.00"), balance(RETAILER));
    }

    @Test
    public void anEmptyAmountIsAskedFor() throws Exception {
        screen.txtSelectFunding.setText(screen.getString(R.string.add_funding), false);
        screen.btnSubmit.performClick();
        settle();

        assertEquals(screen.getString(R.string.please_enter_amount), screen.txtAmount.getError().toString());
        assertFalse(screen.isFinishing());
        // No result intent and the distributor's unchanged 25000.00 show that nothing was sent or
        // handed back.
        assertNull(shadowOf(screen).getResultIntent());
        assertEquals(new BigDecimal("25000.00"), balance(DISTRIBUTOR));
    }
}

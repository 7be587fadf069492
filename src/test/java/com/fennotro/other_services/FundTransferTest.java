/*
 * Tests the FundTransfer member list opened for the DMT wallet. The list shows each member with a
 * DMT balance. Clicking a row starts FundTransferRequest, whose deduction is checked against the
 * server's accounts. Its result, fed back to the list, must produce the success toast.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static com.fennotro.ShopTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srplus.R;

/**
 * The distributor's member list for the DMT wallet (as the money transfer screens open it): the
 * members with their DMT wallet balance; a member picked there has funds taken back from the DMT
 * wallet, and the list tells the result.
 */
@RunWith(RobolectricTestRunner.class)
public class FundTransferTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(DISTRIBUTOR);
    }

    @Test
    public void deductsFromAMembersDmtWallet() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), FundTransfer.class)
                .putExtra("is_credit", true).putExtra("is_debit", true).putExtra("is_dmt_wallet", true);
        FundTransfer members = Robolectric.buildActivity(FundTransfer.class, intent).setup().get();
        waitFor(() -> members.memberList.getAdapter() != null && members.memberList.getAdapter().getCount() == 2);
        String row = texts(members.memberList.getAdapter().getView(0, null, members.memberList)).toString();
        assertTrue(row, row.contains("Ravi Kumar") && row.contains("1200.00"));

        // performItemClick fires the list's item listener for position 0, which starts the request
        // screen that waitForStarted picks up.
        members.memberList.performItemClick(null, 0, 0);
        Intent toRequest = waitForStarted(members);
        FundTransferRequest request = Robolectric.buildActivity(FundTransferRequest.class, toRequest).setup().get();
        request.txtSelectFunding.setText(request.getString(R.string.deduct_funding), false);
        request.txtAmount.setText("200");
        request.btnSubmit.performClick();
        waitFor(request::isFinishing);

        // Deducting 200 takes the member's aeps balance from 1200.00 to 1000.00 and leaves the
        // distributor with 200.00 there, while the member's main balance stays 5000.00.
        assertEquals(new BigDecimal("1000.00"), account(RETAILER).aeps);
        assertEquals(new BigDecimal("200.00"), account(DISTRIBUTOR).aeps);
        assertEquals(new BigDecimal("5000.00"), account(RETAILER).main);
        // The request's result is delivered back to the list under the original intent, and the
        // list then reports success with a toast.
        shadowOf(members).receiveResult(toRequest, Activity.RESULT_OK, shadowOf(request).getResultIntent());
        waitForToast(members.getString(R.string.fund_transfer_successful));
    }
}

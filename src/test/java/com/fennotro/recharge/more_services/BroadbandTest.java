/*
 * Takes the broadband form for operator "61" from bill lookup to payment, then follows the payment
 * from the transaction history back into the form through Retry. View info fetches the bill for
 * the customer id and opens BroadbandConfirm, and payAndCheck pays from the wallet. Other tests
 * show that a short mobile number is refused before any request, and that the server's not-found
 * message appears while the form stays open.
 */
package com.fennotro.recharge.more_services;

import static com.fennotro.recharge.RechargeTestAccess.assertRefused;
import static com.fennotro.recharge.RechargeTestAccess.openNext;
import static com.fennotro.recharge.RechargeTestAccess.openWithOperator;
import static com.fennotro.recharge.RechargeTestAccess.payAndCheck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.recharge.RechargeTestAccess;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.TransactionHistoryDetails;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** The broadband bill: fetched for the customer id (View info), confirmed, paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BroadbandTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private Broadband openForm() throws Exception {
        // Operator "61" arrives as an extra, the way the operator list passes it.
        Broadband form = openWithOperator(Broadband.class, "61");
        ((EditText) form.findViewById(R.id.txtBroadbandNumber)).setText("BB1001");
        return form;
    }

    @Test
    public void billIsFetchedAndPaid() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        Broadband form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876543210");
        ((EditText) form.findViewById(R.id.txtAmount)).setText("589");
        form.onViewInfoClick(null);

        BroadbandConfirm confirm = openNext(form, BroadbandConfirm.class);
        // The confirm screen receives the bill amount as the server formats it, with two decimals,
        // while payAndCheck is given plain "589".
        assertEquals("589.00", confirm.getIntent().getStringExtra("BillAmount"));
        assertEquals("Ravi Kumar", ((TextView) confirm.findViewById(R.id.tvCustomerName)).getText().toString());
        payAndCheck(form, confirm, "BroadBand", "BB1001", before, "589", R.string.recharge_request_submitted);

        // Retry on the payment in the transaction history opens the broadband form with its number.
        TransactionHistory history = RechargeTestAccess.open(TransactionHistory.class);
        // The history list fills from a server request, so the test waits until the adapter has at
        // least one row.
        RechargeTestAccess.waitFor(() -> history.transactionList.getAdapter() != null && history.transactionList.getAdapter().getCount() > 0);
        // Row 0 is read as the broadband payment just made.
        history.transactionList.getAdapter().getView(0, null, history.transactionList).performClick();
        TransactionHistoryDetails details = openNext(history, TransactionHistoryDetails.class);
        details.onRetryClick(null);
        // Retry reopens Broadband and carries the paid customer id in the Number extra.
        assertEquals("BB1001", RechargeTestAccess.nextIntent(details, Broadband.class).getStringExtra("Number"));
    }

    @Test
    public void shortMobileNumberIsRefused() throws Exception {
        Broadband form = openForm();
        EditText mobile = form.findViewById(R.id.txtMobileNumber);
        // Five digits are too few for a mobile number, so View info is refused before any request
        // is sent.
        mobile.setText("98765");
        form.onViewInfoClick(null);
        assertRefused(form, R.id.txtMobileNumber, R.string.please_enter_valid_mobile_number);
    }

    @Test
    public void unknownCustomerGetsTheServersMessage() throws Exception {
        Broadband form = openForm();
        ((EditText) form.findViewById(R.id.txtBroadbandNumber)).setText("BB9999");
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876543210");
        // BB9999 has no bill on the server.
        form.onViewInfoClick(null);
        // The toast shows the server's own message text rather than an app string.
        RechargeTestAccess.waitFor(() -> "No bill found".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Nothing is started after a failed lookup, so the user stays on the form.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}

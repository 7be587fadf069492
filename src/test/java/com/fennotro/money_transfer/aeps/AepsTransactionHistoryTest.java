/*
 * Checks that an AEPS cash withdrawal recorded on the test server appears in the AEPS report, and
 * that its row leads through the details screen to the receipt. The @Before step posts the day's
 * AEPS login and then a withdrawal built from the same fields, and keeps the server's transaction
 * id. The test then goes from the home's report tile to the history list, the details screen and
 * the receipt, building each Robolectric activity from the Intent the one before it started.
 */
package com.fennotro.money_transfer.aeps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.HomeTest;
import com.fennotro.data.ApiUrls;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The AEPS transaction history lists a cash withdrawal; its details open the receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AepsTransactionHistoryTest {
    /**
     * Set by withdraw() from the server's reply, then compared with both the listed row and the
     * receipt's TransactionID extra.
     */
    private String transactionId;

    /** The day's AEPS login and a withdrawal of 1200, as AEPSLogin and AEPSActivity send them. */
    @Before
    public void withdraw() throws Exception {
        // The reset comes first so the history holds only the withdrawal posted here, which is why
        // the test waits for a count of exactly 1.
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        Map<String, String> pid = new LinkedHashMap<>();
        pid.put("aadhaar_uid", AepsTestSupport.AADHAAR);
        pid.put("errCode", "0");
        pid.put("pidData", "MIIBase64Block");
        AepsTestSupport.post(ApiUrls.AEPS_LOGIN, pid);
        // The withdrawal copies the login fields (Aadhaar, errCode, pidData) and adds the service,
        // bank, amount and mobile; LinkedHashMap keeps the posted field order.
        Map<String, String> withdrawal = new LinkedHashMap<>(pid);
        withdrawal.put("service", "2");
        withdrawal.put("bankiin", "607094");
        withdrawal.put("amount", "1200");
        withdrawal.put("mobile", AepsTestSupport.CUSTOMER_MOBILE);
        transactionId = new JSONObject(AepsTestSupport.post(ApiUrls.AEPS_TRANSACTION, withdrawal)).getJSONObject("data").getString("txn_id");
    }

    @Test
    public void withdrawalIsListedAndItsReceiptOpens() throws Exception {
        // the reports tab's AEPS report
        Intent tapped = HomeTest.reportTile(HomeTest.homeAfterLogin(AepsTestSupport.MOBILE, AepsTestSupport.PASSWORD), R.string.aeps_report);
        AEPSTransactionHistory history = Robolectric.buildActivity(AEPSTransactionHistory.class, tapped).setup().get();
        ListView list = history.lvTransactionList;
        // The history loads asynchronously, so the adapter is polled until it exists and holds the
        // single row.
        AepsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tx. ID " + transactionId, ((TextView) row.findViewById(R.id.tvTransactionID)).getText().toString());

        // Under Robolectric the click only records the started Intent, so the details activity is
        // built from it by hand, and the receipt is built the same way.
        row.performClick();
        Intent details = shadowOf(history).getNextStartedActivity();
        AEPSTransactionHistoryDetails screen = Robolectric.buildActivity(AEPSTransactionHistoryDetails.class, details).setup().get();
        screen.findViewById(R.id.btnReceipt).performClick();
        Intent receipt = shadowOf(screen).getNextStartedActivity();

        assertEquals(AEPSReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals(transactionId, receipt.getStringExtra("TransactionID"));
        AEPSReceipt shown = Robolectric.buildActivity(AEPSReceipt.class, receipt).setup().get();
        // The receipt is checked against the Amount extra it was given, not against a fixed
        // figure.
        assertEquals(receipt.getStringExtra("Amount"), ((TextView) shown.findViewById(R.id.tvAmount)).getText().toString());
    }
}

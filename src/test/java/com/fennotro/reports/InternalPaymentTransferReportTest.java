/*
 * A Robolectric test that a transfer from the distributor appears in the retailer's internal
 * payment transfer report. Setup talks to the backend directly through Protocol.post. It logs the
 * distributor in to get a token, posts a 750 transfer to downline id 101 with that token, and only
 * then logs the retailer in through the shared helper. The test opens the report from the
 * retailer's home tile, waits for one visible row and looks for the credit wording, the
 * transferer's name and the amount in it.
 */
package com.fennotro.reports;

import static com.fennotro.ShopTestSupport.RETAILER;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import backend.BackendState;
import backend.Protocol;

import com.fennotro.AppConfig;
import com.fennotro.HomeTest;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.StatusCodes2;

import java.util.LinkedHashMap;
import java.util.Map;

import in.srplus.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A transfer the upline made shows in the retailer's internal payment transfer report (the reports tab's tile) as a credit by the upline. */
@RunWith(RobolectricTestRunner.class)
public class InternalPaymentTransferReportTest {

    @Before
    public void setUp() throws Exception {
        // The server must be running before its state is read and before any post is made.
        server();
        // the distributor funds the retailer (as FundTransferRequest sends it)
        BackendState.Account distributor = server().state.account("9123456780");
        Map<String, String> login = new LinkedHashMap<>();
        login.put("mobile_number", distributor.mobile);
        login.put("password", distributor.password);
        login.put("securityToken", AppConfig.SECURITY_TOKEN);
        login.put("comman_token", "2020");
        login.put("customer_id", "");
        login.put("firebase_token", "");
        // The transfer below needs the token this login returns, so the two posts must run in this
        // order.
        String token = new JSONObject(Protocol.post(ApiUrls.LOGIN_URL, login)).getString("token");
        Map<String, String> transfer = new LinkedHashMap<>();
        transfer.put("status", "1");
        transfer.put("amount", "750");
        transfer.put("downline_id", "101");
        transfer.put("transferer_id", distributor.id);
        transfer.put("remark", "Float for December");
        transfer.put("is_advance", "0");
        transfer.put("securityToken", AppConfig.SECURITY_TOKEN);
        // The login response's token goes into comman_token, where the login itself sent a fixed
        // value.
        transfer.put("comman_token", token);
        transfer.put("customer_id", distributor.id);
        transfer.put("password", distributor.password);
        transfer.put("firebase_token", "");
        // Setup fails unless the backend answers with exactly the text of StatusCodes2.CODE_42, so
        // a refused transfer stops the test before the report opens.
        assertEquals(StatusCodes2.CODE_42.toString(), Protocol.post(ApiUrls.FUND_TRANSFER, transfer));
        // Logging the retailer in last makes it the session the report loads for.
        login(RETAILER);
    }

    @Test
    public void listsTheTransferAsACreditByTheUpline() throws Exception {
        InternalPaymentTransferReport report = Robolectric.buildActivity(InternalPaymentTransferReport.class, HomeTest.reportTile(
                HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password), R.string.internal_payment_transfer_report)).setup().get();
        // Waits for a visible list with exactly one row, so a second matching transfer would keep
        // this waiting.
        waitFor(() -> report.transferList.getVisibility() == View.VISIBLE && report.transferList.getAdapter() != null
                && report.transferList.getAdapter().getCount() == 1);

        // All texts of the inflated row are joined into one string, and the checks only use
        // contains, so the field order in the layout does not matter.
        String row = texts(report.transferList.getAdapter().getView(0, null, report.transferList)).toString();
        assertTrue(row, row.contains("Credited by:"));
        assertTrue(row, row.contains("Sunita Patil"));
        assertTrue(row, row.contains("750"));
    }
}

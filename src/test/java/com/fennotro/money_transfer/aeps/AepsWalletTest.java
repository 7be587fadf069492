/*
 * Covers the AEPS wallet's fund transfer, from the beneficiary list through the transfer form, the
 * confirmation dialog and the PIN screen, and checks the wallet balance before and after. The
 * @Before step saves one beneficiary directly on the test server, so openTransfer() can wait for a
 * single list row and follow its transfer button. The PIN screen is never run: each test hands
 * AEPSFundTransfer an OK result with Status true, and only after that does the transfer go ahead.
 */
package com.fennotro.money_transfer.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.Protocol;

import com.fennotro.AppConfig;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import java.math.BigDecimal;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * The AEPS wallet's beneficiaries and a fund transfer to one of them (list, transfer
 * button, confirmation, PIN, transfer); the transfer debits the AEPS wallet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AepsWalletTest {

    @Before
    public void logIn() throws Exception {
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        // A beneficiary saved as AEPSAddBeneficiary saves it.
        Map<String, String> params = new LinkedHashMap<>();
        // The session values come from AepsTestSupport.login(), so this map must be built after
        // that call.
        params.put("securityToken", AppConfig.SECURITY_TOKEN);
        params.put("comman_token", AppUtils.sessionKey);
        params.put("customer_id", AppUtils.sessionToken);
        params.put("password", AepsTestSupport.PASSWORD);
        params.put("firebase_token", "");
        params.put("mobile_number", AepsTestSupport.MOBILE);
        params.put("bank_name", "State Bank of India");
        params.put("account_number", "30112345678");
        params.put("ifsc", "SBIN0000001");
        params.put("bene_name", "Ravi Kumar");
        // The path of ADD_AEPS_BENEFICIARY, without its leading slash, is appended to the test
        // server's base URL, so the call reaches that server whatever host ApiUrls names; a reply
        // of "1" means the beneficiary was saved.
        String url = AepsTestSupport.server().baseUrl() + URI.create(ApiUrls.ADD_AEPS_BENEFICIARY).getPath().substring(1);
        assertEquals("1", Protocol.post(url, params));
    }

    /**
     * Shared by all the tests: it waits for the one saved beneficiary, checks its account number,
     * and builds AEPSFundTransfer from the Intent that the row's transfer button starts.
     */
    private AEPSFundTransfer openTransfer() throws Exception {
        AEPSBeneficiaries list = Robolectric.buildActivity(AEPSBeneficiaries.class).setup().get();
        ListView listView = list.findViewById(R.id.lvBeneficiaries);
        AepsTestSupport.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
        android.view.View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("30112345678", ((TextView) row.findViewById(R.id.tvAccountNumber)).getText().toString());
        row.findViewById(R.id.btnTransfer).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(AEPSFundTransfer.class, intent).setup().get();
    }

    @Test
    public void fundTransferDebitsTheAepsWallet() throws Exception {
        BigDecimal before = AepsTestSupport.aepsBalance();
        AEPSFundTransfer transfer = openTransfer();
        // Passing false to setText fills the mode dropdown without filtering or showing
        // suggestions.
        transfer.modeInput.setText(transfer.getString(R.string.imps), false);
        transfer.amountInput.setText("700");

        transfer.transferButton.performClick();
        AlertDialog confirm = AepsTestSupport.waitForDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = AepsTestSupport.waitForStartedForResult(transfer);
        assertEquals(EnterPIN.class.getName(), pin.getComponent().getClassName());
        // Status true in the result stands for an accepted PIN; the transfer is sent after this,
        // and the screen finishes when it succeeds.
        shadowOf(transfer).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        AepsTestSupport.waitFor(transfer::isFinishing);

        assertEquals("Fund transfer successful", ShadowToast.getTextOfLatestToast());
        // compareTo is used because BigDecimal.equals also compares scale, so 700 would not equal
        // 700.00.
        assertEquals(0, before.subtract(new BigDecimal("700")).compareTo(AepsTestSupport.aepsBalance()));
    }

    @Test
    public void transferOverTheAepsBalanceKeepsTheScreenOpen() throws Exception {
        AEPSFundTransfer transfer = openTransfer();
        transfer.modeInput.setText(transfer.getString(R.string.neft), false);
        // One more than the current balance (a balance of 1000 gives 1001), so the server must
        // refuse it; toPlainString avoids exponent notation.
        transfer.amountInput.setText(AepsTestSupport.aepsBalance().add(new BigDecimal("1")).toPlainString());

        transfer.transferButton.performClick();
        AepsTestSupport.waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pin = AepsTestSupport.waitForStartedForResult(transfer);
        shadowOf(transfer).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        AepsTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Insufficient AEPS wallet balance", ShadowToast.getTextOfLatestToast());
        // A refused transfer leaves the form open so the user can try again.
        assertTrue(!transfer.isFinishing());
    }

    @Test
    public void emptyAmountIsRefusedWithoutAConfirmation() throws Exception {
        AEPSFundTransfer transfer = openTransfer();
        transfer.modeInput.setText(transfer.getString(R.string.imps), false);
        transfer.amountInput.setText("");

        transfer.transferButton.performClick();

        assertEquals(transfer.getString(R.string.please_enter_amount), transfer.amountInput.getError().toString());
        // Validation stops before the confirmation dialog, so no PIN screen is started for a
        // result.
        assertNull(AepsTestSupport.nextStartedForResult(transfer));
    }
}

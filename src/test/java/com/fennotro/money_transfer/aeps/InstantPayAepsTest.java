package com.fennotro.money_transfer.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSLogin;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;
import rdservice.RdServiceDevice;

/**
 * InstantPay AEPS through the RD service stand-in: the day's AEPS login (AEPSLogin), then
 * a cash withdrawal opened from AEPSMenu; the withdrawal credits the AEPS wallet and is recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InstantPayAepsTest {
    private final RdServiceDevice device = RdServiceDevice.mantra();

    @Before
    public void logIn() throws Exception {
        AepsTestSupport.server().reset();
        AepsTestSupport.login();
        AepsTestSupport.installRdService();
    }

    /** The INFO and CAPTURE round of the RD service after a capture button: INFO is code 0, CAPTURE 1. */
    private void answerDevice(Activity activity) throws Exception {
        Intent info = AepsTestSupport.waitForStartedForResult(activity);
        assertEquals("in.gov.uidai.rdservice.fp.INFO", info.getAction());
        shadowOf(activity).receiveResult(info, Activity.RESULT_OK, device.info());
        Intent capture = AepsTestSupport.waitForStartedForResult(activity);
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, device.capture(capture.getStringExtra("PID_OPTIONS")));
    }

    private void aepsLogin() throws Exception {
        AEPSLogin login = Robolectric.buildActivity(AEPSLogin.class).setup().get();
        login.latitude = 18.52;
        login.longitude = 73.85;
        login.aadhaarInput.setText(AepsTestSupport.AADHAAR);
        login.deviceChipGroup.check(R.id.chipMantra);
        login.findViewById(R.id.btnLogin).performClick();
        answerDevice(login);
        AepsTestSupport.waitFor(login::isFinishing);
    }

    private AEPSActivity openCashWithdrawal() throws Exception {
        AEPSMenu menu = Robolectric.buildActivity(AEPSMenu.class).setup().get();
        menu.findViewById(R.id.cashWithdrawalFrame).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        AEPSActivity activity = Robolectric.buildActivity(AEPSActivity.class, intent).setup().get();
        AepsTestSupport.waitFor(() -> activity.allBanks != null && activity.allBanks.size() > 0);
        activity.latitude = 18.52;
        activity.longitude = 73.85;
        activity.selectedBank = activity.allBanks.get(0);
        activity.bankEditText.setText(activity.selectedBank.getBank_name());
        activity.aadhaarEditText.setText(AepsTestSupport.AADHAAR);
        activity.mobileEditText.setText(AepsTestSupport.CUSTOMER_MOBILE);
        activity.deviceChipGroup.check(R.id.chipMantra);
        activity.termsCheckBox.setChecked(true);
        return activity;
    }

    @Test
    public void cashWithdrawalCreditsTheAepsWalletAndShowsTheResult() throws Exception {
        aepsLogin();
        BigDecimal before = AepsTestSupport.aepsBalance();
        int recorded = AepsTestSupport.server().state.transactions(AepsTestSupport.account(), "AEPS").size();
        AEPSActivity activity = openCashWithdrawal();
        activity.amountEditText.setText("500");

        activity.captureButton.performClick();
        answerDevice(activity);
        AlertDialog result = AepsTestSupport.waitForDialog();

        assertEquals(activity.getString(R.string.transaction_success), ((TextView) result.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("500.00", ((TextView) result.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("24500.00", ((TextView) result.findViewById(R.id.tvBalance)).getText().toString());
        assertEquals(0, before.add(new BigDecimal("500")).compareTo(AepsTestSupport.aepsBalance()));
        List<JSONObject> transactions = AepsTestSupport.server().state.transactions(AepsTestSupport.account(), "AEPS");
        assertEquals(recorded + 1, transactions.size());
        assertEquals(((TextView) result.findViewById(R.id.tvTransactionID)).getText().toString(), transactions.get(0).getString("txn_id"));

        // OK on a successful withdrawal closes the screen.
        result.findViewById(R.id.btnOK).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortAadhaarNumberIsRefusedBeforeTheDeviceIsAsked() throws Exception {
        AEPSActivity activity = openCashWithdrawal();
        activity.aadhaarEditText.setText("12341234");
        activity.amountEditText.setText("500");

        activity.captureButton.performClick();

        assertEquals(activity.getString(R.string.please_enter_valid_aadhar_number), activity.aadhaarEditText.getError().toString());
        assertNull(AepsTestSupport.nextStartedForResult(activity));
    }

    @Test
    public void failedFingerprintCaptureSendsNoTransaction() throws Exception {
        aepsLogin();
        BigDecimal before = AepsTestSupport.aepsBalance();
        AEPSActivity activity = openCashWithdrawal();
        activity.amountEditText.setText("500");
        device.placeFinger = false;

        activity.captureButton.performClick();
        answerDevice(activity);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("Capture timed out", ShadowToast.getTextOfLatestToast());
        assertEquals(0, before.compareTo(AepsTestSupport.aepsBalance()));
    }

    @Test
    public void withdrawalWithoutTheDaysAepsLoginFailsAndClosesTheScreen() throws Exception {
        BigDecimal before = AepsTestSupport.aepsBalance();
        AEPSActivity activity = openCashWithdrawal();
        activity.amountEditText.setText("500");

        activity.captureButton.performClick();
        answerDevice(activity);
        AlertDialog result = AepsTestSupport.waitForDialog();

        assertEquals("Please complete the AEPS login first", ((TextView) result.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(0, before.compareTo(AepsTestSupport.aepsBalance()));
        // The reply marks the login as missing, so OK closes the screen.
        result.findViewById(R.id.btnOK).performClick();
        assertTrue(activity.isFinishing());
    }
}

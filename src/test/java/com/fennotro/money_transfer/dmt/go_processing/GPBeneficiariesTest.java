/*
 * Deletes a beneficiary from the sender check's list. The delete goes through the same OTP screen
 * that the add uses, and its result is forwarded by hand to the list. The test then waits for the
 * list to reload empty. The seed sender must have exactly one beneficiary; otherwise the wait
 * before the delete never ends.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.fennotro.money_transfer.dmt.DmtTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * GPBeneficiaries as the sender check opens it: a row's delete button asks for an OTP, and
 * the confirmed delete reloads the list without the beneficiary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GPBeneficiariesTest {

    @Before
    public void logIn() throws Exception {
        // Logs in before each test, since the check and the list call the backend as the logged-in
        // account.
        DmtTestSupport.login();
    }

    @Test
    public void deleteConfirmedByItsOtpLeavesTheReloadedList() throws Exception {
        GPMobileVerification check = Robolectric.buildActivity(GPMobileVerification.class,
                new Intent(RuntimeEnvironment.getApplication(), GPMobileVerification.class)).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        check.onBooleanResult(true);
        ((Button) DmtTestSupport.waitForDialog().findViewById(R.id.btnContinue)).performClick();
        GPBeneficiaries list = Robolectric.buildActivity(GPBeneficiaries.class, DmtTestSupport.waitForStarted(check, GPBeneficiaries.class)).setup().get();
        // Requires exactly one row, so that the reload after the delete can be checked by a count
        // of zero.
        DmtTestSupport.waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 1);

        // The row view comes from the adapter directly rather than from a laid-out ListView, which
        // is enough to reach its delete button.
        list.listView.getAdapter().getView(0, null, list.listView).findViewById(R.id.btnDelete).performClick();
        // The delete reuses GPAddBeneficiaryVerificationCode for its OTP.
        Intent otpIntent = DmtTestSupport.waitForStarted(list, GPAddBeneficiaryVerificationCode.class);
        GPAddBeneficiaryVerificationCode verify = Robolectric.buildActivity(GPAddBeneficiaryVerificationCode.class, otpIntent).setup().get();
        verify.otpView.setText(DmtTestSupport.otp(otpIntent.getStringExtra("TransactionID")));
        DmtTestSupport.waitFor(verify::isFinishing);
        // Forwarding the OTP screen's result is what makes the list reload. Without it, the count
        // would never reach zero and the wait would never end.
        shadowOf(list).receiveResult(otpIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        DmtTestSupport.waitFor(() -> list.listView.getAdapter().getCount() == 0);
    }
}

/*
 * Drives the add-beneficiary path through real activities built one at a time, each built from the
 * intent its predecessor started. openAdd goes from the sender check to the list and then to the
 * add screen with a bank chosen, and it stores the list and its add intent in fields.
 * addConfirmedByItsOtp reads those fields to send results back up the chain, so it must run after
 * openAdd. Robolectric does not link separately built activities, so each result is forwarded by
 * hand with receiveResult, in the order child to parent.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.dmt.DmtTestSupport;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * GPBeneficiaries' add button: the bank list, the add confirmed by its OTP and the list
 * reloaded with the new beneficiary, whose verify button checks it by another OTP; a short
 * IFSC is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GPAddBeneficiaryTest {
    /**
     * The beneficiary list that openAdd opened; the tests read its adapter after the add to find
     * the new row.
     */
    private GPBeneficiaries list;
    /**
     * The intent the list used to start the add screen. The add screen's result is returned to the
     * list under this intent so that the list reloads.
     */
    private Intent addIntent;

    @Before
    public void logIn() throws Exception {
        // Runs before every test, because each screen below calls the backend as the logged-in
        // account.
        DmtTestSupport.login();
    }

    /** The sender check's beneficiary list, its add button and the add screen with a bank picked. */
    private GPAddBeneficiary openAdd() throws Exception {
        GPMobileVerification check = Robolectric.buildActivity(GPMobileVerification.class,
                new Intent(RuntimeEnvironment.getApplication(), GPMobileVerification.class)).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        check.onBooleanResult(true);
        ((Button) DmtTestSupport.waitForDialog().findViewById(R.id.btnContinue)).performClick();
        // The list is built from the intent the check actually started, so it receives the extras
        // the check put in.
        list = Robolectric.buildActivity(GPBeneficiaries.class, DmtTestSupport.waitForStarted(check, GPBeneficiaries.class)).setup().get();
        // The list loads in the background. Waiting for a non-null, non-empty adapter keeps the
        // getCount in addConfirmedByItsOtp from reading a list that has not loaded yet.
        DmtTestSupport.waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() > 0);
        list.addButton.performClick();
        addIntent = DmtTestSupport.waitForStarted(list, GPAddBeneficiary.class);
        GPAddBeneficiary add = Robolectric.buildActivity(GPAddBeneficiary.class, addIntent).setup().get();
        DmtTestSupport.waitFor(() -> add.beneficiaryBank.getAdapter() != null && add.beneficiaryBank.getAdapter().getCount() > 0);
        // Passing false as the filter argument sets the text without filtering the dropdown.
        // Setting the text alone does not pick the bank, so the next line calls the item listener
        // for row 0 directly; that listener must therefore accept null views.
        add.beneficiaryBank.setText(add.beneficiaryBank.getAdapter().getItem(0).toString(), false);
        add.beneficiaryBank.getOnItemClickListener().onItemClick(null, null, 0, 0);
        add.beneficiaryName.setText("Pooja Desai");
        add.accountNumber.setText("60200033344");
        return add;
    }

    /** Adds the beneficiary as the add screen and its OTP screen do; the list reloaded with it at the returned row. */
    private int addConfirmedByItsOtp() throws Exception {
        GPAddBeneficiary add = openAdd();
        // The new beneficiary is expected at the end of the list. The old count is therefore the
        // index of its row, which is why the method returns it.
        int before = list.listView.getAdapter().getCount();
        add.ifscCode.setText("HDFC0000001");

        // The accepted code has 11 characters. shortIfscIsRefusedWithoutARequest uses 9 characters
        // and is refused.
        add.onAddClick(null);
        Intent otpIntent = DmtTestSupport.waitForStarted(add, GPAddBeneficiaryVerificationCode.class);
        GPAddBeneficiaryVerificationCode verify = Robolectric.buildActivity(GPAddBeneficiaryVerificationCode.class, otpIntent).setup().get();
        // The OTP is read back from the test backend under the transaction ID carried by the OTP
        // screen's intent, so it matches the code that was issued.
        verify.otpView.setText(DmtTestSupport.otp(otpIntent.getStringExtra("TransactionID")));
        DmtTestSupport.waitFor(verify::isFinishing);
        // Hands the OTP screen's result to the add screen as if Android had returned it. Only
        // after this does the add screen set its own result.
        shadowOf(add).receiveResult(otpIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Passes the add screen's result to the list under addIntent, which makes the list reload.
        // The wait that follows needs the count to grow by exactly one.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        DmtTestSupport.waitFor(() -> list.listView.getAdapter().getCount() == before + 1);
        return before;
    }

    @Test
    public void addConfirmedByItsOtpJoinsTheReloadedList() throws Exception {
        int row = addConfirmedByItsOtp();

        assertEquals("Pooja Desai", ((GPBeneficiary) list.listView.getAdapter().getItem(row)).getBeneficiary_name());
    }

    @Test
    public void addedBeneficiaryIsVerifiedByItsOtpAndShown() throws Exception {
        int row = addConfirmedByItsOtp();
        View item = list.listView.getAdapter().getView(row, null, list.listView);
        // A freshly added beneficiary shows its verify button, which the rest of this test clicks.
        assertEquals(View.VISIBLE, item.findViewById(R.id.btnVerify).getVisibility());

        item.findViewById(R.id.btnVerify).performClick();
        Intent otpIntent = DmtTestSupport.waitForStarted(list, GPVerifyBeneficiaryVerificationCode.class);
        GPVerifyBeneficiaryVerificationCode verify = Robolectric.buildActivity(GPVerifyBeneficiaryVerificationCode.class, otpIntent).setup().get();
        verify.otpView.setText(DmtTestSupport.otp(otpIntent.getStringExtra("TransactionID")));
        DmtTestSupport.waitFor(verify::isFinishing);
        // The verification result goes to the list, not to a separate screen. The list then shows
        // the dialog that the next lines read.
        shadowOf(list).receiveResult(otpIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        AlertDialog dialog = DmtTestSupport.waitForDialog();
        assertEquals("Pooja Desai", ((TextView) dialog.findViewById(R.id.tvBeneficiaryName)).getText().toString());
    }

    @Test
    public void shortIfscIsRefusedWithoutARequest() throws Exception {
        GPAddBeneficiary add = openAdd();
        add.ifscCode.setText("HDFC00001");

        add.onAddClick(null);

        assertEquals(add.getString(R.string.please_enter_valid_ifsc_code), add.ifscCode.getError().toString());
        // started returns null here, so the refusal happens before the OTP screen opens and no add
        // request is sent.
        assertNull(DmtTestSupport.started(add, GPAddBeneficiaryVerificationCode.class));
    }
}

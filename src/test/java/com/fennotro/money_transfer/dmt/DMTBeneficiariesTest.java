/*
 * Tests DMTBeneficiaries reached through DMTMobileVerification, the way a real sender check opens
 * it. openFromSenderCheck feeds the check a positive result, presses continue in its dialog and
 * builds the list from the started intent. It then waits until the seed sender's one beneficiary
 * is shown. One test reads the limit views after a transfer; the other deletes the row and
 * confirms the deletion on the server.
 */
package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.fennotro.data.ApiUrls;

import java.util.Collections;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * DMTBeneficiaries as the sender check opens it: a row's delete button removes the
 * beneficiary and the list reloads without it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DMTBeneficiariesTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    /** The seed sender's list, as the sender check's continue button opens it. */
    private DMTBeneficiaries openFromSenderCheck() throws Exception {
        DMTMobileVerification check = Robolectric.buildActivity(DMTMobileVerification.class).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        // onBooleanResult(true) is called directly, as the sender check's answer would arrive, and
        // it brings up the dialog with the continue button.
        check.onBooleanResult(true);
        ((Button) DmtTestSupport.waitForDialog().findViewById(R.id.btnContinue)).performClick();
        DMTBeneficiaries list = Robolectric.buildActivity(DMTBeneficiaries.class, shadowOf(check).getNextStartedActivity()).setup().get();
        // The seed sender has exactly one beneficiary, so the wait is for a count of one.
        DmtTestSupport.waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 1);
        return list;
    }

    @Test
    public void limitsShowWhatIsAvailableAndWhatIsUsed() throws Exception {
        // The transfer is made before the list opens, so the limits shown already include it.
        DmtTestSupport.transfer("1000");
        DMTBeneficiaries list = openFromSenderCheck();

        // The three values fit a 25000 limit: 1000 used leaves 24000, and 24000 out of 25000 is
        // 96%.
        assertEquals("24000", list.availableView.getText().toString());
        assertEquals("1000", list.utilizedView.getText().toString());
        assertEquals("96%", list.countView.getText().toString());
    }

    @Test
    public void deletedBeneficiaryLeavesTheReloadedList() throws Exception {
        DMTBeneficiaries list = openFromSenderCheck();

        list.beneficiaryList.getAdapter().getView(0, null, list.beneficiaryList).findViewById(R.id.btnDelete).performClick();
        // The wait ends when the reloaded adapter holds no rows, and the server is then asked
        // directly to confirm.
        DmtTestSupport.waitFor(() -> list.beneficiaryList.getAdapter().getCount() == 0);

        JSONObject again = DmtTestSupport.post(ApiUrls.GET_BENEFICIARIES, Collections.singletonMap("mobile_number", DmtTestSupport.MOBILE));
        assertEquals(0, again.getJSONObject("beneficiary").getJSONArray("Beneficiary").length());
    }
}

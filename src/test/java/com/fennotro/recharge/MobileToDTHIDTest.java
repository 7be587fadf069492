/*
 * Checks the lookup of a DTH id from a registered mobile number. The DTH Service form is reached
 * from the home, and its mobile-to-DTH-id text opens MobileToDTHID, where operator 11 is tapped. A
 * found customer is shown in a dialog whose Proceed returns the id to the DTH form. The result is
 * handed back by hand, and the DTH form then reloads its parameter fields with the id filled in. A
 * short mobile number is refused on the spot.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestAccess.assertRefused;
import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.ShopTestSupport;
import com.fennotro.services.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/** The DTH id registered to a mobile number, found from the DTH form (reached from the home) and filled into it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MobileToDTHIDTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    /**
     * Kept as fields because the DTH form and the intent that opened MobileToDTHID are needed
     * again to deliver the result back.
     */
    private Service dth;
    private Intent toForm;

    /** The DTH form's mobile-to-DTH-id button (the DTH operators' services switch it on), the operator tapped. */
    private MobileToDTHID openForm() throws Exception {
        dth = RechargeTestAccess.dthForm();
        toForm = RechargeTestAccess.tapText(dth, dth.getString(R.string.mobile_number_to_dth_id));
        MobileToDTHID form = Robolectric.buildActivity(MobileToDTHID.class, toForm).setup().get();
        RechargeTestAccess.tapOperator(form, R.id.gvOperators, "11");
        return form;
    }

    @Test
    public void registeredIdFillsTheDthForm() throws Exception {
        MobileToDTHID form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        form.findViewById(R.id.btnProceed).performClick();

        // The dialog appears after an asynchronous lookup, so the wait checks both that a dialog
        // exists and that it is the customer dialog rather than an earlier one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvCustomerNumber) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1234567890", ((TextView) dialog.findViewById(R.id.tvCustomerNumber)).getText().toString());
        assertEquals("Asha Patil", ((TextView) dialog.findViewById(R.id.tvCustomerName)).getText().toString());
        dialog.findViewById(R.id.btnProceed).performClick();

        // The id goes back to the DTH form, into its number field.
        assertTrue(form.isFinishing());
        // The result code and intent are taken from MobileToDTHID as it set them, not forced to
        // RESULT_OK.
        shadowOf(dth).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // (the form loads the operator's fields again, with the number kept)
        waitFor(() -> ShopTestSupport.texts(dth.findViewById(R.id.parametersLayout)).contains("1234567890"));
    }

    @Test
    public void shortMobileNumberIsRefused() throws Exception {
        MobileToDTHID form = openForm();
        EditText mobile = form.findViewById(R.id.txtMobileNumber);
        mobile.setText("98765");
        // "98765" has only five digits, so Proceed must leave the field error and start no screen.
        form.findViewById(R.id.btnProceed).performClick();
        assertRefused(form, R.id.txtMobileNumber, R.string.please_enter_valid_registered_mobile_number);
    }
}

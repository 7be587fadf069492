/*
 * Tests HeavyRefresh reached from the DTH form. openForm gets the DTH Service screen, taps its
 * heavy-refresh text to get the launch intent, builds HeavyRefresh with it and taps operator 11.
 * With a customer number, Proceed shows a result dialog whose description, customer name and
 * operator are checked. Without one, the field shows an error and no result dialog appears.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.services.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/** Heavy refresh of a DTH connection: the operator's tile, the customer number, the result dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeavyRefreshTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    /** The DTH form's heavy refresh button (the DTH operators' services switch it on), the operator tapped. */
    private HeavyRefresh openForm() throws Exception {
        Service dth = RechargeTestAccess.dthForm();
        HeavyRefresh form = Robolectric.buildActivity(HeavyRefresh.class,
                RechargeTestAccess.tapText(dth, dth.getString(R.string.heavy_refresh))).setup().get();
        // Operator 11 is tapped before either test types, since both expect an operator chosen.
        RechargeTestAccess.tapOperator(form, R.id.gvOperators, "11");
        return form;
    }

    @Test
    public void refreshIsSentForTheCustomer() throws Exception {
        HeavyRefresh form = openForm();
        // The picker lists the operators of the form's service: the seed's two DTH operators.
        assertEquals(2, ((android.widget.GridView) form.findViewById(R.id.gvOperators)).getAdapter().getCount());
        ((EditText) form.findViewById(R.id.txtCustomerNumber)).setText("1234567890");
        form.findViewById(R.id.btnProceed).performClick();

        // Waits for a dialog that has tvDescription, because another dialog may show first and
        // would otherwise be read as the result.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvDescription) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Heavy refresh sent", ((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals("Asha Patil", ((TextView) dialog.findViewById(R.id.tvCustomerName)).getText().toString());
        assertEquals("Tata Play", ((TextView) dialog.findViewById(R.id.tvOperator)).getText().toString());
    }

    @Test
    public void emptyCustomerNumberIsRefused() throws Exception {
        HeavyRefresh form = openForm();
        form.findViewById(R.id.btnProceed).performClick();
        // Runs any pending main-looper posts, so a dialog the click might show would already exist
        // at the check below.
        shadowOf(Looper.getMainLooper()).idle();
        EditText number = form.findViewById(R.id.txtCustomerNumber);
        assertEquals(form.getString(R.string.please_enter_customer_number), number.getError().toString());
        // No result dialog (the latest one, if any, is the operator list's progress).
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes when no dialog was ever shown, or when the latest one lacks the result layout.
        assertEquals(true, dialog == null || dialog.findViewById(R.id.tvDescription) == null);
    }
}

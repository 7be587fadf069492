package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennotro.data.Operator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/** The DTH id registered to a mobile number, found and opened in the DTH recharge form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MobileToDTHIDTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    private MobileToDTHID openForm() throws Exception {
        MobileToDTHID form = Robolectric.buildActivity(MobileToDTHID.class,
                new Intent(RuntimeEnvironment.getApplication(), MobileToDTHID.class)).setup().get();
        GridView grid = form.findViewById(R.id.gvOperators);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((Operator) grid.getAdapter().getItem(i)).getOperator_id().equals("11"))
                grid.getAdapter().getView(i, null, grid).performClick();
        return form;
    }

    @Test
    public void registeredIdOpensTheDthForm() throws Exception {
        MobileToDTHID form = openForm();
        ((EditText) form.findViewById(R.id.txtMobileNumber)).setText("9876500001");
        form.findViewById(R.id.btnProceed).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvCustomerNumber) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1234567890", ((TextView) dialog.findViewById(R.id.tvCustomerNumber)).getText().toString());
        assertEquals("Asha Patil", ((TextView) dialog.findViewById(R.id.tvCustomerName)).getText().toString());
        dialog.findViewById(R.id.btnProceed).performClick();

        Intent dth = RechargeTestAccess.nextIntent(form, DTHActivity.class);
        assertEquals("11", dth.getStringExtra("OperatorID"));
        assertEquals("1234567890", dth.getStringExtra("CustomerNumber"));
    }

    @Test
    public void shortMobileNumberIsRefused() throws Exception {
        MobileToDTHID form = openForm();
        EditText mobile = form.findViewById(R.id.txtMobileNumber);
        mobile.setText("98765");
        form.findViewById(R.id.btnProceed).performClick();
        assertEquals(form.getString(R.string.please_enter_valid_registered_mobile_number), mobile.getError().toString());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }
}

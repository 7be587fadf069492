package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestAccess.assertRefused;
import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        MobileToDTHID form = RechargeTestAccess.open(MobileToDTHID.class);
        RechargeTestAccess.tapOperator(form, R.id.gvOperators, "11");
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

        DTHActivity dth = RechargeTestAccess.openNext(form, DTHActivity.class);
        waitFor(() -> dth.customerNumberInput.getText().length() > 0);
        assertEquals("1234567890", dth.customerNumberInput.getText().toString());
        assertEquals("11", dth.operatorIdText.getText().toString());
    }

    @Test
    public void shortMobileNumberIsRefused() throws Exception {
        MobileToDTHID form = openForm();
        EditText mobile = form.findViewById(R.id.txtMobileNumber);
        mobile.setText("98765");
        form.findViewById(R.id.btnProceed).performClick();
        assertRefused(form, R.id.txtMobileNumber, R.string.please_enter_valid_registered_mobile_number);
    }
}

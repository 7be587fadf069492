/*
 * Tests the Euronet electricity form through the shared RechargeTestAccess helpers.
 * openElectricityForm builds the form with EuronetUnitAdapter, and onProceedClick is called
 * directly. payElectricityBill then checks a fetched bill of "845" and the debit from the earlier
 * balance. A five-digit mobile number must be refused with the valid-mobile-number error.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestAccess.assertRefused;

import android.widget.EditText;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The Euronet electricity bill: the provider picked, its parameters and billing units loaded, the bill fetched for
 * the consumer number and paid from ElectricityBill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ElectricityEuronetTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    private ElectricityEuronet openForm() throws Exception {
        return RechargeTestAccess.openElectricityForm(ElectricityEuronet.class, EuronetUnitAdapter.class);
    }

    @Test
    public void billIsFetchedAndPaid() throws Exception {
        // Taken before the form opens so the helper can measure the debit.
        BigDecimal before = RechargeTestSupport.balance();
        ElectricityEuronet form = openForm();
        ((EditText) form.findViewById(R.id.txtCustomerMobileNumber)).setText("9876543210");
        form.onProceedClick(null);

        // This form's bill amount is expected as "845", without decimals, unlike the AllE form.
        RechargeTestAccess.payElectricityBill(form, "845", before);
    }

    @Test
    public void shortMobileNumberIsRefused() throws Exception {
        ElectricityEuronet form = openForm();
        EditText mobile = form.findViewById(R.id.txtCustomerMobileNumber);
        mobile.setText("98765");
        // Proceed is called with a null view, just as in the paying test.
        form.onProceedClick(null);
        assertRefused(form, R.id.txtCustomerMobileNumber, R.string.please_enter_valid_mobile_number);
    }
}

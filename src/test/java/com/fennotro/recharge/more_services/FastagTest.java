/*
 * Takes the FASTag form for operator "51" from vehicle lookup to payment. View info fetches the
 * tag for the registration number and opens FastagConfirm with the due amount filled in, and
 * payAndCheck pays it from the wallet. An empty registration number is refused before anything is
 * fetched.
 */
package com.fennotro.recharge.more_services;

import static com.fennotro.recharge.RechargeTestAccess.assertRefused;
import static com.fennotro.recharge.RechargeTestAccess.openNext;
import static com.fennotro.recharge.RechargeTestAccess.openWithOperator;
import static com.fennotro.recharge.RechargeTestAccess.payAndCheck;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.fennotro.recharge.RechargeTestAccess;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** The FASTag recharge: the tag's details fetched for the vehicle number, the due amount paid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FastagTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestAccess.login();
    }

    private Fastag openForm() throws Exception {
        // Operator "51" arrives as an extra, the way the operator list passes it.
        return openWithOperator(Fastag.class, "51");
    }

    @Test
    public void tagIsFetchedAndRecharged() throws Exception {
        BigDecimal before = RechargeTestAccess.balance();
        Fastag form = openForm();
        ((EditText) form.findViewById(R.id.txtVehicleRegistrationNumber)).setText("MH12AB1234");
        // Only the registration number is entered; the amount comes from the fetched tag details.
        form.onViewInfoClick(null);

        FastagConfirm confirm = openNext(form, FastagConfirm.class);
        // The due amount of the tag fills the amount.
        assertEquals("500.00", ((EditText) confirm.findViewById(R.id.txtAmount)).getText().toString());
        // The amount passed here is "500" while the field shows "500.00". payAndCheck expects the
        // balance to fall by 500.
        payAndCheck(form, confirm, "FasTag", "MH12AB1234", before, "500", R.string.recharge_request_submitted);
    }

    @Test
    public void emptyVehicleNumberIsRefused() throws Exception {
        Fastag form = openForm();
        // Nothing has been entered, so View info is refused on the registration number field.
        form.onViewInfoClick(null);
        assertRefused(form, R.id.txtVehicleRegistrationNumber, R.string.please_enter_vehicle_registration_number);
    }
}

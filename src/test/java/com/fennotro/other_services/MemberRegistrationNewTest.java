/*
 * Tests MemberRegistrationNew, where the logged-in distributor registers a retailer. setUp chooses
 * the account type, waits for the two packages, takes the first one, fills the form and waits for
 * the pincode lookup to fill the district. The tests only set the mobile number and submit. The
 * result is checked on the server's accounts: a registration stores the upline, type and package,
 * while an existing or short mobile number creates nothing.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.state;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import backend.BackendState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srplus.R;

/**
 * The distributor registers a retailer under itself (type -> the stand-in's packages ->
 * the form); a mobile number that has an account gets the screen's "already exists" answer.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberRegistrationNewTest {
    private MemberRegistrationNew screen;

    @Before
    public void setUp() throws Exception {
        server();
        login(DISTRIBUTOR);
        screen = Robolectric.buildActivity(MemberRegistrationNew.class).setup().get();
        screen.accountTypeInput.setText(screen.getString(R.string.retailer), false);
        // setText with filtering off does not fire the type listener, so it is called with
        // position 1 by hand; the packages for that type load afterwards.
        screen.accountTypeInput.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitFor(() -> screen.packageOptions.size() == 2);
        // the package chosen as MemberRegistrationNewItemClickListener sets it
        screen.packageIdText.setText(screen.packageOptions.get(0).packageId);
        type(R.id.txtSelectPackage, screen.packageOptions.get(0).packageName);
        type(R.id.txtBusinessName, "NEHA STORES");
        type(R.id.txtFirstName, "NEHA");
        type(R.id.txtLastName, "JOSHI");
        type(R.id.txtEmailID, "neha.joshi@example.com");
        type(R.id.txtAddress, "5 MG ROAD");
        type(R.id.txtPincode, "411001");
        // the pincode fills district and state from the stand-in
        waitFor(() -> ((EditText) screen.findViewById(R.id.txtDistrict)).getText().length() > 0);
        // settle lets any remaining work from the lookup finish before a test submits.
        settle();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void registersAMemberUnderTheDistributor() throws Exception {
        type(R.id.txtMobileNumber, "9765432100");
        screen.registerButton.performClick();
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.registration_successful), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        BackendState.Account member = state().account("9765432100");
        assertEquals("201", member.data.getString("upline_id"));
        // The stored member has type 5 and package 1, the first option chosen in setUp.
        assertEquals("5", member.type);
        assertEquals("1", member.data.getString("package_id"));
    }

    @Test
    public void aMobileNumberWithAnAccountIsRefused() throws Exception {
        // This number already has an account on the server, so the screen shows the already-exists
        // toast and stays open.
        type(R.id.txtMobileNumber, "9876543210");
        screen.registerButton.performClick();
        waitForToast(screen.getString(R.string.mobile_number_already_exists));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aShortMobileNumberIsAskedFor() throws Exception {
        type(R.id.txtMobileNumber, "98765");
        screen.registerButton.performClick();
        settle();
        assertEquals(screen.getString(R.string.please_enter_valid_mobile_number),
                ((EditText) screen.findViewById(R.id.txtMobileNumber)).getError().toString());
        // Five digits are refused on the field, and no account is created for them.
        assertNull(state().account("98765"));
    }
}

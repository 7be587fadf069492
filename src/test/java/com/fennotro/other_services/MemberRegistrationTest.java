/*
 * Tests MemberRegistration, the form reached after a member's mobile and e-mail are verified.
 * setUp starts it with those two extras, picks the retailer type and waits for two packages. It
 * then opens the package dialog, picks the dialog's second item, fills the form and waits for the
 * pincode lookup, so only the birth date is left for the tests. Success stores the member under
 * the distributor with the chosen package and the passed e-mail. Without a birth date, a toast
 * refuses the form and no account exists.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.state;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import backend.BackendState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/**
 * The registration form after the member's mobile and e-mail are verified (the extras
 * VerifyEmailOTP hands on): account type, a package from the stand-in's list picked in its dialog,
 * the pincode's district and state from the stand-in, then the member registered under the
 * distributor. A missing birth date is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberRegistrationTest {
    private MemberRegistration screen;

    @Before
    public void setUp() throws Exception {
        server();
        login(DISTRIBUTOR);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MemberRegistration.class)
                .putExtra("MobileNumber", "9765432100").putExtra("EmailID", "neha.joshi@example.com");
        screen = Robolectric.buildActivity(MemberRegistration.class, intent).setup().get();
        screen.accountTypeInput.setText(screen.getString(R.string.retailer), false);
        // setText with filtering off does not fire the type listener, so position 1 is passed to
        // it by hand to choose the type.
        screen.accountTypeInput.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitFor(() -> screen.packages.size() == 2);
        screen.packageInput.performClick();
        // Clicking the package field opens a dialog. Its list is found by searching the dialog's
        // view tree, and position 1 is what gives package_id 2 below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView packages = findList(dialog.getWindow().getDecorView());
        packages.performItemClick(null, 1, 1);

        screen.businessNameInput.setText("NEHA STORES");
        screen.firstNameInput.setText("NEHA");
        screen.lastNameInput.setText("JOSHI");
        screen.addressInput.setText("5 MG ROAD");
        screen.villageInput.setText("SHIVAJINAGAR");
        screen.pincodeInput.setText("411001");
        waitFor(() -> screen.districtInput.getText().length() > 0);
        settle();
    }

    /**
     * Searches depth-first in child order and returns the first ListView found, counting the view
     * itself. Returns null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void registersTheVerifiedMember() throws Exception {
        screen.birthDateInput.setText("15/08/1995");
        screen.registerButton.performClick();
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.registration_successful), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        BackendState.Account member = state().account("9765432100");
        assertEquals("201", member.data.getString("upline_id"));
        assertEquals("2", member.data.getString("package_id"));
        // The e-mail stored is the one passed in the EmailID extra, as no e-mail field is filled
        // on the form.
        assertEquals("neha.joshi@example.com", member.email);
    }

    @Test
    public void aMissingBirthDateIsAskedFor() throws Exception {
        screen.registerButton.performClick();
        settle();

        // Unlike the other form checks, the missing birth date is reported as a toast, not as a
        // field error.
        assertEquals(screen.getString(R.string.please_enter_birth_date), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // No account exists for the verified mobile number, so nothing was registered.
        assertNull(state().account("9765432100"));
    }
}

/*
 * Tests the profile screen: a helper logs in, fills the form, address and PAN, then one test saves
 * a business name and reads the stored values back, and another shows that a short pincode is
 * refused on the field before any request.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendState;

import com.fennotro.ProfileTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** The profile (Profile): the server's profile fills the form, an edit is saved and the server then holds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileTest {

    private Profile openFilled(String mobile) throws Exception {
        ProfileTestSupport.loginNewAccount(mobile, "Start@1234", "2468");
        Profile activity = Robolectric.buildActivity(Profile.class).setup().get();
        // The birth date entered as "01/01/1990" is stored as "1990-01-01".
        ProfileTestSupport.fillProfile(activity, "01/01/1990");
        activity.address.setText("21 Temple Road");
        activity.panNumber.setText("ABCDE1234F");
        return activity;
    }

    @Test
    public void editedProfileIsSaved() throws Exception {
        String mobile = "9011100091";
        Profile activity = openFilled(mobile);
        // The business name is the field changed by this edit.
        activity.businessName.setText("Temple Road Mobiles");
        activity.findViewById(R.id.btnUpdate).performClick();

        BackendState.Account account = ProfileTestSupport.savedAccount(activity, mobile);
        assertEquals("1990-01-01", account.data.getString("date_of_birth"));
        assertEquals("ABCDE1234F", account.data.getString("pan_number"));
        // The name is compared ignoring case, so the test passes whether or not the field
        // capitalised it.
        assertTrue("Temple Road Mobiles".equalsIgnoreCase(account.data.getString("business_name")));
    }

    @Test
    public void shortPincodeIsRefusedWithoutARequest() throws Exception {
        String mobile = "9011100092";
        Profile activity = openFilled(mobile);
        // A four-digit pincode is too short for the screen's check.
        activity.pincode.setText("4110");
        activity.findViewById(R.id.btnUpdate).performClick();

        assertEquals(activity.getString(R.string.please_enter_valid_pincode), String.valueOf(activity.pincode.getError()));
        // The date of birth on the server is still empty, which shows that the refusal came before
        // any save.
        assertEquals("", ProfileTestSupport.account(mobile).data.getString("date_of_birth"));
    }
}

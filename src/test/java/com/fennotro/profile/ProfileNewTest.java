/*
 * Tests the profile screen opened from the profile tab. A helper logs in, fills the form and sets
 * the last name and address. One test saves with a valid PAN and reads back the capitalised last
 * name, the converted birth date and the PAN from the server. The other checks that an invalid PAN
 * is refused by a toast and that the server's last name stays at the new account's default.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;

import backend.BackendState;

import com.fennotro.ProfileTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The profile (ProfileNew, opened from the profile tab): the server's profile fills the
 * form, an edit is saved, and the server's profile then holds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileNewTest {

    private ProfileNew openFilled(String mobile) throws Exception {
        ProfileTestSupport.loginNewAccount(mobile, "Start@1234", "2468");
        ProfileNew activity = Robolectric.buildActivity(ProfileNew.class).setup().get();
        // The name and address fields take capitals.
        ProfileTestSupport.fillProfile(activity, "01/01/1990");
        // "Sharma" is stored as "SHARMA" because the field takes capitals.
        activity.lastName.setText("Sharma");
        activity.address.setText("21 Temple Road");
        return activity;
    }

    @Test
    public void editedProfileIsSaved() throws Exception {
        String mobile = "9011100031";
        ProfileNew activity = openFilled(mobile);
        activity.panNumber.setText("ABCDE1234F");
        activity.findViewById(R.id.btnUpdate).performClick();

        BackendState.Account account = ProfileTestSupport.savedAccount(activity, mobile);
        assertEquals("SHARMA", account.lastName);
        // The birth date entered as "01/01/1990" is stored as "1990-01-01".
        assertEquals("1990-01-01", account.data.getString("date_of_birth"));
        assertEquals("ABCDE1234F", account.data.getString("pan_number"));
    }

    @Test
    public void invalidPanIsRefusedWithoutARequest() throws Exception {
        String mobile = "9011100032";
        ProfileNew activity = openFilled(mobile);
        // "ABC123" does not pass the screen's PAN check, so the update stops before sending.
        activity.panNumber.setText("ABC123");
        activity.findViewById(R.id.btnUpdate).performClick();

        ProfileTestSupport.waitForToast(activity.getString(R.string.please_enter_valid_pan_number));
        // The server still holds the new account's last name "User" and not the "Sharma" typed in
        // the form, so nothing was saved.
        assertEquals("User", ProfileTestSupport.account(mobile).lastName);
    }
}

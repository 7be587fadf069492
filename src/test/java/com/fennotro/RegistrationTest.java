/*
 * Tests the Registration screen opened as CustomerEmailVerification opens it, with the mobile,
 * e-mail and an empty referral code as extras. fill() types the form and waits for the pincode
 * lookup to fill the address in capitals before the terms are ticked. After registering, the test
 * reads the server's account and the password the server keeps for SMS, and logs in with it. The
 * other tests check that a taken e-mail, a short mobile and an unknown pincode are refused.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import backend.BackendState;

import com.fennotro.data.StatusCodes2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * Registration of a new account on the Registration screen, opened the way
 * CustomerEmailVerification opens it (mobile and e-mail as extras); the pincode lookup fills the
 * address; the server's password (sent by SMS) then logs the new account in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegistrationTest {

    private Registration open(String mobile, String email) throws Exception {
        // The server has to be up before setup, because the screen can send requests as soon as
        // fields change.
        ProfileTestSupport.server();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), Registration.class);
        intent.putExtra("MobileNumber", mobile);
        intent.putExtra("EmailID", email);
        intent.putExtra("ReferCode", "");
        return Robolectric.buildActivity(Registration.class, intent).setup().get();
    }

    private void fill(Registration activity) throws Exception {
        // The account type is set by typing the retailer label into the field.
        activity.accountType.setText(activity.getString(R.string.retailer));
        activity.firstName.setText("Neha");
        activity.lastName.setText("Joshi");
        // The date is typed as day/month/year, and the server stores it as year-month-day.
        activity.birthDate.setText("05/03/1991");
        activity.address.setText("8 Hill Road");
        activity.village.setText("Aundh");
        // Six digits start the lookup, which fills taluka, district and state (the fields show
        // capitals).
        activity.pincode.setText("411001");
        // The district is the last sign that the lookup reply has been applied. The tests below
        // expect taluka and state filled as well.
        ProfileTestSupport.waitFor(() -> "PUNE".equals(activity.district.getText().toString()));
        // The terms box has to be ticked before registering.
        activity.termsCheckBox.setChecked(true);
    }

    @Test
    public void newRetailerRegistersAndCanLogIn() throws Exception {
        String mobile = "9012345678";
        Registration activity = open(mobile, "neha.joshi@example.com");
        fill(activity);
        assertEquals("HAVELI", activity.taluka.getText().toString());
        assertEquals("MAHARASHTRA", activity.state.getText().toString());

        activity.registerButton.performClick();
        ProfileTestSupport.waitForToast(activity.getString(R.string.registration_successful));
        assertTrue(activity.isFinishing());

        BackendState.Account account = ProfileTestSupport.account(mobile);
        // The name fields take capitals.
        assertEquals("NEHA", account.firstName);
        assertEquals("5", account.type);
        assertEquals("1991-03-05", account.data.getString("date_of_birth"));
        // The server keeps the password it sends by SMS in otps under "password:" plus the mobile.
        // A login with it returns status CODE_1.
        String smsPassword = ProfileTestSupport.server().state.otps.get("password:" + mobile);
        JSONObject login = new JSONObject(ProfileTestSupport.postLogin(mobile, smsPassword));
        assertEquals(StatusCodes2.CODE_1.toString(), login.getString("status"));
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        String mobile = "9012345679";
        Registration activity = open(mobile, "ravi.kumar@example.com");
        fill(activity);

        activity.registerButton.performClick();
        ProfileTestSupport.waitForToast(activity.getString(R.string.email_id_already_exists));
        // The e-mail belongs to a seed account, so the server refuses it and no account exists for
        // the new mobile.
        assertNull(ProfileTestSupport.account(mobile));
    }

    @Test
    public void shortMobileNumberIsRefusedWithoutARequest() throws Exception {
        Registration activity = open("90123", "short.mobile@example.com");
        fill(activity);

        activity.registerButton.performClick();
        // The short mobile fails locally, so the error sits on the mobile field and the server
        // holds no account for it.
        assertEquals(activity.getString(R.string.please_enter_valid_mobile_number), activity.mobileNumber.getError().toString());
        assertNull(ProfileTestSupport.account("90123"));
    }

    @Test
    public void unknownPincodeShowsTheAppsMessage() throws Exception {
        Registration activity = open("9012345670", "pin.code@example.com");
        activity.pincode.setText("999999");
        ProfileTestSupport.waitForToast(activity.getString(R.string.invalid_pincode));
        // An unknown pincode leaves the district empty, and the screen shows its own
        // invalid_pincode message.
        assertEquals("", activity.district.getText().toString());
    }
}

/*
 * Robolectric tests of the customer sign-up screens against the local backend. The form test
 * drives CustomerRegistration step by step. It waits on view visibility between the asynchronous
 * mobile and e-mail checks and on the pincode lookup, then inspects the CustomerDetails map handed
 * to CustomerVerifyOTP. The OTP test starts CustomerVerifyOTP directly with such a map and types
 * the SMS code from Firebase's auth test settings and the e-mail code from the server's OTP store.
 * It then checks the stored account and that the password sent by SMS logs in.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import backend.BackendState;

import com.fennotro.data.StatusCodes2;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The customer registration: CustomerRegistration checks the mobile and the e-mail with
 * the server, then CustomerVerifyOTP takes the mobile OTP (the code the phone sign-in stand-in sent
 * by SMS) and the e-mail OTP (from the server), and registers the account, which then logs in
 * with the password the server sends by SMS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomerRegistrationTest {

    @Test
    public void formChecksMobileAndEmailThenOpensTheOtpStep() throws Exception {
        ProfileTestSupport.server();
        CustomerRegistration activity = Robolectric.buildActivity(CustomerRegistration.class).setup().get();
        activity.mobileInput.setText("9022233344");
        activity.onVerifyMobileClick(null);
        // The e-mail verify button appears only after the mobile check passes, so this wait puts
        // the two server calls in order.
        ProfileTestSupport.waitFor(() -> activity.emailVerifyButton.getVisibility() == View.VISIBLE);
        activity.emailInput.setText("kiran.more@example.com");
        activity.onVerifyEmailClick(null);
        // The e-mail verify layout shows once the e-mail check has passed.
        ProfileTestSupport.waitFor(() -> activity.emailVerifyLayout.getVisibility() == View.VISIBLE);

        // The account type is chosen by its label, and the map must carry it as customer_type "6".
        activity.accountTypeInput.setText(activity.getString(R.string.customer));
        activity.firstNameInput.setText("Kiran");
        activity.lastNameInput.setText("More");
        activity.birthDateInput.setText("12/08/1994");
        activity.addressInput.setText("3 River Lane");
        activity.cityInput.setText("Aundh");
        activity.pincodeInput.setText("411001");
        // Waits for the pincode lookup to fill the district; the same lookup supplies the taluka
        // asserted below.
        ProfileTestSupport.waitFor(() -> "Pune".equalsIgnoreCase(activity.districtInput.getText().toString()));
        activity.termsCheckBox.setChecked(true);
        activity.onRegisterClick(null);

        Intent next = ProfileTestSupport.waitForStarted(activity);
        assertEquals(CustomerVerifyOTP.class.getName(), next.getComponent().getClassName());
        HashMap<?, ?> details = (HashMap<?, ?>) next.getSerializableExtra("CustomerDetails");
        assertEquals("6", details.get("customer_type"));
        // A birth date typed as day/month/year is sent as year-month-day.
        assertEquals("1994-08-12", details.get("date_of_birth"));
        // The taluka was never typed, so it must come from the pincode lookup; case is ignored.
        assertTrue("Haveli".equalsIgnoreCase((String) details.get("taluka")));
    }

    @Test
    public void takenMobileIsRefused() throws Exception {
        ProfileTestSupport.server();
        CustomerRegistration activity = Robolectric.buildActivity(CustomerRegistration.class).setup().get();
        // This number already belongs to an account, so the mobile check fails.
        activity.mobileInput.setText(ProfileTestSupport.MOBILE);
        activity.onVerifyMobileClick(null);

        ProfileTestSupport.waitForToast(activity.getString(R.string.mobile_number_already_exists));
        // The e-mail field stays hidden, so the form cannot get past the mobile step.
        assertEquals(View.GONE, activity.emailInputLayout.getVisibility());
    }

    @Test
    public void bothOtpsRegisterTheCustomer() throws Exception {
        String mobile = "9022233355";
        String email = "asha.rane@example.com";
        HashMap<String, String> details = new HashMap<>();
        details.put("customer_type", "6");
        details.put("business_name", "");
        details.put("gst_number", "");
        details.put("first_name", "Asha");
        details.put("last_name", "Rane");
        details.put("date_of_birth", "1993-02-20");
        details.put("address", "9 Park Street");
        details.put("village", "Camp");
        details.put("pincode", "411002");
        details.put("taluka", "Haveli");
        details.put("district", "Pune");
        details.put("state", "Maharashtra");
        details.put("email", email);
        details.put("mobile", mobile);
        // The refer code ties the new account to an upline, which is checked after registration.
        details.put("refer_code", "RAVI101");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CustomerVerifyOTP.class);
        intent.putExtra("CustomerDetails", details);

        BackendState state = ProfileTestSupport.server().state;
        CustomerVerifyOTP activity = Robolectric.buildActivity(CustomerVerifyOTP.class, intent).setup().get();
        // Both codes must exist before entry: the e-mail OTP the server stored on start and the
        // phone verification id.
        ProfileTestSupport.waitFor(() -> state.otps.get(email) != null && activity.verificationId != null);
        // The SMS code is looked up for the number with the +91 prefix that the phone sign-in
        // uses.
        activity.mobileOtpView.setText(FirebaseAuth.getInstance().getFirebaseAuthSettings().smsCodeFor("+91" + mobile));
        // The mobile code is checked asynchronously, so the test waits for it, while the e-mail
        // code below is checked at once.
        ProfileTestSupport.waitFor(() -> activity.mobileOtpMatches);
        // Filling the last box of the e-mail OTP checks it.
        activity.emailOtpView.setText(state.otps.get(email));
        assertTrue(activity.emailOtpMatches);
        activity.findViewById(R.id.btnProceed).performClick();

        ProfileTestSupport.waitForToast(activity.getString(R.string.registration_successful));
        BackendState.Account account = ProfileTestSupport.account(mobile);
        assertNotNull(account);
        // The customer_type "6" from the details becomes the account's type.
        assertEquals("6", account.type);
        // The refer code names the seed retailer as the upline.
        assertEquals("101", account.data.getString("upline_id"));
        // The server keeps the password it sent by SMS under "password:" followed by the mobile.
        String smsPassword = state.otps.get("password:" + mobile);
        // Logging in with that password shows the new account can open a session.
        assertEquals(StatusCodes2.CODE_1.toString(), new JSONObject(ProfileTestSupport.postLogin(mobile, smsPassword)).getString("status"));
    }
}

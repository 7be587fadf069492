/*
 * Tests the profile screen that carries the KYC steps. A helper logs in, opens the screen with the
 * intent home's QR upload builds, fills the form and sets the coordinates and PAN. The tests then
 * save an edit and read it back from the server, or refuse an empty address before sending, or
 * walk the KYC pages through the e-KYC OTP. The OTP is read from the server's recorded OTPs, keyed
 * by a prefix plus the account id.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import backend.BackendState;

import com.fennotro.ProfileTestSupport;
import com.mukesh.OtpView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/**
 * The profile with its KYC steps (Profile1, opened from home's QR upload): the server's profile
 * fills the form, an edit is saved as one JSON "data" request, and the server's profile then holds it;
 * the KYC steps verify the Aadhaar by e-KYC OTP before the documents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Profile1Test {

    /**
     * Fills everything an update needs except the address, which each test sets itself.
     */
    private Profile1 openFilled(String mobile) throws Exception {
        ProfileTestSupport.loginNewAccount(mobile, "Start@1234", "2468");
        // The intent home's QR upload builds.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), Profile1.class);
        // The is_qr_view extra is the flag home's QR upload puts on this intent.
        intent.putExtra("is_qr_view", true);
        Profile1 activity = Robolectric.buildActivity(Profile1.class, intent).setup().get();
        // The name and address fields take capitals.
        ProfileTestSupport.fillProfile(activity, "15/06/1992");
        // A new account's user type is shown as the retailer label.
        assertEquals(activity.getString(R.string.retailer), activity.userTypeField.getText().toString());
        // The device's location fix, as the location callback stores it.
        activity.latitude = 18.5204;
        activity.longitude = 73.8567;
        activity.panNumberField.setText("ABCDE1234F");
        return activity;
    }

    @Test
    public void editedProfileIsSaved() throws Exception {
        String mobile = "9011100081";
        Profile1 activity = openFilled(mobile);
        activity.addressField.setText("14 Hill View");
        // The update click sends the whole form to the server.
        activity.findViewById(R.id.btnUpdate).performClick();

        BackendState.Account account = ProfileTestSupport.savedAccount(activity, mobile);
        // The address typed as "14 Hill View" is stored as "14 HILL VIEW" because the field takes
        // capitals.
        assertEquals("14 HILL VIEW", account.data.getString("address"));
        assertEquals("1992-06-15", account.data.getString("date_of_birth"));
        assertEquals("ABCDE1234F", account.data.getString("pan_number"));
    }

    @Test
    public void emptyAddressIsRefusedWithoutARequest() throws Exception {
        String mobile = "9011100082";
        Profile1 activity = openFilled(mobile);
        activity.addressField.setText("");
        activity.findViewById(R.id.btnUpdate).performClick();

        // String.valueOf turns a missing error into "null", so the assertion fails plainly instead
        // of with a null pointer.
        assertEquals(activity.getString(R.string.please_enter_address), String.valueOf(activity.addressField.getError()));
        // The address tab is shown.
        assertEquals(1, activity.tabHost.getCurrentTab());
        // The date of birth is still empty on the server, so nothing was saved.
        assertEquals("", ProfileTestSupport.account(mobile).data.getString("date_of_birth"));
    }

    @Test
    public void ekycOtpVerifiesTheKycStep() throws Exception {
        String mobile = "9011100083";
        Profile1 activity = openFilled(mobile);
        activity.addressField.setText("14 Hill View");
        // The account is kept to read its id for the OTP lookup and its e-KYC status at the end.
        BackendState.Account account = ProfileTestSupport.account(mobile);

        // Step 1 (Aadhaar number), step 2 (PAN): its Next asks to confirm the details for e-KYC.
        activity.nextButton.performClick();
        // After the first Next the page counter reads "2".
        assertEquals("2", activity.pageNumber.getText().toString());
        activity.nextButton.performClick();
        // The second Next opens a confirm dialog; its verify button starts the e-KYC request.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnVerify).performClick();

        // The server sends the OTP to the Aadhaar's mobile (kept by reference in the stand-in's state).
        ProfileTestSupport.waitFor(() -> activity.ekycOtpDialog != null && activity.ekycOtpDialog.isShowing());
        String otp = null;
        // The OTP's key starts with "EKYC" followed by the account id; if several keys match, the
        // loop keeps the last one it sees.
        for (Map.Entry<String, String> sent : ProfileTestSupport.server().state.otps.entrySet()) {
            if (sent.getKey().startsWith("EKYC" + account.id)) {
                otp = sent.getValue().split(":")[0];
            }
        }
        ((OtpView) activity.ekycOtpDialog.findViewById(R.id.otp_view)).setText(otp);
        activity.ekycOtpDialog.findViewById(R.id.btnVerify).performClick();

        ProfileTestSupport.waitFor(() -> activity.ekycVerifiedText.getVisibility() == View.VISIBLE);
        // After verification the verified text is shown, the pages move on to "3", and the
        // server's ekyc_status becomes "2".
        assertEquals("3", activity.pageNumber.getText().toString());
        assertEquals("2", account.data.getString("ekyc_status"));
    }
}

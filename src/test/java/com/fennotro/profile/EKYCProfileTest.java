/*
 * Tests the e-KYC upload screen. It fills the profile, the coordinates and four image slots, calls
 * the update handler directly, then reads back what the server stored and reopens the screen to
 * see the photo served again. A second test leaves out the coordinates and checks that the screen
 * shows an alert and the server's profile stays untouched.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.BackendState;

import com.fennotro.ProfileTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/**
 * The e-KYC upload (EKYCProfile, opened from home): the profile fields and the Aadhaar,
 * PAN and photo images go to the server in one request, which stores them and serves them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EKYCProfileTest {

    @Test
    public void kycDetailsAndImagesAreUploaded() throws Exception {
        String mobile = "9011100071";
        ProfileTestSupport.loginNewAccount(mobile, "Start@1234", "2468");
        EKYCProfile activity = Robolectric.buildActivity(EKYCProfile.class).setup().get();
        // fillProfile fills the profile form and enters the birth date as day/month/year; the
        // server later holds it as year-month-day, so "15/06/1992" is stored as "1992-06-15".
        ProfileTestSupport.fillProfile(activity, "15/06/1992");
        // The device's location fix, as the location callback stores it.
        activity.latitude = 18.5204;
        activity.longitude = 73.8567;
        activity.addressField.setText("14 Hill View");
        activity.panNumberField.setText("ABCDE1234F");
        // Each of the four image slots gets a blank bitmap, so the upload has an image for every
        // document and the photo.
        activity.aadhaarImage.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        activity.aadhaarBackImage.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        activity.panImage.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        activity.photoImage.setImageBitmap(Bitmap.createBitmap(200, 220, Bitmap.Config.ARGB_8888));

        // The click handler is called directly with a null view.
        activity.onUpdateClick(null);

        // savedAccount is used to read the account as the server holds it after the update.
        BackendState.Account account = ProfileTestSupport.savedAccount(activity, mobile);
        assertEquals("ABCDE1234F", account.data.getString("pan_number"));
        assertEquals("1992-06-15", account.data.getString("date_of_birth"));
        // The server stores each uploaded image under a file name with its own prefix, "aadhar_"
        // for the Aadhaar image and "photo_" for the photo.
        assertTrue(account.data.getString("aadhaar_file").startsWith("aadhar_"));
        assertTrue(account.data.getString("photo_file").startsWith("photo_"));
        // Reopened, the screen loads the stored photo from the server.
        EKYCProfile reopened = Robolectric.buildActivity(EKYCProfile.class).setup().get();
        // A second screen loads the stored photo in the background, so the test polls until its
        // image view has a drawable.
        ProfileTestSupport.waitFor(() -> reopened.photoImage.getDrawable() != null);
    }

    @Test
    public void withoutALocationFixNothingIsSent() throws Exception {
        String mobile = "9011100072";
        ProfileTestSupport.loginNewAccount(mobile, "Start@1234", "2468");
        EKYCProfile activity = Robolectric.buildActivity(EKYCProfile.class).setup().get();
        // The form is edited only after the server's profile has filled it (first name "TEST"), so
        // the load cannot overwrite the typed date.
        ProfileTestSupport.waitFor(() -> "TEST".equals(activity.firstNameField.getText().toString()));
        // No latitude or longitude is set in this test, so the update has no location to send.
        activity.birthDateField.setText("15/06/1992");

        activity.onUpdateClick(null);

        // The missing location is reported in an alert dialog rather than a toast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.location_is_required_for_login_into_app),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The date of birth is still the empty string on the server, so no update request reached
        // it.
        assertEquals("", ProfileTestSupport.account(mobile).data.getString("date_of_birth"));
    }
}

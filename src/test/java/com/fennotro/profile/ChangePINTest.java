/*
 * Tests the change-PIN screen against the backend account that login creates. Each test logs a new
 * account in with a known PIN, builds the screen through Robolectric's full lifecycle, types into
 * its two PIN fields and clicks the change button. A change is judged by the toast, the screen
 * finishing and the account's stored pin. A refusal is judged by the unchanged pin or by an error
 * set on a field.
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
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/** Change PIN (ChangePIN, opened from the settings), on a fresh account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChangePINTest {

    @Test
    public void pinIsChanged() throws Exception {
        // Each test uses a mobile number no other test uses, so it gets its own account; the
        // returned account is read again after the click.
        BackendState.Account account = ProfileTestSupport.loginNewAccount("9011100001", "Start@1234", "2468");
        ChangePIN activity = Robolectric.buildActivity(ChangePIN.class).setup().get();
        activity.existingPinField.setText("2468");
        activity.newPinField.setText("1357");
        activity.findViewById(R.id.btnChangePIN).performClick();

        ProfileTestSupport.waitForToast(activity.getString(R.string.PIN_changed_successfully));
        assertTrue(activity.isFinishing());
        // The account object kept from login now holds the new PIN, which shows that the server
        // stored the change and not only the screen.
        assertEquals("1357", account.pin);
    }

    @Test
    public void wrongOldPinIsRefused() throws Exception {
        BackendState.Account account = ProfileTestSupport.loginNewAccount("9011100002", "Start@1234", "2468");
        ChangePIN activity = Robolectric.buildActivity(ChangePIN.class).setup().get();
        activity.existingPinField.setText("9999");
        activity.newPinField.setText("1357");
        activity.findViewById(R.id.btnChangePIN).performClick();

        ProfileTestSupport.waitForToast(activity.getString(R.string.invalid_old_PIN));
        // After the server refuses the wrong old PIN, the account keeps the PIN it was created
        // with.
        assertEquals("2468", account.pin);
    }

    @Test
    public void emptyExistingPinIsRefusedWithoutARequest() throws Exception {
        ProfileTestSupport.loginNewAccount("9011100003", "Start@1234", "2468");
        ChangePIN activity = Robolectric.buildActivity(ChangePIN.class).setup().get();
        // Forgets the toasts recorded so far, so toasts shown during login and setup cannot be
        // mistaken for this screen's.
        ShadowToast.reset();
        activity.newPinField.setText("1357");
        activity.findViewById(R.id.btnChangePIN).performClick();

        // The error is read straight after the click, with no wait, so the empty existing PIN is
        // caught on the field itself before anything is sent.
        assertEquals(activity.getString(R.string.please_enter_existing_PIN), activity.existingPinField.getError().toString());
    }
}

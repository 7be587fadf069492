/*
 * Robolectric tests for AppSettings that check each switch against SharedPreferences. A click
 * writes the new value to the named preference file, and a freshly built activity reads that value
 * back into its switch. The preferences live in the application context, so any value committed
 * before setup() decides what the switches show.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/** The app settings (the settings tab's row): each switch keeps its choice, and shows it when opened again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppSettingsTest {

    @Test
    public void switchingImagesOffIsSaved() {
        Context context = ApplicationProvider.getApplicationContext();
        // setup() takes the activity through create, start and resume, so the switches are already
        // bound from preferences when they are checked.
        AppSettings activity = Robolectric.buildActivity(AppSettings.class).setup().get();
        // Nothing stored yet: images are shown.
        assertTrue(activity.imageSwitch.isChecked());

        activity.imageSwitch.performClick();

        // The default of true passed to getBoolean means a false here can only come from a value
        // the click stored.
        assertFalse(context.getSharedPreferences("image_pref", Context.MODE_PRIVATE).getBoolean("show_image", true));
        assertEquals(activity.getString(R.string.popup_image_is_now_off), ShadowToast.getTextOfLatestToast());
        // A second instance proves the switch state comes from storage and not from the first
        // instance's views.
        AppSettings reopened = Robolectric.buildActivity(AppSettings.class).setup().get();
        assertFalse(reopened.imageSwitch.isChecked());
    }

    @Test
    public void storedPinChoicesAreShownAndTheTransferPinStartsOff() {
        Context context = ApplicationProvider.getApplicationContext();
        // commit() writes synchronously, so the value is in place before the activity reads it
        // during setup().
        context.getSharedPreferences("pin_pref", Context.MODE_PRIVATE).edit().putBoolean("validate_pin", false).commit();

        AppSettings activity = Robolectric.buildActivity(AppSettings.class).setup().get();

        assertFalse(activity.validatePinSwitch.isChecked());
        // Only validate_pin is stored, so these two switches show their defaults: the login switch
        // on and the transfer switch off.
        assertTrue(activity.loginPinSwitch.isChecked());
        assertFalse(activity.iftValidatePinSwitch.isChecked());
    }
}

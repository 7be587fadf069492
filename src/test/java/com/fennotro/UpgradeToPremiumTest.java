/*
 * Tests the premium upgrade screen with a fresh account from ProfileTestSupport. A funded account
 * pays and the screen closes; an unfunded one gets the server's refusal as a toast and stays
 * unupgraded. Each test waits until three conditions are listed before clicking, then confirms the
 * alert dialog. The config runs the plain Application instead of the app's own application class.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import backend.BackendState;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/** Upgrade to premium (UpgradeToPremium, opened from home): conditions, charge, the paid upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpgradeToPremiumTest {

    private void confirm() throws Exception {
        // Waits until the latest dialog is a showing AlertDialog, then clicks its positive button
        // to confirm.
        ProfileTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void upgradeIsPaidFromTheMainWallet() throws Exception {
        BackendState.Account account = ProfileTestSupport.loginNewAccount("9011100021", "Start@1234", "2468");
        // This credit is what covers the 499.00 charge checked below.
        ProfileTestSupport.server().state.credit(account, BackendState.MAIN, new BigDecimal("1000.00"));
        UpgradeToPremium activity = Robolectric.buildActivity(UpgradeToPremium.class).setup().get();
        ProfileTestSupport.waitFor(() -> activity.conditionsLayout.getChildCount() == 3);
        assertEquals(activity.getString(R.string.rupee) + " 499.00", activity.chargesText.getText().toString());

        activity.onUpgradeClick(null);
        confirm();
        ProfileTestSupport.waitForToast("Your account is upgraded to premium");
        assertTrue(activity.isFinishing());
        // 1000.00 − 499.00 = 501.00. compareTo ignores scale, which BigDecimal equals would not.
        assertEquals(0, new BigDecimal("501.00").compareTo(ProfileTestSupport.server().state.balance(account, BackendState.MAIN)));
    }

    @Test
    public void shortBalanceShowsTheServersMessage() throws Exception {
        BackendState.Account account = ProfileTestSupport.loginNewAccount("9011100022", "Start@1234", "2468");
        UpgradeToPremium activity = Robolectric.buildActivity(UpgradeToPremium.class).setup().get();
        ProfileTestSupport.waitFor(() -> activity.conditionsLayout.getChildCount() == 3);

        activity.onUpgradeClick(null);
        confirm();
        ProfileTestSupport.waitForToast("Insufficient wallet balance");
        // The flag is read from the account's data, defaulting to "0" when absent, so a missing
        // key counts as not upgraded.
        assertEquals("0", account.data.optString("is_premium", "0"));
    }
}

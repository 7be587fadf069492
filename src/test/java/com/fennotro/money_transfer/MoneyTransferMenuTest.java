/*
 * Builds the MoneyTransfer menu after a login. The DMT entry in the static
 * HomeActivity.serviceStatuses list decides whether the activated or the not-activated layout
 * shows, and @After clears it so each test sets its own state. Entries are clicked and the started
 * intents are checked by class name. One test logs in a distributor to check the settings-driven
 * fund transfer entry. Another recreates the menu from a saved bundle after replacing the list, as
 * a fresh process would leave it.
 */
package com.fennotro.money_transfer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennotro.HomeActivity;
import com.fennotro.TestSession;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;
import com.fennotro.money_transfer.dmt.DmtTestSupport;
import com.fennotro.money_transfer.dmt.go_processing.GPMobileVerification;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * The money transfer menu (MoneyTransfer) for a member whose DMT service is on: the DMT
 * wallet balance, the DMT entry and the report entries; for a distributor, the fund transfer
 * entry the app settings switch on; with the service off, the not-activated message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MoneyTransferMenuTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
    }

    @After
    public void clearServices() {
        HomeActivity.serviceStatuses.clear();
    }

    @Test
    public void activeDmtShowsTheWalletBalanceAndOpensTheSenderCheck() throws Exception {
        HomeActivity.serviceStatuses.add(new ServiceStatus("DMT", true));
        MoneyTransfer activity = Robolectric.buildActivity(MoneyTransfer.class).setup().get();
        // The label uses two decimals rounded half up, for example 1234.5 gives "1234.50".
        // contains is used because the label carries more text than the figure.
        String balance = DmtTestSupport.dmtBalance().setScale(2, RoundingMode.HALF_UP).toPlainString();
        DmtTestSupport.waitFor(() -> activity.balanceText.getText().toString().contains(balance));

        activity.findViewById(R.id.dmt_money_transfer).performClick();
        // The entry may start its screen only after a reply, so the started intent is waited for.
        Intent next = DmtTestSupport.waitForStarted(activity, GPMobileVerification.class);

        assertEquals(GPMobileVerification.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void reportEntriesOpenTheirScreens() throws Exception {
        HomeActivity.serviceStatuses.add(new ServiceStatus("DMT", true));
        MoneyTransfer activity = Robolectric.buildActivity(MoneyTransfer.class).setup().get();

        activity.findViewById(R.id.dmt_transaction_history).performClick();
        // Each click is followed by its own wait, so every assertion reads the intent that click
        // started and not one left over from an earlier entry.
        assertEquals(DMTTransactionHistory.class.getName(), DmtTestSupport.waitForStarted(activity, DMTTransactionHistory.class).getComponent().getClassName());
        activity.findViewById(R.id.dmt_wallet_summary).performClick();
        assertEquals(DMTWalletSummary.class.getName(), DmtTestSupport.waitForStarted(activity, DMTWalletSummary.class).getComponent().getClassName());
        activity.findViewById(R.id.dmt_my_earning).performClick();
        assertEquals(DMTMyEarning.class.getName(), DmtTestSupport.waitForStarted(activity, DMTMyEarning.class).getComponent().getClassName());
    }

    @Test
    public void distributorGetsTheFundTransferEntryFromTheAppSettings() throws Exception {
        // Replaces the retailer session from @Before with a distributor account.
        TestSession.login(DmtTestSupport.server(), "9123456780", "Distri@123");
        String id = AppUtils.currentUser.getId();
        // AppUtils.currentUser is shared by every test, so the old id is kept and put back in
        // finally. Even a failing assertion cannot leave this id behind for later tests.
        AppUtils.currentUser.setId("DT2001");
        try {
            HomeActivity.serviceStatuses.add(new ServiceStatus("DMT", true));
            MoneyTransfer activity = Robolectric.buildActivity(MoneyTransfer.class).setup().get();
            // fundTransferEnabled is set from the app settings reply, so the entry's visibility is
            // read only after that.
            DmtTestSupport.waitFor(() -> activity.fundTransferEnabled);

            assertEquals(View.VISIBLE, activity.findViewById(R.id.dmt_fund_transfer).getVisibility());
        } finally {
            AppUtils.currentUser.setId(id);
        }
    }

    @Test
    public void recreatedAfterTheProcessIsLostItStillShowsTheActiveMenu() throws Exception {
        HomeActivity.serviceStatuses.add(new ServiceStatus("DMT", true));
        Bundle saved = new Bundle();
        // Saves the state of a menu built while DMT is listed as active.
        Robolectric.buildActivity(MoneyTransfer.class).setup().saveInstanceState(saved);
        // A new process starts with the static list empty again.
        HomeActivity.serviceStatuses = new ArrayList<>();

        // setup(saved) hands the bundle to onCreate. With the list now empty, the activated layout
        // can only come from the saved state.
        MoneyTransfer activity = Robolectric.buildActivity(MoneyTransfer.class).setup(saved).get();

        assertEquals(View.VISIBLE, activity.activatedLayout.getVisibility());
    }

    @Test
    public void inactiveDmtShowsOnlyTheNotActivatedMessage() throws Exception {
        // No service is added, and @After of earlier tests left the list empty, so DMT counts as
        // inactive.
        MoneyTransfer activity = Robolectric.buildActivity(MoneyTransfer.class).setup().get();

        assertEquals(View.VISIBLE, activity.notActivatedLayout.getVisibility());
        assertEquals(View.GONE, activity.activatedLayout.getVisibility());
    }
}

/*
 * Follows one commission change through the package editor. setUp goes from the home screen's
 * settings tile to the package list, opens the first package, taps its first service and then the
 * first operator's edit button, leaving EditCommission open. The screens return activity results
 * to each other, so tests hand each child's result Intent to its parent with receiveResult,
 * innermost first. The saved value is then read from the server's other_services seed. A
 * commission above the distributor's own must leave the screen open with an error.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.clickText;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.state;
import static com.fennotro.ShopTestSupport.texts;
import static com.fennotro.ShopTestSupport.waitFor;
import static com.fennotro.ShopTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennotro.HomeTest;
import com.fennotro.other_services.create_package.EditCommission;
import com.fennotro.other_services.create_package.EditPackage;
import com.fennotro.other_services.create_package.EditPackageDetails;
import com.fennotro.other_services.create_package.Packages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/**
 * Editing a package's commissions: package list -> the package's services (the stand-in's
 * details) -> a service's operators -> one operator's commission -> back with the change -> update
 * after the confirmation. A given commission above the distributor's own is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageEditTest {
    /**
     * The screens setUp opens, in order, with the Intents between them, kept so that tests can
     * pass results back up the chain.
     */
    private EditPackage edit;
    private EditPackageDetails details;
    /**
     * Serves as the request Intent when the details screen's result goes back to edit.
     */
    private Intent toDetails;
    /**
     * Serves as the request Intent when EditCommission's result goes back to the details screen.
     */
    private Intent toCommission;
    private EditCommission commission;

    @Before
    public void setUp() throws Exception {
        server();
        // the package list of the settings tab's tile
        Intent tapped = HomeTest.settingsTile(HomeTest.homeAfterLogin(DISTRIBUTOR, account(DISTRIBUTOR).password), R.string.create_package);
        Packages packages = Robolectric.buildActivity(Packages.class, tapped).setup().get();
        // The list loads asynchronously; waiting for all three packages shows the whole list has
        // arrived.
        waitFor(() -> packages.packageList.getAdapter() != null && packages.packageList.getAdapter().getCount() == 3);
        // Builds the first row from the adapter to read its texts and press that row's own edit
        // button.
        View first = packages.packageList.getAdapter().getView(0, null, packages.packageList);
        assertTrue(texts(first).contains("Retailer Basic"));
        first.findViewById(R.id.btnEdit).performClick();
        edit = Robolectric.buildActivity(EditPackage.class, waitForStarted(packages)).setup().get();
        // Waits for both the grouped services and the list adapter, since the first service row is
        // clicked next.
        waitFor(() -> edit.serviceGroups.size() > 0 && edit.servicesList.getAdapter() != null);

        // the service of Airtel (the first operator), then Airtel's row
        edit.servicesList.getAdapter().getView(0, null, edit.servicesList).performClick();
        toDetails = waitForStarted(edit);
        details = Robolectric.buildActivity(EditPackageDetails.class, toDetails).setup().get();
        assertEquals("Airtel", details.packageList.get(0).getOperator_name());
        details.commissionList.getAdapter().getView(0, null, details.commissionList).findViewById(R.id.btnEdit).performClick();
        toCommission = waitForStarted(details);
        commission = Robolectric.buildActivity(EditCommission.class, toCommission).setup().get();
    }

    @Test
    public void savesAChangedCommission() throws Exception {
        commission.givenCommissionInput.setText("0.25");
        commission.okButton.performClick();
        assertTrue(commission.isFinishing());

        // Delivers EditCommission's result to the details screen as if it had just returned;
        // toCommission tells which launch it answers.
        shadowOf(details).receiveResult(toCommission, Activity.RESULT_OK, shadowOf(commission).getResultIntent());
        // The returned 0.25 has replaced the first operator's value in the details screen's list.
        assertEquals("0.25", details.packageList.get(0).getCommission_surcharge());
        details.proceedButton.performClick();
        // Does the same hand-back one level up, after which edit records one changed service.
        shadowOf(edit).receiveResult(toDetails, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertEquals(1, edit.changedServices.size());

        edit.updateButton.performClick();
        // The update first shows a confirmation dialog. clickText presses its yes button and
        // returns false if no view carries that text.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.yes)));
        waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.package_updated_successfully), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Reading the server's stored package shows that the change reached it, not just the
        // screen.
        JSONObject pack = ((JSONObject) state().seed("other_services")).getJSONArray("packages").getJSONObject(0);
        JSONObject airtel = pack.getJSONObject("details").getJSONObject("1-1");
        assertEquals("0.25", airtel.getString("commission_surcharge"));
    }

    @Test
    public void aCommissionAboveTheOwnIsRefused() throws Exception {
        // the distributor's own Airtel rate is a 0.50 % commission: the package's may not be higher
        assertEquals("0.50 %", commission.commissionInput.getText().toString());
        // The prefilled own rate is a percent commission, so 0.75 is compared as 0.75 % against
        // 0.50 %.
        assertTrue(commission.commissionRadio.isChecked() && commission.percentRadio.isChecked());
        commission.givenCommissionInput.setText("0.75");
        commission.okButton.performClick();
        // Runs pending work so the validation error is set before it is read.
        settle();

        assertEquals(commission.getString(R.string.commission_message), commission.givenCommissionInput.getError().toString());
        assertFalse(commission.isFinishing());
    }
}

/*
 * Covers the distributor's package screens against the test server. It checks the list reached
 * from the settings tile, creation through CreatePackage with its yes confirmation, and the
 * required-name check. setUp starts the server and logs in. The list test also logs in through the
 * home screen, because the tile is found there. A created package is read back as the last entry
 * of the packages array in the other_services seed.
 */
package com.fennotro.other_services;

import static com.fennotro.ShopTestSupport.DISTRIBUTOR;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.clickText;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.state;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.fennotro.HomeTest;
import com.fennotro.other_services.create_package.CreatePackage;
import com.fennotro.other_services.create_package.Packages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/** The distributor's packages are listed, a new one is created after the confirmation; an empty name is asked for. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {

    @Before
    public void setUp() throws Exception {
        server();
        login(DISTRIBUTOR);
    }

    @Test
    public void listsTheDistributorsPackages() throws Exception {
        // the settings tab's tile, shown as the seed's app settings allow creating and editing packages
        Intent tapped = HomeTest.settingsTile(HomeTest.homeAfterLogin(DISTRIBUTOR, account(DISTRIBUTOR).password), R.string.create_package);
        Packages screen = Robolectric.buildActivity(Packages.class, tapped).setup().get();
        // Waits until the list is visible and its adapter holds all three packages.
        waitFor(() -> screen.packageList.getVisibility() == View.VISIBLE && screen.packageList.getAdapter() != null
                && screen.packageList.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, screen.addPackageButton.getVisibility());
    }

    @Test
    public void createsAPackageAfterTheConfirmation() throws Exception {
        CreatePackage screen = Robolectric.buildActivity(CreatePackage.class).setup().get();
        screen.packageNameInput.setText("Retailer Silver");
        // Passing false sets the dropdown text without filtering, so the retailer type is picked
        // as a selection would pick it.
        screen.customerTypeInput.setText(screen.getString(R.string.retailer), false);
        screen.addButton.performClick();
        // Add saves nothing by itself; it opens a confirmation dialog, taken here as the latest
        // one shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(clickText(confirm.getWindow().getDecorView(), screen.getString(R.string.yes)));
        waitFor(screen::isFinishing);

        JSONArray packages = ((JSONObject) state().seed("other_services")).getJSONArray("packages");
        // New packages are appended, so the last array entry is the one just created.
        JSONObject created = packages.getJSONObject(packages.length() - 1);
        // The typed name is stored upper-cased, so Retailer Silver becomes RETAILER SILVER.
        assertEquals("RETAILER SILVER", created.getString("package_name"));
        assertEquals("5", created.getString("customer_type"));
        assertEquals("201", created.getString("created_by"));
    }

    @Test
    public void anEmptyNameIsAskedFor() throws Exception {
        CreatePackage screen = Robolectric.buildActivity(CreatePackage.class).setup().get();
        // Only the type is chosen, which leaves the name as the one missing field.
        screen.customerTypeInput.setText(screen.getString(R.string.retailer), false);
        screen.addButton.performClick();
        // Lets the click's work run so the field error is set before it is read.
        settle();
        assertEquals(screen.getString(R.string.please_enter_package_name), screen.packageNameInput.getError().toString());
        assertFalse(screen.isFinishing());
    }
}

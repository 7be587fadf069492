/*
 * Drives the delivery-address form through the app's own screens against the backend that server()
 * and login(RETAILER) prepare. The first test opens the address list from the shop drawer and
 * follows its add button to the form. It then saves a filled form, checks the account's stored
 * addresses, and hands the form's result back to the list so that the list reloads. The second
 * test blanks the name and expects a field error, an open form and nothing stored.
 */
package com.fennotro.ecommerce;

import static com.fennotro.ShopTestSupport.RETAILER;
import static org.robolectric.Shadows.shadowOf;
import static com.fennotro.ShopTestSupport.account;
import static com.fennotro.ShopTestSupport.login;
import static com.fennotro.ShopTestSupport.server;
import static com.fennotro.ShopTestSupport.settle;
import static com.fennotro.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import android.content.Intent;
import com.fennotro.HomeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srplus.R;

/** A new delivery address is saved by the stand-in and listed; an empty name is asked for. */
@RunWith(RobolectricTestRunner.class)
public class AddNewAddressTest {

    /**
     * Every test starts with server() called and then the retailer logged in, in that order.
     */
    @Before
    public void setUp() throws Exception {
        server();
        login(RETAILER);
    }

    /**
     * Sets the text of the view with this id, which must be an EditText or the cast throws a
     * ClassCastException.
     */
    private static void type(AddNewAddress screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Every field gets a valid value, so a test that needs one invalid field overwrites only that
     * one afterwards, as anEmptyNameIsAskedFor does with the name.
     */
    private static void fill(AddNewAddress screen) {
        type(screen, R.id.txtName, "Meena Kumar");
        type(screen, R.id.txtMobileNumber, "9876500011");
        type(screen, R.id.txtAddress, "21 Temple Street");
        type(screen, R.id.txtPincode, "411001");
        type(screen, R.id.txtTaluka, "Haveli");
        type(screen, R.id.txtDistrict, "Pune");
        type(screen, R.id.txtState, "Maharashtra");
    }

    @Test
    public void savesTheAddressAndTheListShowsIt() throws Exception {
        // the shop drawer's delivery addresses, then "add new"
        DeliveryAddressList list = Robolectric.buildActivity(DeliveryAddressList.class,
                HomeTest.shopEntry(HomeTest.homeAfterLogin(RETAILER, account(RETAILER).password), R.id.nav_delivery_address)).setup().get();
        list.addNewButton.performClick();
        // The list starts the form for a result; the intent is kept because receiveResult later
        // needs the same request intent.
        Intent toForm = shadowOf(list).getNextStartedActivityForResult().intent;
        AddNewAddress screen = Robolectric.buildActivity(AddNewAddress.class, toForm).setup().get();
        fill(screen);
        screen.findViewById(R.id.saveView).performClick();
        // Saving is asynchronous, so the test polls until the form finishes itself, which is the
        // sign that the save completed.
        waitFor(screen::isFinishing);

        JSONArray addresses = account(RETAILER).data.getJSONArray("addresses");
        // Exactly one stored address after one save means the retailer's account starts with no
        // addresses.
        assertEquals(1, addresses.length());
        assertEquals("Meena Kumar", addresses.getJSONObject(0).getString("name"));

        // Robolectric does not pass results between separately built activities, so the form's
        // result code and intent are delivered to the list by hand.
        shadowOf(list).receiveResult(toForm, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // After the reload, the list's adapter reaches a count of 2 with the one stored address;
        // the test waits for that count and does not check which rows make it up.
        waitFor(() -> list.addressList.getAdapter() != null && list.addressList.getAdapter().getCount() == 2);
    }

    @Test
    public void anEmptyNameIsAskedFor() throws Exception {
        // The form is built directly with no intent, not through the list, because only its
        // validation is under test.
        AddNewAddress screen = Robolectric.buildActivity(AddNewAddress.class).setup().get();
        fill(screen);
        type(screen, R.id.txtName, "");
        screen.findViewById(R.id.saveView).performClick();
        // Nothing should change here, so settle() lets pending work run out instead of waiting for
        // a condition.
        settle();

        assertNotNull(((TextView) screen.findViewById(R.id.txtName)).getError());
        assertFalse(screen.isFinishing());
        // This passes both when the account has no addresses key at all and when the array exists
        // but is empty.
        assertFalse(account(RETAILER).data.has("addresses") && account(RETAILER).data.getJSONArray("addresses").length() > 0);
    }
}

/*
 * Adds a bank-account beneficiary by walking through the remitter check, the list and the add
 * screen in turn, each built from the intent its predecessor started. The add screen needs a
 * location fix before it can add, so the test grants location before each run and pushes a fix
 * into the screen's callback. The second test swaps the server's bank-list route for one that
 * blocks on a latch. This keeps the list from arriving while the add is tapped, and a finally
 * block puts the route back and releases the latch.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import backend.BackendServer;

import com.fennotro.data.ApiUrls;
import com.fennotro.money_transfer.dmt.DmtTestSupport;

import java.net.URI;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import in.srplus.R;

/**
 * INSTPayBeneficiaries' add button: the bank list, the location fix the screen asks for, and
 * the bank account added and shown in the reloaded list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class INSTPayAddBeneficiaryTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
        // Location permission must be granted before the screens are built; without it the add
        // screen would not register the callback that deliverLocation feeds.
        DmtTestSupport.grantLocation();
    }

    @Test
    public void bankAccountIsAddedAndJoinsTheReloadedList() throws Exception {
        INSTPayMobileVerification check = Robolectric.buildActivity(INSTPayMobileVerification.class).setup().get();
        check.mobileInput.setText(DmtTestSupport.MOBILE);
        check.termsCheckBox.setChecked(true);
        check.onBooleanResult(true);
        // waitForStarted with no class returns whatever the check started next, which here is the
        // beneficiary list.
        INSTPayBeneficiaries list = Robolectric.buildActivity(INSTPayBeneficiaries.class, DmtTestSupport.waitForStarted(check)).setup().get();
        DmtTestSupport.waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() > 0);
        int before = list.listView.getAdapter().getCount();
        list.addButton.performClick();
        Intent addIntent = DmtTestSupport.waitForStarted(list, INSTPayAddBeneficiary.class);
        INSTPayAddBeneficiary add = Robolectric.buildActivity(INSTPayAddBeneficiary.class, addIntent).setup().get();
        DmtTestSupport.waitFor(() -> add.txtBeneficiaryBank.getAdapter() != null && add.txtBeneficiaryBank.getAdapter().getCount() > 0);
        // The fix is delivered only after the bank list has loaded, and before onAddClick, which
        // needs the location.
        DmtTestSupport.deliverLocation(add.locationCallback);

        add.rbBankAc.setChecked(true);
        add.txtBeneficiaryBank.setText(add.txtBeneficiaryBank.getAdapter().getItem(0).toString(), false);
        add.txtBeneficiaryBank.getOnItemClickListener().onItemClick(null, null, 0, 0);
        add.txtBeneficiaryName.setText("Rahul Shinde");
        add.txtBeneficiaryAccountNumber.setText("70300044455");
        add.txtBeneficiaryMobile.setText("9123400061");
        add.onAddClick(null);
        // No OTP step here: the add screen finishes itself once the server accepts the
        // beneficiary, and its result is then forwarded to the list.
        DmtTestSupport.waitFor(add::isFinishing);
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        DmtTestSupport.waitFor(() -> list.listView.getAdapter().getCount() == before + 1);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The new beneficiary sits at index before, the end of the reloaded list.
        assertEquals("Rahul Shinde", ((com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary) list.listView.getAdapter().getItem(before)).getBene_name());
    }

    @Test
    public void addTappedBeforeTheBankListArrivesAsksForAListedBank() throws Exception {
        // The bank list's reply is held back, as on a slow network, until the add has been tapped.
        BackendServer server = DmtTestSupport.server();
        // Routes on the test server are keyed by URL path, so the path is taken from the app's own
        // bank-list URL.
        String path = URI.create(ApiUrls.bankListUrl).getPath();
        BackendServer.Route banks = server.routes.get(path);
        CountDownLatch slow = new CountDownLatch(1);
        // The wrapping route keeps the original kind and blocks on the latch before calling the
        // original handler. The screen's bank request therefore stays pending.
        server.routes.put(path, new BackendServer.Route(banks.kind, call -> {
            slow.await();
            return banks.handler.handle(call);
        }));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), INSTPayAddBeneficiary.class)
                    .putExtra("RemitterID", DmtTestSupport.MOBILE).putExtra("MobileNumber", DmtTestSupport.MOBILE);
            INSTPayAddBeneficiary add = Robolectric.buildActivity(INSTPayAddBeneficiary.class, intent).setup().get();
            // The location fix is delivered so that a missing location is not what gets refused.
            DmtTestSupport.deliverLocation(add.locationCallback);
            add.rbBankAc.setChecked(true);
            add.txtBeneficiaryName.setText("Rahul Shinde");
            // The bank name is typed but never picked from an adapter, because no list has arrived
            // yet.
            add.txtBeneficiaryBank.setText("State Bank of India", false);

            add.onAddClick(null);

            assertEquals(add.getString(R.string.please_enter_valid_beneficiary_bank), add.txtBeneficiaryBank.getError().toString());
        } finally {
            // The original route is restored and the latch then released. The blocked request
            // finishes through the saved handler, and later tests see the normal route.
            server.routes.put(path, banks);
            slow.countDown();
        }
    }
}

/*
 * Tests MoneyTransferInstructions as opened with DMTStatus true, after a login that lists the
 * "Money Transfer" service as active and sets the current user's KYC status.
 * HomeActivity.serviceStatuses is static and outlives each activity, so @After empties it and one
 * test's services cannot leak into the next. The main test follows the submitted request into
 * MoneyTransferRequest, built from the intent the screen started, to check what it reports. The
 * others check the empty-choice refusal and the location dialog after a denied permission.
 */
package com.fennotro.money_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.fennotro.HomeActivity;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ServiceStatus;
import com.fennotro.money_transfer.dmt.DmtTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * The activation screen as AllServices opens it for a member without DMT (DMTStatus): the DMT
 * request is submitted and MoneyTransferRequest follows and names it; with nothing chosen
 * nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MoneyTransferInstructionsTest {

    @Before
    public void logIn() throws Exception {
        DmtTestSupport.login();
        HomeActivity.serviceStatuses.add(new ServiceStatus("Money Transfer", true));
        AppUtils.currentUser.setKyc_status("2");
    }

    @After
    public void clearServices() {
        HomeActivity.serviceStatuses.clear();
    }

    private MoneyTransferInstructions open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoneyTransferInstructions.class).putExtra("DMTStatus", true);
        return Robolectric.buildActivity(MoneyTransferInstructions.class, intent).setup().get();
    }

    @Test
    public void dmtRequestIsSubmittedAndTheRequestScreenFollows() throws Exception {
        MoneyTransferInstructions activity = open();
        // With DMTStatus set the AEPS choice is hidden, which leaves DMT as the only option to
        // tick.
        assertEquals(View.GONE, activity.aepsRadio.getVisibility());

        activity.dmtRadio.setChecked(true);
        activity.onProceedClick(null);
        // The submission goes to the backend first, so the next screen is waited for rather than
        // read straight after the click.
        Intent next = DmtTestSupport.waitForStarted(activity, MoneyTransferRequest.class);

        assertEquals(ResultCodes.CODE_ONE.intValue(), next.getIntExtra("RequestType", 0));
        // The backend account keeps a key suffixed with the request type. This confirms the
        // request actually reached the server, not only that the screen moved on.
        assertEquals(true, DmtTestSupport.account().data.has("activation_requested_" + ResultCodes.CODE_ONE));

        // The request screen reads the service flags and names the requested services.
        MoneyTransferRequest request = Robolectric.buildActivity(MoneyTransferRequest.class, next).setup().get();
        // The status text is loaded from the service flags, so the test waits until it begins with
        // the DMT service's name.
        DmtTestSupport.waitFor(() -> request.statusText.getText().toString().startsWith(request.getString(R.string.domestic_money_transfer)));
        // DMT has just been requested, so its request button must be hidden.
        assertEquals(View.GONE, request.dmtButton.getVisibility());
    }

    @Test
    public void nothingChosenIsRefusedWithoutARequest() throws Exception {
        MoneyTransferInstructions activity = open();

        activity.onProceedClick(null);

        assertEquals(activity.getString(R.string.please_select_the_services_you_want_to_activate), ShadowToast.getTextOfLatestToast());
        // No MoneyTransferRequest was started, which shows the refusal happened before any request
        // was sent.
        assertNull(DmtTestSupport.started(activity, MoneyTransferRequest.class));
    }

    @Test
    public void theLocationDialogCanBeLeftAfterADeniedPermission() throws Exception {
        MoneyTransferInstructions activity = open();
        // The permission callback is called directly with a denial to bring up the location dialog
        // without a real system prompt.
        activity.onRequestPermissionsResult(activity.permissionRequestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Back must close the dialog. If it could not be dismissed this way, the user would be
        // stuck on it.
        dialog.onBackPressed();

        assertFalse(dialog.isShowing());
    }
}

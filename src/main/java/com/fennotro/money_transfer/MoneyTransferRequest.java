/*
 * Confirms a submitted activation request and offers activation of the remaining services. Opened
 * with a ServiceID extra, it names only that service through a fixed id mapping. Without one, it
 * asks the server for the activation flags, and onFlags then lists the active services, hides
 * their buttons and refreshes the menu. Each service button closes this screen and reopens
 * MoneyTransferInstructions limited to that service. The static HomeActivity.serviceStatuses list
 * used by the visibility checks is saved in the instance state and restored in onCreate.
 */
package com.fennotro.money_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.HomeActivity;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;

import request.ApiRequest;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MoneyTransferRequest extends AppCompatActivity implements FlagsCallback {

    public Button okButton;
    public TextView statusText;
    public AppCompatButton dmtButton;
    public AppCompatButton aepsButton;
    public AppCompatButton matmButton;
    /**
     * Flags from the last onFlags call; they stay false until then and are read by
     * onCreateOptionsMenu.
     */
    public Boolean isDMTActive = false;
    public Boolean isAEPSActive = false;
    public Boolean isMATMActive = false;
    public String ServiceID = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is restored here, before the layout and the status checks below, because
        // onRestoreInstanceState runs only after onCreate.
        if (savedInstanceState != null) {
            HomeActivity.serviceStatuses = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
        }
        setContentView(R.layout.activity_money_transfer_request);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        okButton = (Button) findViewById(R.id.btnOk);
        statusText = (TextView) findViewById(R.id.text1);
        dmtButton = (AppCompatButton) findViewById(R.id.btnDMT);
        aepsButton = (AppCompatButton) findViewById(R.id.btnAEPS);
        matmButton = (AppCompatButton) findViewById(R.id.btnMATM);

        ViewUtils.applyClickEffect(okButton);

        Intent intent = getIntent();
        String message = "";
        // With a ServiceID, all service buttons are hidden and the message names the service. Ids
        // 9 and 27 give the money transfer name, 16 and 29 the AEPS name, and 28 Micro ATM; any
        // other id fills the success text with an empty name.
        if (intent.hasExtra("ServiceID")) {
            ServiceID = intent.getStringExtra("ServiceID");

            dmtButton.setVisibility(View.GONE);
            aepsButton.setVisibility(View.GONE);
            matmButton.setVisibility(View.GONE);

            if (ServiceID.equals(String.valueOf(9)) || ServiceID.equals(String.valueOf(27))) {
                message = getResources().getString(R.string.domestic_money_transfer);
            } else if (ServiceID.equals(String.valueOf(16)) || ServiceID.equals(String.valueOf(29))) {
                message = getResources().getString(R.string.aadhaar_enabled_payment_system);
            } else if (ServiceID.equals(String.valueOf(28))) {
                message = getResources().getString(R.string.micro_atm);
            }

            String title = getResources().getString(R.string.activation_request_submitted_successfully, message);
            statusText.setText(title);
        } else {
            // Without a ServiceID, the flags are requested with no parameters and this activity is
            // passed as the callback. Meanwhile, a button is shown for each enabled service, and
            // onFlags later hides those that are already active.
            HashMap<String, String> params = new HashMap<>();
            ApiRequest apiRequest = new ApiRequest(MoneyTransferRequest.this, MoneyTransferRequest.this, params, MoneyTransferRequest.this, true, 2);
            apiRequest.send();


            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses)|| ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) {
                dmtButton.setVisibility(View.VISIBLE);
            } else {
                dmtButton.setVisibility(View.GONE);
            }

            if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) {
                aepsButton.setVisibility(View.VISIBLE);
            } else {
                aepsButton.setVisibility(View.GONE);
            }

            if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses)) {
                matmButton.setVisibility(View.VISIBLE);
            } else {
                matmButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void finish() {
        super.finish();
    }

    public void onOkClick(View view) {
        finish();
    }

    /**
     * Finishes this screen and opens MoneyTransferInstructions with DMTStatus true, which hides
     * the other two radios there. The AEPS and Micro ATM handlers below do the same for their own
     * service.
     */
    public void onDMTClick(View view) {
        finish();
        Intent intent = new Intent(MoneyTransferRequest.this, MoneyTransferInstructions.class);
        intent.putExtra("DMTStatus", true);
        startActivity(intent);
    }

    public void onAEPSClick(View view) {
        finish();
        Intent intent = new Intent(MoneyTransferRequest.this, MoneyTransferInstructions.class);
        intent.putExtra("AEPSStatus", true);
        startActivity(intent);
    }


    public void onMATMClick(View view) {
        finish();
        Intent intent = new Intent(MoneyTransferRequest.this, MoneyTransferInstructions.class);
        intent.putExtra("MATMStatus", true);
        startActivity(intent);
    }

    /**
     * The AEPS status item is hidden when the "AePS" service status is enabled. Otherwise it is
     * made visible only when isAEPSActive is true, and in every other case it keeps the visibility
     * from the menu resource. For example, isAEPSActive true with "AePS" disabled shows the item.
     * onFlags calls invalidateOptionsMenu, so this runs again with fresh flags.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.miCheckAEPSStatus);

        if (isAEPSActive || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
            if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                menuItem.setVisible(false);
            } else {
                if (isAEPSActive) {
                    menuItem.setVisible(true);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.miCheckAEPSStatus) {
            androidx.navigation.SettingsRequest listener = new androidx.navigation.SettingsRequest(MoneyTransferRequest.this, 9, MoneyTransferRequest.this, true);
            listener.w();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Stores the flags, rebuilds the menu, and writes the success text with the active service
     * names joined by "/". For example, DMT and Micro ATM active give the DMT name, "/", then the
     * Micro ATM name; with none active the name is empty.
     */
    @Override
    public final void onFlags(boolean isDMTActive, boolean isAEPSActive, boolean isMATMActive) {
        this.isDMTActive = isDMTActive;
        this.isAEPSActive = isAEPSActive;
        this.isMATMActive = isMATMActive;

        invalidateOptionsMenu();

        String message = "";
        if (this.isDMTActive) {
            message = getResources().getString(R.string.domestic_money_transfer);
        }
        if (this.isAEPSActive) {
            if (!message.equals("")) {
                message += "/";
            }
            message += getResources().getString(R.string.aadhaar_enabled_payment_system);
        }
        if (this.isMATMActive) {
            if (!message.equals("")) {
                message += "/";
            }
            message += getResources().getString(R.string.micro_atm);
        }

        String title = getResources().getString(R.string.activation_request_submitted_successfully, message);
        statusText.setText(title);

        // Buttons are only hidden here, either for services active in the flags or for those
        // enabled under other status names. A button hidden in onCreate is never shown again.
        if (this.isDMTActive || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
            dmtButton.setVisibility(View.GONE);
        }
        if (this.isAEPSActive || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
            aepsButton.setVisibility(View.GONE);
        }
        if (this.isMATMActive || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
            matmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Keep the service status list across process recreation
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);

        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the same list again, although onCreate already did so before its checks ran.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        HomeActivity.serviceStatuses = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
    }
}

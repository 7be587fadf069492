/*
 * Screen for sending an amount to a bank picked from a server-provided offline bank list, gated by
 * a confirmation dialog and a PIN screen. A single callback, navigateAfterLogin, handles both
 * requests, so requestType is set just before each send and tells it whether a reply is the bank
 * list or the transfer result. If the list comes back empty the user is sent to AddBank, and a
 * RESULT_OK from there reloads the list. A transfer runs through validation, confirmation and
 * EnterPIN, and the transfer request is sent only when that screen reports Status true.
 */
package com.fennotro.money_transfer.aeps.eko;

import forms.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.transfer.listeners.OfflineBankItemClickListener;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BankItem;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.other_services.AddBank;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import util.IntentUtils;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class EkoOfflineBankTransfer extends AppCompatActivity implements LoginResultCallback {

    /**
     * Records which request is outstanding; navigateAfterLogin routes replies by it, so it must be
     * set before every sendRequest.
     */
    public Integer requestType = 0;
    /**
     * Also reused as the request code for the AddBank screen, so onActivityResult matches code 1
     * to that screen.
     */
    public final Integer BANK_LIST_REQUEST = 1;
    public final Integer TRANSFER_REQUEST = 2;

    public TextView bankIdView;
    public AutoCompleteTextView bankNameInput;
    public TextInputEditText amountInput;
    public Button transferButton;
    /**
     * Rebuilt from each bank-list reply and passed to BankItem.isValidBank in onTransferClick.
     */
    public ArrayList<BankItem> banks = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_offline_bank_transfer);
        getSupportActionBar().setTitle(R.string.offline_bank_transfer);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bankIdView = findViewById(R.id.tvBankID);
        bankNameInput = findViewById(R.id.txtBank);
        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);

        requestType = BANK_LIST_REQUEST;
        new ApiRequestTask(this, this, ApiUrls.OFFLINE_BANK_LIST, new HashMap<String, String>(), this, true).sendRequest();

        ViewUtils.applyClickEffect(transferButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String result, boolean isError) {
        // The Integer values are compared with compareTo, which compares values rather than object
        // identity.
        if (!isError && requestType.compareTo(BANK_LIST_REQUEST) == 0) {
            // The list is replaced rather than appended, so a reload after AddBank does not
            // duplicate entries; if parsing fails partway, the banks read so far stay and the
            // adapter is still set.
            banks = new ArrayList<>();
            try {
                JSONArray response = new JSONArray(result);
                for (int i = 0; i < response.length(); i++) {
                    JSONObject obj = response.getJSONObject(i);
                    String id = obj.getString("id");
                    String name = obj.getString("name");

                    BankItem b = new BankItem(id, name);
                    banks.add(b);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayAdapter<BankItem> arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
            bankNameInput.setAdapter(arrayAdapter);
            bankNameInput.setThreshold(3);
            bankNameInput.setOnItemClickListener(new OfflineBankItemClickListener(this));
            // An empty list, including one left empty because the first item failed to parse,
            // sends the user to AddBank with isOfflineTransfer set.
            if (banks.size() == 0) {
                Intent intent = new Intent(this, AddBank.class);
                intent.putExtra("isOfflineTransfer", true);
                startActivityForResult(intent, BANK_LIST_REQUEST);
            }
        } else if (!isError && requestType.compareTo(TRANSFER_REQUEST) == 0) {
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                // Status "1" shows the message and closes the screen; any other status shows the
                // message and keeps the form.
                if (status.equals("1")) {
                    AppUtils.showToast(this, message);
                    finish();
                } else {
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Validates bank id, bank validity and amount in that order and stops at the first failure;
     * bank errors appear as toasts, while the amount error is set on its field.
     */
    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            // Text that is not a number, including empty text, becomes zero so it fails the amount
            // check below.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        boolean validate = true;
        if (FormUtils.textEquals(bankIdView, "0")) {
            validate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_bank));
        } else if (!BankItem.isValidBank(com.fennotro.ViewUtils.getTextViewValue(bankIdView), com.fennotro.ViewUtils.getAutoCompleteValue(bankNameInput), banks)) {
            validate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_bank));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            validate = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if (validate) {
            String title = getResources().getString(R.string.transfer);
            String content = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String button1 = getResources().getString(R.string.yes);
            // Yes closes the dialog and opens EnterPIN with request code 9874; the transfer itself
            // is sent only from onActivityResult.
            DialogButton confirmButton = new DialogButton(button1, R.drawable.ic_baseline_check_30, dialog -> {
                dialog.dismiss();
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Offline Bank Transfer");
                startActivityForResult(intent, 9874);
            });
            String button2 = getResources().getString(R.string.no);
            DialogButton exitButton = new DialogButton(button2, R.drawable.ic_baseline_close_24, dialog -> {
                dialog.dismiss();
            });
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(this, title, content, false, confirmButton, exitButton);
            confirmationDialog.show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the AddBank screen; a RESULT_OK from it reloads the bank list, and any
        // other result leaves the list as it is.
        if (requestCode == BANK_LIST_REQUEST) {
            if (resultCode == RESULT_OK) {
                requestType = BANK_LIST_REQUEST;
                new ApiRequestTask(this, this, ApiUrls.OFFLINE_BANK_LIST, new HashMap<String, String>(), this, true).sendRequest();
            }
        } else if (requestCode == 9874) {
            // The PIN screen must return RESULT_OK with a Status extra of true; a missing extra
            // counts as false and nothing is sent.
            if (resultCode == RESULT_OK && data != null) {
                boolean status = IntentUtils.getBooleanExtra(data, "Status", false);
                if (status) {
                    HashMap<String, String> parameters = new HashMap<>();
                    FormUtils.putText(bankIdView, parameters, "bank_id");
                    // The amount is sent as the trimmed field text, not as the parsed BigDecimal.
                    com.fennotro.ViewUtils.putTrimmedTextEntry(amountInput, parameters, "amount");

                    // Set before sending so the reply is handled as the transfer result.
                    requestType = TRANSFER_REQUEST;
                    new ApiRequestTask(this, this, ApiUrls.OFFLINE_BANK_TRANSFER, parameters, this, true).sendRequest();
                }
            }
        }
    }
}

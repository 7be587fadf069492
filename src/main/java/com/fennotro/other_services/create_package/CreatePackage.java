/*
 * Screen for creating a package or, when opened with an existing package, renaming it. onCreate
 * builds the customer type choices and prefills the fields from a Package passed in the intent.
 * onAddClick validates the input and, only when creating, asks for confirmation before calling
 * submit. submit builds a parameter map with the name, an encrypted numeric customer type code
 * and, in edit mode, the encrypted package id, then sends it through ApiRequestTask.
 * navigateAfterLogin turns the returned status code into a toast and, on success, an OK result.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Package;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ViewUtils;

import in.srplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import dialogmodel.DialogButton;
import dialog.ConfirmDialog;
import dialog.ConfirmationDialog;

public class CreatePackage extends AppCompatActivity implements LoginResultCallback {

    public TextInputEditText packageNameInput;
    public AutoCompleteTextView customerTypeInput;
    public Button addButton;

    /**
     * Package handed in through the intent. It is set only when both the Package and isEdit extras
     * are present, and submit reads its id in edit mode.
     */
    public Package editPackage;
    /**
     * Selects the rename wording, skips the confirmation dialog and adds package_id to the
     * request; it stays false unless the intent carries isEdit set to true.
     */
    public Boolean isEdit = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_package);

        getSupportActionBar().setTitle(R.string.create_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        packageNameInput = findViewById(R.id.txtPackageName);
        customerTypeInput = findViewById(R.id.txtCustomerType);
        addButton = findViewById(R.id.btnAdd);

        // setFilters replaces any existing filters: typed letters are upper-cased and the name is
        // cut off at 25 characters.
        packageNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(25)});

        ArrayList<String> Items = new ArrayList<>();
        Items.add(getResources().getString(R.string.customer));
        Items.add(getResources().getString(R.string.retailer));
        // The distributor choice is offered only when the current user's id begins with "MD"; the
        // customer and retailer choices are always listed.
        if(AppUtils.currentUser.getId().startsWith("MD")){
            Items.add(getResources().getString(R.string.distributor));
        }

        CustomerTypeAdapter customerTypeAdapter = new CustomerTypeAdapter(CreatePackage.this, Items);
        customerTypeInput.setAdapter(customerTypeAdapter);

        Intent intent = getIntent();
        // Both extras must be present to prefill. A Package sent with isEdit false still prefills
        // the fields but keeps the create title and button text.
        if (intent.hasExtra("Package") && intent.hasExtra("isEdit")) {
            editPackage = (Package) intent.getSerializableExtra("Package");
            isEdit = intent.getBooleanExtra("isEdit", false);

            packageNameInput.setText(editPackage.getPackage_name());
            // A customer type code other than the three known ones leaves the field empty, so
            // onAddClick will then ask for a selection.
            if (editPackage.getCustomer_type().equals(String.valueOf(6))) {
                customerTypeInput.setText(R.string.customer);
            } else if (editPackage.getCustomer_type().equals(String.valueOf(5))) {
                customerTypeInput.setText(R.string.retailer);
            } else if (editPackage.getCustomer_type().equals(String.valueOf(4))) {
                customerTypeInput.setText(R.string.distributor);
            }

            if (isEdit) {
                getSupportActionBar().setTitle(R.string.rename_package);
                addButton.setText(R.string.rename);
            }
        }
        ViewUtils.applyClickEffect(addButton);
    }

    public void onAddClick(View view){
        Boolean isValid = true;

        // The checks stop at the first failure. An empty name marks and focuses that field, and
        // the customer type is checked only once the name is filled in.
        if (com.fennotro.ViewUtils.isTextInputEqualTo(this.packageNameInput, "")) {
            isValid = false;
            this.packageNameInput.setError(getResources().getString(R.string.please_enter_package_name));
            this.packageNameInput.requestFocus();
        } else if (com.fennotro.ViewUtils.isAutoCompleteEqualTo(this.customerTypeInput, "")) {
            isValid = false;
            AppUtils.showToast(CreatePackage.this, getResources().getString(R.string.please_select_customer_type));
        }

        if (isValid) {
            // Renames go straight to submit. Creation first needs Yes in the confirmation dialog,
            // while No only dismisses it.
            if (isEdit) {
                submit();
            } else {
                String title = getResources().getString(R.string.create_package);
                String message = getResources().getString(R.string.are_you_sure_you_want_to_create);
                String BtnText1 = getResources().getString(R.string.yes);
                ConfirmDialog.DialogListener Listener1 = new ConfirmDialog.DialogListener() {
                    @Override
                    public void onClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        submit();
                    }
                };

                String BtnText2 = getResources().getString(R.string.no);
                ConfirmDialog.DialogListener Listener2 = new ConfirmDialog.DialogListener() {
                    @Override
                    public void onClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                };

                DialogButton YesButton = new DialogButton(BtnText1, R.drawable.ic_baseline_check_30, Listener1);
                DialogButton NoButton = new DialogButton(BtnText2, R.drawable.ic_baseline_close_24, Listener2);

                ConfirmationDialog dialog = new ConfirmationDialog(this, title, message, false, YesButton, NoButton);
                dialog.show();
            }
        }
    }

    public final void submit(){
        HashMap<String, String> map = new HashMap<>();
        com.fennotro.ViewUtils.putTrimmedTextEntry(this.packageNameInput, map, "package_name");
        // Customer type codes: 6 = customer, 5 = retailer, 4 = distributor
        String customerTypePosition = AppUtils.encryptAes(String.valueOf(
                com.fennotro.ViewUtils.getAutoCompleteValue(this.customerTypeInput).equals(getResources().getString(R.string.customer)) ? 6 :
                        (com.fennotro.ViewUtils.getAutoCompleteValue(this.customerTypeInput).equals(getResources().getString(R.string.retailer)) ? 5 :
                                (com.fennotro.ViewUtils.getAutoCompleteValue(this.customerTypeInput).equals(getResources().getString(R.string.distributor)) ? 4 : 0))));
        // Example: choosing the retailer label yields 5, so the encrypted form of "5" is sent.
        // Text that matches no label falls through to 0.
        map.put("customer_type", customerTypePosition);
        if(this.isEdit){
            // Only edits carry the package id, which is encrypted like the customer type.
            map.put("package_id", AppUtils.encryptAes(editPackage.getPackage_id()));
        }
        // This activity is passed both as the Activity and as the LoginResultCallback, whose
        // navigateAfterLogin handles the returned status code.
        new ApiRequestTask(this, CreatePackage.this, ApiUrls.CREATE_PACKAGE_URL, map, CreatePackage.this, true).sendRequest();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like Back, so the screen closes without sending anything.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void navigateAfterLogin(String StatusCode, boolean isError) {
        // CODE_27 counts as success: a toast, an OK result for the caller and finish. CODE_35
        // shows a failure toast and CODE_75 a limit message, and both leave the screen open for
        // another try. Any other code is ignored here.
        if(StatusCode.equals(StatusCodes.CODE_27.toString())) {
            AppUtils.showToast(this, isEdit ? getResources().getString(R.string.package_renamed_successfully) : getResources().getString(R.string.package_created_successfully));
            setResult(RESULT_OK, new Intent(this, Packages.class));
            finish();
        } else if(StatusCode.equals(StatusCodes.CODE_35.toString())) {
            AppUtils.showToast(this, isEdit ? getResources().getString(R.string.failed_to_rename_package) : getResources().getString(R.string.failed_to_create_package));
        } else if(StatusCode.equals(StatusCodes.CODE_75.toString())) {
            AppUtils.showToast(this, getResources().getString(R.string.package_limit_error));
        }
    }
}

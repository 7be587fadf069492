/*
 * Collects a delivery address in a form, validates it one field at a time and sends it to either
 * the add or the update address endpoint. When launched with both an "address" and an "isEdit"
 * extra, it prefills the fields from that Address and relabels the title and button for updating.
 * The save click stops at the first failing field; only a fully valid form builds a request map
 * and starts an ApiRequestTask with this activity as callback. navigateAfterLogin then reads the
 * returned status code to decide between a toast alone and finishing with RESULT_OK.
 */
package com.fennotro.ecommerce;

import forms.FormUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.ecommerce.data.Address;

import in.srplus.R;

import java.util.HashMap;

public class AddNewAddress extends AppCompatActivity implements LoginResultCallback {

	public EditText nameInput, mobileNumberInput, addressInput, stateInput, districtInput, pincodeInput, talukaInput;
	public TextView saveButtonLabel;
	public RoundRectView saveButton;

	/**
	 * Set only when the intent carries both extras; its id is sent as address_id in edit mode.
	 */
	public Address address;
	/**
	 * Chooses both the endpoint and which messages navigateAfterLogin shows; stays false unless
	 * the intent supplies it.
	 */
	public Boolean isEdit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_address);
		
		getSupportActionBar().setTitle(R.string.add_new_address);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		nameInput = (EditText) findViewById(R.id.txtName);
		mobileNumberInput = (EditText) findViewById(R.id.txtMobileNumber);
		saveButton = (RoundRectView) findViewById(R.id.saveView);
		addressInput = (EditText) findViewById(R.id.txtAddress);
		stateInput = (EditText) findViewById(R.id.txtState);
		districtInput = (EditText) findViewById(R.id.txtDistrict);
		pincodeInput = (EditText) findViewById(R.id.txtPincode);
		talukaInput = (EditText) findViewById(R.id.txtTaluka);
		saveButtonLabel = (TextView) findViewById(R.id.saveAddress);

		Intent intent = getIntent();
		// Both extras must be present, or the screen stays in add mode. isEdit takes the extra's
		// own value, so an intent with isEdit false still prefills the form but posts to
		// ADD_ADDRESS.
		if(intent.hasExtra("address") && intent.hasExtra("isEdit")) {
			address = (Address) intent.getSerializableExtra("address");
			isEdit = intent.getBooleanExtra("isEdit", false);

			getSupportActionBar().setTitle(R.string.update_address);
			saveButtonLabel.setText(R.string.update_address);

			nameInput.setText(address.getName());
			mobileNumberInput.setText(address.getMobileNumber());
			addressInput.setText(address.getAddress());
			pincodeInput.setText(address.getPincode());
			// The taluka field maps to the Address city, matching the "city" key used when saving.
			talukaInput.setText(address.getCity());
			districtInput.setText(address.getDistrict());
			stateInput.setText(address.getState());
		}

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chain reports one error at a time. The first empty or wrongly sized field,
				// in the order name, mobile, address, pincode, taluka, district, state, gets the
				// error text and focus, and nothing is sent.
				Boolean isValidate = false;
				if (FormUtils.textEquals(nameInput, "")) {
					isValidate = false;
					nameInput.setError(getResources().getString(R.string.please_enter_name));
					nameInput.requestFocus();
				} else if (FormUtils.textEquals(mobileNumberInput, "")) {
					isValidate = false;
					mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
					mobileNumberInput.requestFocus();
				} else if (!FormUtils.textEquals(mobileNumberInput, "") && FormUtils.textLength(mobileNumberInput) != 10) {
					isValidate = false;
					mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
					mobileNumberInput.requestFocus();
				} else if (FormUtils.textEquals(addressInput, "")) {
					isValidate = false;
					addressInput.setError(getResources().getString(R.string.please_enter_address));
					addressInput.requestFocus();
				} else if (FormUtils.textEquals(pincodeInput, "")) {
					isValidate = false;
					pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
					pincodeInput.requestFocus();
				} else if (!FormUtils.textEquals(pincodeInput, "") && FormUtils.textLength(pincodeInput) != 6) {
					isValidate = false;
					pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
					pincodeInput.requestFocus();
				} else if (FormUtils.textEquals(talukaInput, "")) {
					isValidate = false;
					talukaInput.setError(getResources().getString(R.string.please_enter_taluka_or_city));
					talukaInput.requestFocus();
				} else if (FormUtils.textEquals(districtInput, "")) {
					isValidate = false;
					districtInput.setError(getResources().getString(R.string.please_enter_district));
					districtInput.requestFocus();
				} else if (FormUtils.textEquals(stateInput, "")) {
					isValidate = false;
					stateInput.setError(getResources().getString(R.string.please_enter_state));
					stateInput.requestFocus();
				} else {
					isValidate = true;
				}

				if (isValidate) {
					HashMap<String, String> request = new HashMap<>();
					// Both endpoints receive the same keys; edit mode adds only address_id.
					String url = isEdit ? ApiUrls.UPDATE_ADDRESS : ApiUrls.ADD_ADDRESS;
					if(isEdit) {
						// The id is trimmed and passed through AppUtils.encryptAes before it is
						// put in the map.
						request.put("address_id", AppUtils.encryptAes(address.getAddressId().trim()));
					}
					FormUtils.putText(nameInput, request, "name");
					FormUtils.putText(mobileNumberInput, request, "mobile_number");
					FormUtils.putText(addressInput, request, "address");
					FormUtils.putText(pincodeInput, request, "pincode");
					FormUtils.putText(talukaInput, request, "city");
					FormUtils.putText(districtInput, request, "district");
					// State is put directly rather than through FormUtils.putText: it is trimmed,
					// then passed through AppUtils.encryptAes.
					request.put("state", AppUtils.encryptAes(stateInput.getText().toString().trim()));

					// This activity is passed both as the activity and as the LoginResultCallback
					// that receives the status.
					new ApiRequestTask(getApplicationContext(), AddNewAddress.this, url, request, AddNewAddress.this, false).sendRequest();
				}
			}
		});
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation behaves like the back button and closes the form without saving.
		onBackPressed();
		return super.onSupportNavigateUp();
	}

	@Override
	public void navigateAfterLogin(String statusMsg, boolean isError) {
		// Replies are handled only when isError is false. CODE_34 is success and closes with
		// RESULT_OK; CODE_35 shows a failure toast and keeps the form open. Any other status does
		// nothing.
		if (!isError) {
			if (!isEdit) {
				if (statusMsg.equals(StatusCodes2.CODE_34.toString())) {
					AppUtils.showToast(this, getResources().getString(R.string.address_saved_successfully));
					// The intent carries no extras; only the RESULT_OK code matters to the caller.
					Intent returnIntent = new Intent(this, DeliveryAddressList.class);
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				} else if (statusMsg.equals(StatusCodes2.CODE_35.toString())) {
					AppUtils.showToast(this, getResources().getString(R.string.address_saved_failed));
				}
			} else {
				if (statusMsg.equals(StatusCodes2.CODE_34.toString())) {
					AppUtils.showToast(this, getResources().getString(R.string.address_updated_successfully));
					Intent returnIntent = new Intent(this, DeliveryAddressList.class);
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				} else if (statusMsg.equals(StatusCodes2.CODE_35.toString())) {
					AppUtils.showToast(this, getResources().getString(R.string.failed_to_update_address));
				}
			}
		}
	}
}

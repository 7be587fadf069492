/*
 * Screen for editing one operator entry of a package. It shows the package's own commission or
 * surcharge as formatted text and lets the user set the given amount, its type, its unit and its
 * status. onCreate fills the views from a PackageDetails passed in the intent. onOkClick parses
 * the given amount, checks it against the own amount, writes the chosen values back into the same
 * PackageDetails and returns it as an OK result. Nothing is sent over the network here; the caller
 * receives the changed object.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.data.PackageDetails;
import com.fennotro.data.TypeConstants;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.PackageStatus;
import com.fennotro.data.CommissionType;

import in.srplus.R;

import java.math.BigDecimal;

public class EditCommission extends AppCompatActivity {

    /**
     * Record received from the intent. onOkClick reads its own values as the limit for validation,
     * then edits it in place and returns it.
     */
    public PackageDetails packageDetails;

    /**
     * The hints of these layouts follow the own type and the given type, labelling each amount as
     * a commission or a surcharge.
     */
    public TextInputLayout commissionLayout, givenCommissionLayout;
    public TextInputEditText commissionInput, givenCommissionInput;

    /**
     * The first two pairs pick the given type and unit, and the last pair picks the status. When
     * neither button of a pair is checked, the stored code becomes "0".
     */
    public RadioButton commissionRadio, surchargeRadio, percentRadio, flatRadio;
    public RadioButton activeRadio, deactiveRadio;

    public Button okButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_commission);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        commissionLayout = findViewById(R.id.txtIpCommission);

        commissionInput = findViewById(R.id.txtCommission);
        givenCommissionInput = findViewById(R.id.txtGivenCommission);

        commissionRadio = findViewById(R.id.rbCommission);
        surchargeRadio = findViewById(R.id.rbSurcharge);

        percentRadio = findViewById(R.id.rbPercent);
        flatRadio = findViewById(R.id.rbFlat);

        activeRadio = findViewById(R.id.rbActive);
        deactiveRadio = findViewById(R.id.rbDeactive);

        okButton = findViewById(R.id.btnOk);

        givenCommissionLayout = findViewById(R.id.txtIpGivenCommission);

        Intent intent = getIntent();
        if(intent.hasExtra("PackageDetails")){
            packageDetails = (PackageDetails) intent.getSerializableExtra("PackageDetails");

            getSupportActionBar().setTitle(packageDetails.getOperator_name());

            // A self type that matches neither constant keeps the layout's default hint.
            if(packageDetails.getSelf_type().equals(CommissionType.COMMISSION.toString())){
                commissionLayout.setHint(getResources().getString(R.string.commission));
            }else if(packageDetails.getSelf_type().equals(CommissionType.SURCHARGE.toString())){
                commissionLayout.setHint(getResources().getString(R.string.surcharge));
            }

            // Formats the own amount for display: 2 becomes "2 %" for percent, or the rupee
            // string, a space and "2" for flat. An unknown unit leaves the field empty.
            String commission = "";
            if(packageDetails.getSelf_flat_percent().equals(TypeConstants.PERCENT.toString())){
                commission = packageDetails.getSelf_commission() + " %";
            }else if(packageDetails.getSelf_flat_percent().equals(TypeConstants.FLAT.toString())){
                commission = getResources().getString(R.string.rupee) + " "  +packageDetails.getSelf_commission();
            }
            commissionInput.setText(commission);

            // The given amount is shown as the raw value, so onOkClick can parse it back as a
            // number.
            givenCommissionInput.setText(packageDetails.getCommission_surcharge());

            if(packageDetails.getType().equals(CommissionType.COMMISSION.toString())){
                commissionRadio.setChecked(true);
                givenCommissionLayout.setHint(getResources().getString(R.string.given_commission));
            }else if(packageDetails.getType().equals(CommissionType.SURCHARGE.toString())){
                surchargeRadio.setChecked(true);
                givenCommissionLayout.setHint(getResources().getString(R.string.given_surcharge));
            }

            if(packageDetails.getIs_flat_percent().equals(TypeConstants.PERCENT.toString())){
                percentRadio.setChecked(true);
            }else if(packageDetails.getIs_flat_percent().equals(TypeConstants.FLAT.toString())){
                flatRadio.setChecked(true);
            }

            if(packageDetails.getStatus().equals(PackageStatus.ACTIVE.toString())){
                activeRadio.setChecked(true);
            }else if(packageDetails.getStatus().equals(PackageStatus.INACTIVE.toString())){
                deactiveRadio.setChecked(true);
            }
        }

        ViewUtils.applyClickEffect(okButton);
    }

    public void onOkClick(View view){
        Boolean isValid = false;
        BigDecimal commission, otherCommission;

        // An own amount that is null or cannot be parsed counts as zero.
        try {
            commission = new BigDecimal(packageDetails.getSelf_commission());
        }catch (Exception e){
            commission = BigDecimal.ZERO;
        }

        try{
            // Blank or non-numeric input in the field also becomes zero.
            otherCommission = new BigDecimal(givenCommissionInput.getText().toString().trim());
        }catch (Exception e){
            otherCommission = BigDecimal.ZERO;
        }

        String type = "0";
        if(commissionRadio.isChecked()){
            type = CommissionType.COMMISSION.toString();
        }else if(surchargeRadio.isChecked()){
            type = CommissionType.SURCHARGE.toString();
        }

        String is_flat_percent = "0";
        if(percentRadio.isChecked()){
            is_flat_percent = TypeConstants.PERCENT.toString();
        }else if(flatRadio.isChecked()){
            is_flat_percent = TypeConstants.FLAT.toString();
        }

        // The given value is limited by the own value only when type and unit are the same
        if (packageDetails.getSelf_type().equals(type) && packageDetails.getSelf_flat_percent().equals(is_flat_percent)) {
            // For a commission, the given amount may not exceed the own one: own 2 and given 2.5
            // percent gives compareTo 1 and an error. For a surcharge, it may not fall below it:
            // own 10 and given 8 flat gives -1. Equal amounts pass both checks.
            if (type.equals(CommissionType.COMMISSION.toString()) && otherCommission.compareTo(commission) == 1) {
                givenCommissionInput.setError(getResources().getString(R.string.commission_message));
                givenCommissionInput.requestFocus();
            } else if (type.equals(CommissionType.SURCHARGE.toString()) && otherCommission.compareTo(commission) == -1) {
                givenCommissionInput.setError(getResources().getString(R.string.surcharge_message));
                givenCommissionInput.requestFocus();
            } else {
                isValid = true;
            }
        } else {
            // The type or unit differs from the own one, including an unchecked pair that yields
            // "0", so the amounts are not compared.
            isValid = true;
        }

        if(isValid){
            try{
                // Parsed the same way again, so text that was not a number is stored as "0".
                otherCommission = new BigDecimal(givenCommissionInput.getText().toString().trim());
            }catch (Exception e){
                otherCommission = BigDecimal.ZERO;
            }

            // stripTrailingZeros drops padding, and toPlainString avoids exponent form: "2.50"
            // becomes "2.5", and "100" stays "100" rather than "1E+2".
            packageDetails.setCommission_surcharge(otherCommission.stripTrailingZeros().toPlainString());

            type = "0";
            if(commissionRadio.isChecked()){
                type = CommissionType.COMMISSION.toString();
            }else if(surchargeRadio.isChecked()){
                type = CommissionType.SURCHARGE.toString();
            }

            packageDetails.setType(type);

            is_flat_percent = "0";
            if(percentRadio.isChecked()){
                is_flat_percent = TypeConstants.PERCENT.toString();
            }else if(flatRadio.isChecked()){
                is_flat_percent = TypeConstants.FLAT.toString();
            }

            packageDetails.setIs_flat_percent(is_flat_percent);

            // Status also falls back to "0" when neither radio button is checked.
            String status = "0";
            if(activeRadio.isChecked()){
                status = PackageStatus.ACTIVE.toString();
            }else if(deactiveRadio.isChecked()){
                status = PackageStatus.INACTIVE.toString();
            }

            packageDetails.setStatus(status);

            // The updated object goes back under the same PackageDetails key it arrived with.
            Intent intent = new Intent(this, EditPackageDetails.class);
            intent.putExtra("PackageDetails", packageDetails);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up acts like Back, so no result is set and the on-screen changes are not returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

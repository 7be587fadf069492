/*
 * Lets a retailer pick another retailer for an internal transfer, either by typing a 10-digit
 * mobile number or by scanning a QR code. It then hands the chosen retailer's details to
 * RTToRTTransferPayment. A typed number is checked and sent to the retailer-details endpoint, and
 * the RecordCallback method onRecord passes the retailer details on. A scanned code comes back
 * through onActivityResult. Both paths meet in openPayment. Three request codes keep the flows
 * apart: 6874 for the camera permission, 6666 for the scanner and 9874 for the payment screen.
 */
package com.fennotro.other_services;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.RecordCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.wallet.RetailerQRView;

import in.srplus.R;

import java.util.HashMap;

import app.response.ResponseHandler;

public class RTToRTTransfer extends AppCompatActivity implements RecordCallback {

    public TextInputEditText txtMobileNumber;
    public Button btnProceed;
    public ImageView ivScanQR;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer);

        txtMobileNumber = (TextInputEditText)findViewById(R.id.txtMobileNumber);
        btnProceed = (Button)findViewById(R.id.btnProceed);
        ivScanQR = (ImageView)findViewById(R.id.ivScanQR);
        LinearLayout myQRLayout = (LinearLayout)findViewById(R.id.myQRLayout);
        ViewUtils.applyClickEffect(btnProceed, ivScanQR, myQRLayout);
    }

    /**
     * The checks run in order, and the first failure sets the error: an empty field, then a length
     * other than 10 or an unfilled field, then the user's own number. For example, "98765" fails
     * the length check, and the user's own 10-digit number fails the last check.
     */
    public void onProceedClick(View view) {
        Boolean proceed = false;
        if (com.fennotro.ViewUtils.isTextInputEqualTo(txtMobileNumber, "")) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (com.fennotro.ViewUtils.getTextInputLength(txtMobileNumber) != 10 || !com.fennotro.ViewUtils.isTextInputFilled(txtMobileNumber)) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (AppUtils.currentUser.getMobile().equals(txtMobileNumber.getText().toString().trim())) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_another_mobile_number));
            txtMobileNumber.requestFocus();
        } else {
            proceed = true;
        }

        if (proceed) {
            HashMap<String, String> params = new HashMap<>();
            // The trimmed number is passed through AppUtils.encryptAes and sent under
            // retailer_mobile_number.
            params.put("retailer_mobile_number", AppUtils.encryptAes(txtMobileNumber.getText().toString().trim()));

            // The activity is passed in both as the context and as the RecordCallback.
            ResponseHandler handler = new ResponseHandler(RTToRTTransfer.this, this, ApiUrls.RETAILER_DETAILS_URL, params, RTToRTTransfer.this, true, 6);
            handler.execute();
        }
    }

    public void onScanQRClick(View view) {
        // Without camera permission, a request with code 6874 is made, and
        // onRequestPermissionsResult starts the scanner once it is granted. With permission, the
        // scanner starts at once.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, 6874);
        } else {
            Intent intent = new Intent(RTToRTTransfer.this, RetailerQRScanner.class);
            startActivityForResult(intent, 6666);
        }
    }

    @Override
    public void onRecord(String id, String retailerName, String displayID, String businessName, String profileImage) {
        // Here the mobile number comes from the text field, while a scanned code supplies its own
        // number in onActivityResult.
        openPayment(id, retailerName, displayID, businessName, profileImage, com.fennotro.ViewUtils.getTextInputValue(txtMobileNumber));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6874) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(RTToRTTransfer.this, RetailerQRScanner.class);
                startActivityForResult(intent, 6666);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public void onMyQRClick(View view) {
        startActivity(new Intent(RTToRTTransfer.this, RetailerQRView.class));
    }

    /**
     * All six extras are needed, because RTToRTTransferPayment fills its header only when every
     * one of these keys is present.
     */
    public void openPayment(String id, String retailerName, String displayID, String businessName, String profileImage, String mobileNumber){
        Intent intentToPayment = new Intent(RTToRTTransfer.this, RTToRTTransferPayment.class);
        intentToPayment.putExtra("RetailerID", id);
        intentToPayment.putExtra("RetailerName", retailerName);
        intentToPayment.putExtra("DisplayID", displayID);
        intentToPayment.putExtra("BusinessName", businessName);
        intentToPayment.putExtra("ProfileImage", profileImage);
        intentToPayment.putExtra("MobileNumber", mobileNumber);
        startActivityForResult(intentToPayment, 9874);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The payment screen sets RESULT_OK only when the transfer response has status "1", so
        // this screen then closes as well. Any other result leaves it open.
        if (requestCode == 9874 && (resultCode == RESULT_OK)) {
            finish();
        } else if (requestCode == 6666 && resultCode == RESULT_OK) {
            // The scanner's result uses the same six keys as openPayment. A cancelled scan or null
            // data does nothing.
            if (data != null) {
                String id = data.getStringExtra("RetailerID");
                String retailerName = data.getStringExtra("RetailerName");
                String displayID = data.getStringExtra("DisplayID");
                String businessName = data.getStringExtra("BusinessName");
                String profileImage = data.getStringExtra("ProfileImage");
                String mobileNumber = data.getStringExtra("MobileNumber");

                openPayment(id, retailerName, displayID, businessName, profileImage, mobileNumber);
            }
        }
    }
}

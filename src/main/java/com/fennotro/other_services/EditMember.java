/*
 * Edits a downline member's profile: personal, address and KYC fields plus four document images,
 * across three tabs and a five-step pager. On creation it fetches a package list and then the
 * member's details, and fills the form from the second reply; the shared requestType field tells
 * the single callback navigateAfterLogin which reply it is reading. Typing a six-character pincode
 * after loading fills taluka, district and state from a lookup. Images come from the camera or
 * gallery, are cropped, and land in the slot named by the shared uploadTarget string.
 * onUpdateClick validates the form and queues a Volley upload behind a progress dialog.
 */
package com.fennotro.other_services;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConfig;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.Member;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.StatusCodes3;
import com.fennotro.data.VolleySingleton;
import com.fennotro.profile.CameraActivity;
import com.fennotro.profile.PhotoCameraActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import in.srplus.R;
import forms.FormUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to every ApiRequestTask it starts, as both context and callback, and
 * navigateAfterLogin is where those replies are handled.
 */
public class EditMember extends AppCompatActivity implements LoginResultCallback {

    /**
     * Form inputs filled from the member details reply; the three lock fields are plain text
     * inputs set straight from the reply values.
     */
    public TextInputEditText firstName, lastName, mobile, email, pincode, selectPackage, accountType, businessName,
        gstNumber, birthDate, village, district, state, taluka, address, rechargeWalletLock,
        fundRequestLock, moneyTransferWalletLock;
    /**
     * Wraps the money transfer lock input; shown only when the details reply has dmt_activated
     * equal to "1".
     */
    public TextInputLayout moneyTransferLayout;
    public Button updateButton;
    /**
     * Holds the chosen package id as text; onUpdateClick treats "0" as no package chosen.
     */
    public TextView packageIdText;
    /**
     * Set from the Member passed in the "Details" extra and sent AES-encrypted as
     * downline_customer in the details request; without the extra it stays empty.
     */
    public String memberId = "";
    /**
     * Tag of the request most recently started; navigateAfterLogin compares it with the constants
     * below to decide how to parse a reply. Because it holds a single value, a reply is always
     * read according to whichever request was started last, not the one it answers.
     */
    public Integer requestType = 0;
    /**
     * Values compared with requestType: 2 marks the package list reply, 4 the member details
     * reply, 3 a pincode lookup reply.
     */
    public final Integer pincodeRequest = 3, packageRequest = 2, detailsRequest = 4;
    /**
     * Turns true only after the details reply has filled every field, so the pincode watcher
     * ignores the text set during that fill and reacts only to later edits.
     */
    public Boolean detailsLoaded = false;
    /**
     * Options for the package picker; rebuilt from each package reply and extended with the
     * member's own package when the reply lacks it.
     */
    public ArrayList<PackageItem> packages = new ArrayList<>();
    /**
     * Names the document the current image flow is for, compared against string resources. The
     * four upload click handlers set it, launchCameraActivity and onActivityResult read it, and it
     * is cleared once a crop result arrives.
     */
    public String uploadTarget = "";
    public TabHost tabHost;
    public TextInputEditText aadharNumber, panNumber;
    public LinearLayout aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout;
    public ImageView aadharImage, panImage, photoImage, aadharBackImage;
    /**
     * Its text is the current step, 1 to 5, and is the only record of the pager position;
     * onNextClick and onPreviousClick parse it back into a number.
     */
    public TextView pageNumber;
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View stepLine1, stepLine2, stepLine3, stepLine4;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5;
    public Button previousButton, nextButton;
    /**
     * Set true together when the details reply reports the locking KYC status.
     */
    public Boolean aadharLocked = false, panLocked = false, photoLocked = false, aadhaarBackLocked = false;
    public static final int initialTabIndex = 0;

    public final void showStep(int step) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);
        // Written before the branch so the page number always equals the argument, which the click
        // handlers later parse as the current step.
        pageNumber.setText(String.valueOf(step));
        if (step == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout1.setVisibility(View.VISIBLE);
            // Step 1 has no earlier step, so Previous stays disabled here.
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (step == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // The last step relabels Next as Update; onNextClick treats a press while on page 5 as
            // the update action.
            nextButton.setText(R.string.update);
            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into an in-memory stream and returns its bytes;
     * the bitmap itself is left unchanged.
     */
    public final byte[] compressBitmap(String fileName, Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Three results feed one image pipeline: a gallery pick (100) or a camera capture (101) is
     * sent to the cropper, and the crop result (203) is shown in the slot named by uploadTarget.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick returns its content Uri in data; a cancelled or empty pick falls through
        // without cropping and leaves uploadTarget as it was.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            // These two values are passed as an aspect ratio, not as pixel limits: the profile
            // photo uses a portrait 700:1000 box, every document a 1000:500 box, that is 2:1.
            int maxWidth = 1000, maxHeight;
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                maxHeight = 1000;
                maxWidth = 700;
            } else {
                maxHeight = 500;
            }
            CropImage.ActivityBuilder cropActivity = CropImage.activity(imageUri);
            cropActivity.setAutoZoomEnabled(false);
            cropActivity.setAspectRatio(maxWidth, maxHeight);
            cropActivity.start(this);
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // The camera result is read as a saved image path in the "file_path" extra, which is
            // wrapped as a file Uri so the cropper can open it like a gallery pick.
            String filePath = data.getStringExtra("file_path");
            File file = new File(filePath);
            Uri imageUri = Uri.fromFile(file);
            int maxWidth = 1000, maxHeight;
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                maxHeight = 1000;
                maxWidth = 700;
            } else {
                maxHeight = 500;
            }
            CropImage.ActivityBuilder cropActivity = CropImage.activity(imageUri);
            cropActivity.setAutoZoomEnabled(false);
            cropActivity.setAspectRatio(maxWidth, maxHeight);
            cropActivity.start(this);
        } else if (requestCode == 203) {
            // CropImage reads its result from data; this branch handles success and failure alike
            // and always ends by clearing uploadTarget.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // The cropped image is loaded in full from its Uri; if loading throws, the
                    // exception is printed and no slot changes.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    if (bitmap != null) {
                        // The slot matching uploadTarget shows the bitmap and its upload
                        // placeholder is hidden; an empty or unknown target shows nothing
                        // anywhere.
                        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadharImage.setImageBitmap(bitmap);
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadharBackImage.setImageBitmap(bitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
                            panImage.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                            photoImage.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                Exception error = result.getError();
                error.printStackTrace();
            }
            // Cleared only after the crop result, because the gallery, camera and crop steps all
            // read the same target in turn; the next image flow must set it again through an
            // upload click handler.
            uploadTarget = "";
        }
    }

    /**
     * Handles the two permission prompts raised by showPhotoSourceMenu: 7844 for image reading and
     * 6874 for the camera. Only the first grant result is checked, and an empty array, as from a
     * cancelled prompt, counts as denied and shows the toast.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7844) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant it resumes the flow the user started, opening the gallery picker whose
                // pick comes back as request 100.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 100);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCameraActivity();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Opens the photo camera screen for the profile photo and the general camera screen for
     * documents, passing a title, message and sample drawable chosen by uploadTarget. An unmatched
     * target sends empty texts and drawable id 0. The capture comes back as request 101, whose
     * file path onActivityResult sends to the cropper.
     */
    public final void launchCameraActivity() {
        Intent intent = uploadTarget.equals(getResources().getString(R.string.upload_photo)) ?
                new Intent(this, PhotoCameraActivity.class) : new Intent(this, CameraActivity.class);
        String title = "", message = "";
        int photoResId = 0;
        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            photoResId = R.drawable.aadhaar_front;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            photoResId = R.drawable.aadhaar_back;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            photoResId = R.drawable.sample_pan_card;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            photoResId = R.drawable.sample_photo;
        }
        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", photoResId);
        // Flags the launch as part of member editing for the camera screen to read.
        intent.putExtra("isEditMember", true);
        startActivityForResult(intent, 101);
    }

    /**
     * One package picker entry; toString returns only the name, which is what ArrayAdapter's
     * simple_list_item_1 rows display.
     */
    public final class PackageItem {
        public final String packageId, packageName;
        public PackageItem(String id, String name) {
            packageId = id;
            packageName = name;
        }
        @Override
        public final String toString() {
            return packageName;
        }
    }

    // Shows a non-cancelable progress dialog as soon as it is created
    public final class EditMemberHolder {
        public final EditMember editMember = EditMember.this;
        /**
         * The dialog shown while the update request is pending; onUpdateClick gives the same
         * holder to the request and to both of its listeners.
         */
        public Dialog progressDialog;

        public EditMemberHolder() {
            if (progressDialog == null) {
                progressDialog = new Dialog(EditMember.this);
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setCancelable(false);
                // Color 0 is fully transparent, so only the progress_dialog layout is visible
                // instead of the default window background.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            progressDialog.show();
        }
    }

    /**
     * Parses a reply according to requestType. An error reply is ignored entirely, which also
     * stops the package-then-details chain at that point. A package reply starts the details
     * request, so the picker list is in place before the member's own package is matched against
     * it.
     */
    @Override
    public final void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(pincodeRequest) == 0) {
                // A reply equal to the CODE_41 string means the pincode was not recognised; any
                // other reply is parsed as an object with taluka, district and state, and a parse
                // failure leaves those fields as they were.
                if (response.equals(StatusCodes2.CODE_41.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        taluka.setText(jsonObject.getString("taluka"));
                        district.setText(jsonObject.getString("district"));
                        state.setText(jsonObject.getString("state"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(packageRequest) == 0) {
                // A fresh list replaces the old one; if parsing fails partway, the entries added
                // before the failure are kept and the details request is still sent.
                packages = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String packageId = obj.getString("package_id");
                        String packageName = obj.getString("package_name");
                        packages.add(new PackageItem(packageId, packageName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // requestType switches before sending so the details reply is read by the next
                // branch instead of as another package list.
                requestType = detailsRequest;
                HashMap<String, String> detailsParams = new HashMap<>();
                detailsParams.put("downline_customer", AppUtils.encryptAes(memberId));
                new ApiRequestTask(EditMember.this, this, ApiUrls.DOWNLINE_CUSTOMER_URL,
                        detailsParams, this, true).sendRequest();
            } else if (requestType.compareTo(detailsRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String customerType = jsonObject.getString("customer_type");
                    String packageId = jsonObject.getString("package_id");
                    String packageName = jsonObject.getString("package_name");
                    String firmName = jsonObject.getString("business_name");
                    String gst = jsonObject.getString("gst_number");
                    String fName = jsonObject.getString("first_name");
                    String lName = jsonObject.getString("last_name");
                    String dob = jsonObject.getString("date_of_birth");
                    String mNo = jsonObject.getString("mobile");
                    String inp = jsonObject.getString("email");
                    String rwl = jsonObject.getString("recharge_wallet_lock");
                    String frl = jsonObject.getString("fund_request_lock");
                    String mtwl = jsonObject.getString("money_transfer_wallet_lock");
                    // These locals share names with fields, which is why the fields below are
                    // reached through this or EditMember.this.
                    String address = jsonObject.getString("address");
                    String pincode = jsonObject.getString("pincode");
                    String city = jsonObject.getString("village");
                    String district = jsonObject.getString("district");
                    String taluka = jsonObject.getString("taluka");
                    String state = jsonObject.getString("state");
                    String kycStatus = jsonObject.getString("kyc_status");
                    String aadharFile = jsonObject.getString("aadhaar_file");
                    String panFile = jsonObject.getString("pan_file");
                    String photoFile = jsonObject.getString("photo_file");
                    String aadhaarBackFile = jsonObject.getString("aadhaar_back_file");
                    String dmt = jsonObject.getString("dmt_activated");
                    String aadharNo = jsonObject.getString("aadhaar_number");
                    String pan = jsonObject.getString("pan_number");
                    // The money transfer lock is shown only for a dmt_activated of exactly "1";
                    // any other value hides it.
                    moneyTransferLayout.setVisibility(dmt.equals("1") ? View.VISIBLE : View.GONE);
                    // The flag turns true when the member's package id is already in the list;
                    // otherwise the package from this reply is appended so the picker still offers
                    // it. Example: a list with ids "10" and "11" and a member on "12" gains an
                    // entry for "12".
                    Boolean newPackageId = false;
                    for (int i = 0; i < packages.size(); i++) {
                        if (packages.get(i).packageId.equals(packageId)) {
                            newPackageId = true;
                            break;
                        }
                    }
                    if (!newPackageId) {
                        PackageItem item = new PackageItem(packageId, packageName);
                        packages.add(item);
                    }
                    packageIdText.setText(packageId);
                    selectPackage.setText(packageName);
                    businessName.setText(firmName);
                    gstNumber.setText(gst);
                    firstName.setText(fName);
                    lastName.setText(lName);
                    mobile.setText(mNo);
                    email.setText(inp);
                    rechargeWalletLock.setText(rwl);
                    fundRequestLock.setText(frl);
                    moneyTransferWalletLock.setText(mtwl);
                    this.address.setText(address);
                    // Setting the pincode here fires the text watcher, but detailsLoaded is still
                    // false, so no lookup starts.
                    this.pincode.setText(pincode);
                    village.setText(city);
                    EditMember.this.district.setText(district);
                    this.taluka.setText(taluka);
                    EditMember.this.state.setText(state);
                    aadharNumber.setText(aadharNo);
                    panNumber.setText(pan);
                    // A non-numeric customer_type leaves type at 0, and any type outside 1 to 7
                    // leaves the account type blank.
                    int type = 0;
                    try {
                        type = Integer.parseInt(customerType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String accountTypeText = "";
                    switch (type) {
                        case 1 -> accountTypeText = getResources().getString(R.string.master_admin);
                        case 2 -> accountTypeText = getResources().getString(R.string.white_label);
                        case 3 -> accountTypeText = getResources().getString(R.string.master_distributor);
                        case 4 -> accountTypeText = getResources().getString(R.string.distributor);
                        case 5 -> accountTypeText = getResources().getString(R.string.retailer);
                        case 6 -> accountTypeText = getResources().getString(R.string.customer);
                        case 7 -> accountTypeText = getResources().getString(R.string.api_user);
                    }
                    accountType.setText(accountTypeText);
                    try {
                        // The server date in yyyy-MM-dd is shown as dd/MM/yyyy, so 1990-04-05
                        // becomes 05/04/1990; an unparseable value leaves the birth date field
                        // unchanged.
                        Date d = new SimpleDateFormat("yyyy-MM-dd").parse(dob);
                        String dateString = new SimpleDateFormat("dd/MM/yyyy").format(d);
                        birthDate.setText(dateString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If any getString above throws for a missing key, this line is skipped, the
                    // rest of the form stays unfilled and pincode lookups stay off.
                    detailsLoaded = true;
                    // For the locking KYC status every document input is disabled and its upload
                    // placeholder hidden, so no document can be replaced from this screen.
                    if (kycStatus.equals(StatusCodes3.STATUS_TWO.toString())) {
                        aadharLocked = true;
                        aadharNumber.setEnabled(false);
                        aadhaarLayout.setVisibility(View.GONE);
                        aadharImage.setEnabled(false);
                        aadhaarBackLocked = true;
                        aadharNumber.setEnabled(false);
                        aadhaarBackLayout.setVisibility(View.GONE);
                        aadharBackImage.setEnabled(false);
                        panLocked = true;
                        panNumber.setEnabled(false);
                        panLayout.setVisibility(View.GONE);
                        panImage.setEnabled(false);
                        photoLocked = true;
                        photoLayout.setVisibility(View.GONE);
                        photoImage.setEnabled(false);
                    }
                    // A stored file is fetched by name from IMAGE_BASE_URL on a background task
                    // while its placeholder is hidden at once. The front and photo names are
                    // compared untrimmed, the back and PAN names after trimming, so a name of only
                    // spaces counts as no file only for those two.
                    if (!aadharFile.equals("")) {
                        aadhaarLayout.setVisibility(View.GONE);
                        new AadharImageLoader().execute(AppConfig.IMAGE_BASE_URL + aadharFile);
                    }
                    if (!aadhaarBackFile.trim().equals("")) {
                        aadhaarBackLayout.setVisibility(View.GONE);
                        new AadhaarBackImageLoader().execute(AppConfig.IMAGE_BASE_URL + aadhaarBackFile);
                    }
                    if (!panFile.trim().equals("")) {
                        panLayout.setVisibility(View.GONE);
                        new PanImageLoader().execute(AppConfig.IMAGE_BASE_URL + panFile);
                    }
                    if (!photoFile.equals("")) {
                        photoLayout.setVisibility(View.GONE);
                        new PhotoImageLoader().execute(AppConfig.IMAGE_BASE_URL + photoFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the tabs and binds every view, then starts the package request that begins the
     * loading chain in navigateAfterLogin. Listeners for the pincode, package picker and birth
     * date are attached here, and the pager opens on step 1.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member);
        getSupportActionBar().setTitle(R.string.edit_member);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        // Tabs are added in this order, giving the indexes onUpdateClick jumps to: 0 personal, 1
        // address, 2 KYC.
        TabHost.TabSpec spec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(spec);
        spec = tabHost.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(spec);
        spec = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        spec.setContent(R.id.tab3);
        spec.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(spec);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        mobile = findViewById(R.id.txtMobileNumber);
        email = findViewById(R.id.txtEmailID);
        pincode = findViewById(R.id.txtPincode);
        updateButton = findViewById(R.id.btnUpdate);
        selectPackage = findViewById(R.id.txtSelectPackage);
        accountType = findViewById(R.id.txtAccountType);
        packageIdText = findViewById(R.id.tvPackageID);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        birthDate = findViewById(R.id.txtBirthDate);
        village = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        taluka = findViewById(R.id.txtTaluka);
        address = findViewById(R.id.txtAddress);
        rechargeWalletLock = findViewById(R.id.txtRechargeWalletLock);
        fundRequestLock = findViewById(R.id.txtFundRequestLock);
        moneyTransferWalletLock = findViewById(R.id.txtMoneyTransferWalletLock);
        moneyTransferLayout = findViewById(R.id.txtIpMoneyTransfer);
        aadharImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadharBackImage = findViewById(R.id.ivUploadAadharBack);
        pageNumber = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        stepLine1 = findViewById(R.id.view1);
        stepLine2 = findViewById(R.id.view2);
        stepLine3 = findViewById(R.id.view3);
        stepLine4 = findViewById(R.id.view4);
        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);
        stepLayout1 = findViewById(R.id.layout1);
        stepLayout2 = findViewById(R.id.layout2);
        stepLayout3 = findViewById(R.id.layout3);
        stepLayout4 = findViewById(R.id.layout4);
        stepLayout5 = findViewById(R.id.layout5);
        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);
        aadharNumber = findViewById(R.id.txtAadharNumber);
        panNumber = findViewById(R.id.txtPANNumber);
        // PAN input is forced to upper case and capped at 10 characters; setFilters replaces any
        // filters the layout declared.
        panNumber.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(10) });
        Intent intent = getIntent();
        // Without the "Details" extra memberId stays empty and the details request is sent with it
        // anyway.
        if (intent.hasExtra("Details")) {
            Member member = (Member) intent.getSerializableExtra("Details");
            memberId = member.getID();
        }
        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a six-character pincode after details have loaded triggers a lookup; each
                // further edit that still leaves six characters sends another request.
                if (detailsLoaded && ViewUtils.getTextInputLength(pincode) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    ViewUtils.putTrimmedTextEntry(pincode, params, "pincode");
                    // requestType is set before sending so the reply is parsed as pincode data.
                    requestType = pincodeRequest;
                    new ApiRequestTask(EditMember.this, EditMember.this, ApiUrls.PINCODE_DETAILS_URL,
                            params, EditMember.this, true).sendRequest();
                }
            }

        });
        // First request of the chain: its reply is parsed as the package list, and
        // navigateAfterLogin then sends the details request. It goes out with no parameters.
        requestType = packageRequest;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(this, this, ApiUrls.MEMBER_DETAILS_URL,
                params, this, true).sendRequest();
        selectPackage.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
            builder.setTitle(R.string.select_package);
            ListView listView = new ListView(EditMember.this);
            // The adapter wraps the packages list held at the moment of the tap, so a list
            // replaced by a later reply shows on the next tap.
            final ArrayAdapter<PackageItem> adapter = new ArrayAdapter<>(EditMember.this,
                android.R.layout.simple_list_item_1, this.packages);
            listView.setAdapter(adapter);
            builder.setView(listView);
            final AlertDialog dialog = builder.create();
            // Showing is guarded so any exception is printed and the item listener below is still
            // attached.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rows are handled by MemberPickerListener, which receives the activity, the list and
            // the dialog.
            listView.setOnItemClickListener(new MemberPickerListener(this, listView, dialog));
        });
        birthDate.setOnClickListener(view -> {
            Calendar cal = Calendar.getInstance();
            // A filled field seeds the picker with its dd/MM/yyyy date; an empty field leaves the
            // calendar on today.
            if (!ViewUtils.isTextInputEqualTo(birthDate, "")) {
                Date date;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    date = sdf.parse(birthDate.getText().toString().trim());
                } catch (ParseException e) {
                    // On a parse failure the seed date comes from ViewUtils.handleParseError
                    // instead.
                    date = ViewUtils.handleParseError(e);
                }
                cal.setTime(date);
            }
            // Calendar months are zero-based, which is what DatePickerDialog expects, so the
            // values pass through unchanged.
            int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH), day = cal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(EditMember.this, new EditMemberDateListener(EditMember.this), year, month, day);
            DatePicker picker = dialog.getDatePicker();
            ViewUtils.showMaxDatePicker(picker, dialog);
        });
        com.fennotro.data.ViewUtils.applyClickEffect(updateButton, selectPackage, birthDate, aadharImage,
            panImage, photoImage, aadharBackImage);
        showStep(1);
        // Upper-case filters for name and address fields; because TextView filters also apply to
        // setText, values set later by code, such as from the details reply, are upper-cased too.
        businessName.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        firstName.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        lastName.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        address.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        village.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        taluka.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        district.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        state.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
    }

    /**
     * Treats the toolbar up arrow as a back press before letting the base class handle navigation.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Downloads and decodes the stored Aadhaar front image on a background thread, then shows it
     * on the main thread; any failure yields null and leaves the image view as it was.
     */
    public final class AadharImageLoader extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(params[0]);
                // FirebasePerfUrlConnection.openStream opens the URL like URL.openStream while
                // recording the request for Firebase Performance Monitoring.
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null)
                aadharImage.setImageBitmap(result);
        }
    }

    /**
     * Same download and decode as the front loader, shown in the Aadhaar back slot.
     */
    public final class AadhaarBackImageLoader extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(params[0]);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null)
                aadharBackImage.setImageBitmap(result);
        }
    }

    /**
     * Same download and decode as the front loader, shown in the PAN slot.
     */
    public final class PanImageLoader extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(params[0]);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null)
                panImage.setImageBitmap(result);
        }
    }

    /**
     * Same download and decode as the front loader, shown in the profile photo slot.
     */
    public final class PhotoImageLoader extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(params[0]);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null)
                photoImage.setImageBitmap(result);
        }
    }

    /**
     * Validates the visible step before moving on: page 1 needs a 12-character Aadhaar number, so
     * "1234" shows the invalid-number toast and stays put, and page 3 needs a PAN that
     * AppUtils.isValidPan accepts. Pages 2 and 4 pass straight through. Page 5 triggers the
     * update, and any other value, including 0 from a failed parse, returns without changing the
     * step.
     */
    public void onNextClick(View v) {
        int page;
        try {
            page = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
            page = 0;
        }
        Boolean nextButtonPressNotPermitted = false;
        if (page == 1) {
            if (ViewUtils.isTextInputEqualTo(aadharNumber, "")) {
                nextButtonPressNotPermitted = true;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (ViewUtils.getTextInputLength(aadharNumber) != 12) {
                nextButtonPressNotPermitted = true;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            }
        } else if (page == 2) {
            ;
        } else if (page == 3) {
            if (ViewUtils.isTextInputEqualTo(panNumber, "")) {
                nextButtonPressNotPermitted = true;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppUtils.isValidPan(panNumber.getText().toString().trim())) {
                nextButtonPressNotPermitted = true;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
            }
        } else if (page == 4) {
            ;
        } else {
            if (page == 5) {
                // Performs a click on updateButton rather than calling onUpdateClick directly, so
                // whatever click handling that button has runs.
                updateButton.performClick();
            }
            return;
        }
        if (!nextButtonPressNotPermitted) {
            page++;
            showStep(page);
        }
    }

    /**
     * Page 1 stays on page 1; a page of 0 from a failed parse is passed through as is, and
     * showStep(0) hides every step.
     */
    public void onPreviousClick(View v) {
        int page;
        try {
            page = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
            page = 0;
        }
        if (page != 1)
            page--;
        showStep(page);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, marking that field and
     * switching to its tab, 0 for personal and 1 for address. Only when every check passes is the
     * upload request queued.
     */
    public void onUpdateClick(View v) {
        String gst = ViewUtils.getTextInputValue(gstNumber);
        Boolean validation = true;
        // GST is optional: an empty value passes, otherwise it needs exactly 15 characters and
        // must pass AppUtils.isValidGstin, so a 14-character entry fails on length before the
        // validity check runs.
        if (!gst.equals("") && (gst.length() != 15 || !AppUtils.isValidGstin(gst))) {
            validation = false;
            gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumber.requestFocus();
            tabHost.setCurrentTab(0);
        } else if(ViewUtils.isTextInputEqualTo(firstName, "")) {
            validation = false;
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            firstName.requestFocus();
        } else if(ViewUtils.isTextInputEqualTo(lastName, "")) {
            validation = false;
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            lastName.requestFocus();
        } else if(FormUtils.textEquals(packageIdText, "0")) {
            validation = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_package));
            tabHost.setCurrentTab(0);
        } else if(ViewUtils.isTextInputEqualTo(birthDate, "")) {
            validation = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
        } else if (ViewUtils.isTextInputEqualTo(address, "")) {
            validation = false;
            address.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            address.requestFocus();
        } else if (ViewUtils.isTextInputEqualTo(pincode, "")) {
            validation = false;
            pincode.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            pincode.requestFocus();
        } else if (!ViewUtils.isTextInputEqualTo(pincode, "") && ViewUtils.getTextInputLength(pincode) != 6) {
            validation = false;
            pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            pincode.requestFocus();
        } else if(ViewUtils.isTextInputEqualTo(village, "")) {
            validation = false;
            village.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            village.requestFocus();
        } else if(ViewUtils.isTextInputEqualTo(taluka, "")) {
            validation = false;
            taluka.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            taluka.requestFocus();
        } else if(ViewUtils.isTextInputEqualTo(district, "")) {
            validation = false;
            district.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            district.requestFocus();
        } else if(ViewUtils.isTextInputEqualTo(state, "")) {
            validation = false;
            state.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            state.requestFocus();
        }
        if (validation) {
            // Creating the holder shows the progress dialog at once; the same holder is handed to
            // the request and to both listeners.
            EditMemberHolder progress = new EditMemberHolder();
            Request request = new EditMemberUploadRequest(progress, ApiUrls.UPDATE_MEMBER_URL,
                new EditMemberResponseListener(progress), new EditMemberErrorListener(progress));
            RequestQueue queue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            // With Volley's DefaultRetryPolicy these arguments give one attempt with a 60-second
            // timeout and no retries, so the backoff multiplier of 1.0 never applies.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
            queue.add(request);
        }
    }

    /**
     * Each upload handler records its target before opening the source menu, because the camera,
     * gallery and crop steps all read uploadTarget later.
     */
    public void onPANUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_pan);
        showPhotoSourceMenu();
    }
    /**
     * Offers remove or change for a shown PAN image. Remove clears the image and shows the upload
     * placeholder again; change performs a click on the placeholder, which fires its click
     * listener even while the placeholder is hidden.
     */
    public void onPANImageClick(View view) {
        View customMenu;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        customMenu = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = customMenu.findViewById(R.id.tvRemoveImage);
        TextView changeImage = customMenu.findViewById(R.id.tvChangeImage);
        builder.setView(customMenu);
        AlertDialog dialog = builder.create();
        // The transparent window background lets only the inflated menu layout show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        removeImage.setOnClickListener(v -> {
            dialog.dismiss();
            panImage.setImageDrawable(null);
            panLayout.setVisibility(View.VISIBLE);
        });
        changeImage.setOnClickListener(v -> {
            dialog.dismiss();
            panLayout.performClick();
        });
        com.fennotro.data.ViewUtils.applyClickEffect(removeImage, changeImage);
    }

    /**
     * Targets the profile photo, which later gets the portrait crop ratio and the photo camera
     * screen.
     */
    public void onPhotoUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_photo);
        showPhotoSourceMenu();
    }

    /**
     * Same remove or change menu as for the PAN image, acting on the profile photo slot and its
     * placeholder.
     */
    public void onPhotoImageClick(View view) {
        View customMenu;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        customMenu = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = customMenu.findViewById(R.id.tvRemoveImage);
        TextView changeImage = customMenu.findViewById(R.id.tvChangeImage);
        builder.setView(customMenu);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        removeImage.setOnClickListener(v -> {
            dialog.dismiss();
            photoImage.setImageDrawable(null);
            photoLayout.setVisibility(View.VISIBLE);
        });
        changeImage.setOnClickListener(v -> {
            dialog.dismiss();
            photoLayout.performClick();
        });
        com.fennotro.data.ViewUtils.applyClickEffect(removeImage, changeImage);
    }

    /**
     * Targets the back of the Aadhaar card for the next camera, gallery and crop flow.
     */
    public void onAadhaarBackUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoSourceMenu();
    }

    /**
     * Same remove or change menu as for the PAN image, acting on the Aadhaar back slot and its
     * placeholder.
     */
    public void onAadhaarBackImageClick(View view) {
        View customMenu;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        customMenu = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = customMenu.findViewById(R.id.tvRemoveImage);
        TextView changeImage = customMenu.findViewById(R.id.tvChangeImage);
        builder.setView(customMenu);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        removeImage.setOnClickListener(v -> {
            dialog.dismiss();
            aadharBackImage.setImageDrawable(null);
            aadhaarBackLayout.setVisibility(View.VISIBLE);
        });
        changeImage.setOnClickListener(v -> {
            dialog.dismiss();
            aadhaarBackLayout.performClick();
        });
        com.fennotro.data.ViewUtils.applyClickEffect(removeImage, changeImage);
    }

    /**
     * Targets the front of the Aadhaar card for the next camera, gallery and crop flow.
     */
    public void onAadhaarUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhar);
        showPhotoSourceMenu();
    }

    /**
     * Same remove or change menu as for the PAN image, acting on the Aadhaar front slot and its
     * placeholder.
     */
    public void onAadhaarImageClick(View view) {
        View customMenu;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        customMenu = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = customMenu.findViewById(R.id.tvRemoveImage);
        TextView changeImage = customMenu.findViewById(R.id.tvChangeImage);
        builder.setView(customMenu);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        removeImage.setOnClickListener(v -> {
            dialog.dismiss();
            aadharImage.setImageDrawable(null);
            aadhaarLayout.setVisibility(View.VISIBLE);
        });
        changeImage.setOnClickListener(v -> {
            dialog.dismiss();
            aadhaarLayout.performClick();
        });
        com.fennotro.data.ViewUtils.applyClickEffect(removeImage, changeImage);
    }

    /**
     * Lets the user pick camera or gallery for the current uploadTarget, which the caller must set
     * first. Each option asks for its permission when missing, using request codes 6874 and 7844
     * that onRequestPermissionsResult matches, and otherwise starts its flow directly.
     */
    public final void showPhotoSourceMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customMenu = LayoutInflater.from(this).inflate(R.layout.photo_menu, null);
        TextView takePhoto = customMenu.findViewById(R.id.tvTakePhoto);
        TextView selectPhotoFromGallery = customMenu.findViewById(R.id.tvSelectImage);
        builder.setView(customMenu);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        takePhoto.setOnClickListener(v -> {
            dialog.dismiss();
            // Without camera permission a request is made, and launchCameraActivity runs from
            // onRequestPermissionsResult once it is granted.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 6874);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 6874);
                }
            } else {
                launchCameraActivity();
            }
        });
        selectPhotoFromGallery.setOnClickListener(v -> {
            dialog.dismiss();
            // API 33 (TIRAMISU) and later read images through READ_MEDIA_IMAGES; earlier versions
            // need READ_EXTERNAL_STORAGE.
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? android.Manifest.permission.READ_MEDIA_IMAGES : android.Manifest.permission.READ_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, 7844);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, 7844);
                }
            } else {
                // With permission already held, the gallery opens directly and its pick returns as
                // request 100.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 100);
            }
        });
        com.fennotro.data.ViewUtils.applyClickEffect(takePhoto, selectPhotoFromGallery);
    }

}

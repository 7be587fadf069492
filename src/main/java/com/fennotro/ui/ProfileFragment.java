/*
 * Shows the profile screen for the user held in AppUtils.currentUser: it fills name, ID and mobile
 * number, wires each row and the edit button to open its own screen, and asks for logout
 * confirmation through a ConfirmationDialog. On creation it starts an ApiResponseHandler request
 * with this fragment passed in. When onBoolean later receives true while the fragment is still
 * attached, PhotoLoadTask downloads the profile photo off the main thread and places it in
 * ivPhoto. The context field, set in onAttach and cleared in onDetach, is the attachment check
 * onBoolean relies on. The host must be a HomeActivity, whose static serviceStatuses decide
 * whether Refer & Earn is shown.
 */
package com.fennotro.ui;

import app.home.actions.ProfileDialogDismissCallback;
import app.home.actions.ProfileRefreshCallback;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;
import app.network.ApiResponseHandler;

import com.fennotro.AppConfig;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.LoginResultCallback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYC;
import com.fennotro.profile.ProfileNew;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.profile.ViewCertificate;

import in.srplus.R;

import java.net.URL;

public class ProfileFragment extends Fragment implements BooleanCallback2, LoginResultCallback {

    /**
     * Non-null only between onAttach and onDetach; onBoolean reads it to skip the photo load once
     * the fragment has left its activity.
     */
    public Context context;
    public ImageView ivPhoto;
    public TextView tvCustomerName, tvUserID, tvMobileNumber, tvUpdateKYC;
    public LinearLayout
            change_password_layout,
            change_pin_layout,
            refer_and_earn_layout,
            logout_layout,
            rate_app_layout,
            kycLayout,
            ekyc_layout,
            certificate_layout;
    public FloatingActionButton fabEdit;
    public static final int DEFAULT_CODE = 0;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_1, container, false);

        ivPhoto = view.findViewById(R.id.ivPhoto);

        tvCustomerName = view.findViewById(R.id.tvCustomerName);
        tvUserID = view.findViewById(R.id.tvUserID);
        tvMobileNumber = view.findViewById(R.id.tvMobileNumber);

        change_password_layout = view.findViewById(R.id.change_password_layout);
        change_pin_layout = view.findViewById(R.id.change_pin_layout);
        refer_and_earn_layout = view.findViewById(R.id.refer_and_earn_layout);
        logout_layout = view.findViewById(R.id.logout_layout);
        fabEdit = view.findViewById(R.id.fabEdit);
        rate_app_layout = view.findViewById(R.id.rate_app_layout);
        tvUpdateKYC = view.findViewById(R.id.tvUpdateKYC);
        kycLayout = view.findViewById(R.id.kycLayout);
        TextView tvKYCStatus = view.findViewById(R.id.tvKYCStatus);
        ekyc_layout = view.findViewById(R.id.ekyc_layout);
        certificate_layout = view.findViewById(R.id.certificate_layout);

        tvUpdateKYC.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Both KYC sections start hidden, so the click listeners attached to them below only take
        // effect once the views are made visible.
        kycLayout.setVisibility(View.GONE);
        ekyc_layout.setVisibility(View.GONE);

        // Joins first and last name with one space; an empty last name leaves a trailing space,
        // e.g. "A" and "" give "A ".
        tvCustomerName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        tvUserID.setText(AppUtils.currentUser.getId());
        tvMobileNumber.setText(AppUtils.currentUser.getMobile());

        // The photo is not loaded here; that waits for onBoolean, which this fragment provides as
        // the object handed to the handler.
        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(requireContext(), requireActivity(), this, false, 11);
        apiResponseHandler.request();

        // Opens ProfileNew with no extras; the KYC link below opens the same screen and differs
        // only by the UpdateKYC extra.
        fabEdit.setOnClickListener(v -> startActivity(new Intent(requireContext(), ProfileNew.class)));

        change_password_layout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ChangePassword.class)));

        change_pin_layout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ChangePIN.class)));

        refer_and_earn_layout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ReferAndEarn.class)));

        // Logout is not done directly: the positive button carries a ProfileRefreshCallback bound
        // to this fragment, the negative one a ProfileDialogDismissCallback, and the dialog
        // decides which runs.
        logout_layout.setOnClickListener(v -> {
            String title = getResources().getString(R.string.logout);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_logout);

            String positiveBtnLbl = getResources().getString(R.string.logout);
            DialogButton positiveBtn = new DialogButton(positiveBtnLbl, R.drawable.ic_baseline_power_settings_new_24, new ProfileRefreshCallback(ProfileFragment.this));

            String negativeBtnLbl = getResources().getString(R.string.no);
            DialogButton negativeBtn = new DialogButton(negativeBtnLbl, R.drawable.ic_baseline_close_24, new ProfileDialogDismissCallback());

            new ConfirmationDialog(requireActivity(), title, message, false, positiveBtn, negativeBtn).show();
        });

        rate_app_layout.setOnClickListener(v -> {
            Context context = requireContext();
            requireActivity();
            AppUtils.openPlayStoreListing(context);
        });

        // The row is visible only when ServiceStatus reports the service keyed by the exact text
        // "Refer & Earn" as on in the shared HomeActivity.serviceStatuses.
        if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatuses)) {
            refer_and_earn_layout.setVisibility(View.VISIBLE);
        } else {
            refer_and_earn_layout.setVisibility(View.GONE);
        }

        tvUpdateKYC.setOnClickListener(v -> {
                Intent intent = new Intent(requireContext(), ProfileNew.class);
                intent.putExtra("UpdateKYC", true);
                startActivity(intent);
        });

        ekyc_layout.setOnClickListener(v -> startActivity(new Intent(requireContext(), EKYC.class)));

        certificate_layout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ViewCertificate.class)));

        return view;
    }

    @Override
    public void onBoolean(Boolean isSuccess) {
        // Loads the photo only if the request succeeded, the fragment is still attached and the
        // stored file name is not blank after trimming; otherwise ivPhoto keeps whatever the
        // layout gave it.
        if (isSuccess && context != null) {
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                // The file name is appended to AppConfig.PHOTO_BASE_URL as it stands, with no
                // separator added; each call starts a new task.
                new PhotoLoadTask().execute(AppConfig.PHOTO_BASE_URL + AppUtils.currentUser.getPhoto_file());
            }
        }
    }

    /**
     * Casting the host to HomeActivity to lock its drawer ties this fragment to that activity; any
     * other host throws ClassCastException here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Keeps the context so onBoolean can tell whether the fragment is attached.
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        // Clearing context makes any later onBoolean call do nothing.
        super.onDetach();
        context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Downloads and decodes one bitmap from the URL given to execute, then shows it in the
     * enclosing fragment's ivPhoto.
     */
    public final class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(String... strings) {
            Bitmap image = null;
            // Runs off the main thread; a failure in building the URL, opening the stream through
            // Firebase Performance's wrapper, or decoding is printed and turns into a null result.
            try {
                URL url = new URL(strings[0]);
                image = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // Runs on the main thread, so touching ivPhoto is allowed; a failed download passes
            // null straight to setImageBitmap.
            super.onPostExecute(result);
            ivPhoto.setImageBitmap(result);
        }
    }

    /**
     * Required by LoginResultCallback; nothing happens here.
     */
    @Override
    public void navigateAfterLogin(String type, boolean isError) {

    }
}

/*
 * Shows a second profile layout: name, ID, mobile number and email come from AppUtils.currentUser,
 * each row opens its own screen, and logout goes through a ConfirmationDialog. As in
 * ProfileFragment, an ApiResponseHandler request is started with this fragment passed in, and
 * onBoolean loads the photo only while the fragment is attached, which the context field tracks
 * between onAttach and onDetach. The photo is loaded through AppUtils.loadAppImage rather than a
 * local task. Unlike ProfileFragment, it does not lock the HomeActivity drawer.
 */
package com.fennotro.ui;

import app.home.actions.ProfileNewDialogDismissCallback;
import app.home.actions.ProfileFragmentNewRefreshCallback;
import dialog.ConfirmationDialog;
import dialogmodel.DialogButton;
import app.network.ApiResponseHandler;

import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.LoginResultCallback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYCProfile;
import com.fennotro.profile.ReferAndEarn;

import in.srplus.R;

public class ProfileFragmentNew extends Fragment implements BooleanCallback2, LoginResultCallback {

    /**
     * Non-null only between onAttach and onDetach; onBoolean checks it before touching the photo
     * view.
     */
    public Context context;
    public ImageView ivPhoto;
    public TextView tvCustomerName, tvUserID, tvMobileNumber, btnUpdateProfile, tvEmailAddress;
    public RelativeLayout
            change_password_layout,
            change_pin_layout,
            refer_and_earn_layout,
            logout_layout,
            rate_app_layout;
    public static final int DEFAULT_CODE = 0;

    public ProfileFragmentNew() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_new, container, false);

        ivPhoto = view.findViewById(R.id.ivPhoto);

        tvCustomerName = view.findViewById(R.id.tvCustomerName);
        tvUserID = view.findViewById(R.id.tvUserID);
        tvMobileNumber = view.findViewById(R.id.tvMobileNumber);

        change_password_layout = view.findViewById(R.id.change_password_layout);
        change_pin_layout = view.findViewById(R.id.change_pin_layout);
        refer_and_earn_layout = view.findViewById(R.id.refer_and_earn_layout);
        logout_layout = view.findViewById(R.id.logout_layout);
        btnUpdateProfile = view.findViewById(R.id.btnUpdateProfile);
        rate_app_layout = view.findViewById(R.id.rate_app_layout);
        tvEmailAddress = view.findViewById(R.id.tvEmailAddress);

        tvCustomerName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        tvUserID.setText(AppUtils.currentUser.getId());
        tvMobileNumber.setText(AppUtils.currentUser.getMobile());
        // Email is shown on this layout only; the name line joins first and last name with one
        // space, as in ProfileFragment.
        tvEmailAddress.setText(AppUtils.currentUser.getEmail());

        // No photo is loaded here; that waits for onBoolean on this fragment, which is the object
        // passed to the handler.
        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(requireContext(), requireActivity(), this, false, 11);
        apiResponseHandler.request();

        // The update button opens EKYCProfile, where ProfileFragment's edit button opens
        // ProfileNew.
        btnUpdateProfile.setOnClickListener(v -> startActivity(new Intent(requireContext(), EKYCProfile.class)));

        change_password_layout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ChangePassword.class)));

        change_pin_layout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ChangePIN.class)));

        refer_and_earn_layout.setOnClickListener(v -> startActivity(new Intent(requireContext(), ReferAndEarn.class)));

        // The positive button carries a ProfileFragmentNewRefreshCallback bound to this fragment
        // and the negative one a ProfileNewDialogDismissCallback; the dialog decides which runs.
        logout_layout.setOnClickListener(v -> {
            String title = getResources().getString(R.string.logout);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_logout);

            String positiveBtnLbl = getResources().getString(R.string.logout);
            DialogButton positiveBtn = new DialogButton(positiveBtnLbl, R.drawable.ic_baseline_power_settings_new_24, new ProfileFragmentNewRefreshCallback(ProfileFragmentNew.this));

            String negativeBtnLbl = getResources().getString(R.string.no);
            DialogButton negativeBtn = new DialogButton(negativeBtnLbl, R.drawable.ic_baseline_close_24, new ProfileNewDialogDismissCallback());

            new ConfirmationDialog(requireActivity(), title, message, false, positiveBtn, negativeBtn).show();

        });

        rate_app_layout.setOnClickListener(v -> {
            Context context = requireContext();
            requireActivity();
            AppUtils.openPlayStoreListing(context);
        });

        // Visible only when ServiceStatus reports the service keyed by the exact text "Refer &
        // Earn" as on in HomeActivity.serviceStatuses.
        if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatuses)) {
            refer_and_earn_layout.setVisibility(View.VISIBLE);
        } else {
            refer_and_earn_layout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onBoolean(Boolean isSuccess) {
        // A non-null context means the fragment is attached, so the requireContext() call below
        // does not throw.
        if (isSuccess && context != null) {
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                // Passes the bare file name; no base URL is added here, so AppUtils.loadAppImage
                // receives exactly what currentUser stores.
                String image = AppUtils.currentUser.getPhoto_file();
                AppUtils.loadAppImage(requireContext(), ivPhoto, image);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Marks the fragment as attached for onBoolean.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, onBoolean skips the photo load.
        context = null;
    }

    /**
     * Required by LoginResultCallback; nothing happens here.
     */
    @Override
    public void navigateAfterLogin(String type, boolean isError) {

    }
}

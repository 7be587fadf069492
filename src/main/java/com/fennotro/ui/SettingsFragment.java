/*
 * Builds the settings screen: a fixed list of seven help and policy rows that open activities, web
 * pages or the store listing, and a grid of account services whose tiles depend on the user's id
 * prefix and on permission flags. For ids starting with DT or MD the grid waits for
 * SettingsRequest to report back through onSettingsChanged, which stores the flags and rebuilds
 * it; other users get it at once. Each grid build pads the tiles to a multiple of three and, after
 * layout, sizes every cell to an equal share of the grid's width. Clicks are routed by comparing a
 * tile's label with localized strings.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.WebViewActivity;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ServiceTile;
import com.fennotro.data.SettingsCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.other_services.BankDetails;
import com.fennotro.other_services.CustomerBanks;
import com.fennotro.other_services.DTHCustomerCare;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.MobileVerification;
import com.fennotro.other_services.MyCommission;
import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.Rewards;
import com.fennotro.other_services.create_package.Packages;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.settings.AppSettings;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.HelpNew;
import com.fennotro.settings.Support;

import in.srplus.R;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements SettingsCallback {

    /**
     * Holds the attached Context between onAttach and onDetach; onSettingsChanged tests it for
     * null so a late callback after detach does not rebuild the grid.
     */
    public Context activity;
    public LinearLayout settingsContainer;
    public GridLayout serviceGrid;
    /**
     * Permission flags filled by onSettingsChanged; buildServiceGrid reads them to decide on the
     * fund and package tiles, and the tile clicks forward them as intent extras. They start false,
     * so those tiles are hidden until the callback arrives.
     */
    public Boolean isCredit = false, isDebit = false, isCreatePackage = false, isEditPackage = false;

    /**
     * Inflates the layout, starts or builds the service grid, then fills the settings list; grid
     * and list are independent, so the list appears even while the permission request for DT or MD
     * users is pending.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        serviceGrid = view.findViewById(R.id.glOtherServices);
        settingsContainer = view.findViewById(R.id.llSettings);

        // Ids starting with DT or MD get the permission-dependent grid; the same prefix test
        // recurs three times in buildServiceGrid, so all of them must change together.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            // The grid is built from the settings callback once the permissions are loaded
            new androidx.navigation.SettingsRequest(requireContext(), 13, requireActivity(), this).w();
        } else {
            // Other users never see the flag-guarded tiles, so the grid can be built straight away
            // with the default false flags.
            buildServiceGrid();
        }

        // The order here fixes each row's position, which the switch below uses to pick the
        // subheading: index 0 is help, 6 is app settings.
        ArrayList<ServiceTile> settings = new ArrayList<>();
        settings.add(new ServiceTile(R.drawable.ic_outline_live_help_24, getResources().getString(R.string.help)));
        settings.add(new ServiceTile(R.drawable.ic_outline_call_24, getResources().getString(R.string.support)));
        settings.add(new ServiceTile(R.drawable.ic_baseline_help_outline_24, getResources().getString(R.string.faq)));
        settings.add(new ServiceTile(R.drawable.ic_baseline_security_24, getResources().getString(R.string.privacy_policy)));
        settings.add(new ServiceTile(R.drawable.ic_outline_book_24, getResources().getString(R.string.terms_and_conditions)));
        settings.add(new ServiceTile(R.drawable.ic_outline_rate_review_24, getResources().getString(R.string.rate_app)));
        settings.add(new ServiceTile(R.drawable.ic_outline_settings_24, getResources().getString(R.string.app_settings)));

        settingsContainer.removeAllViews();

        for (int index = 0; index < settings.size(); index++) {
            // Inflated with a null parent, so root layout attributes of settings_view are not
            // applied; addView later gives the row default LinearLayout params.
            View layout = LayoutInflater.from(requireContext()).inflate(R.layout.settings_view, null);
            ImageView imageView = layout.findViewById(R.id.imageView);
            TextView textView = layout.findViewById(R.id.textView);
            TextView tvHelp = layout.findViewById(R.id.tvHelp);
            switch (index) {
                case 0:
                    tvHelp.setText(R.string.help_subheading);
                    break;
                case 1:
                    tvHelp.setText(R.string.support_subheading);
                    break;
                case 2:
                    tvHelp.setText(R.string.faq_subheading);
                    break;
                case 3:
                    tvHelp.setText(R.string.privacy_policy_subheading);
                    break;
                case 4:
                    tvHelp.setText(R.string.terms_and_conditions_subheading);
                    break;
                case 5:
                    tvHelp.setText(R.string.rate_app_subheading);
                    break;
                case 6:
                    tvHelp.setText(R.string.app_settings_subheading);
                    break;
                case 7:
                    tvHelp.setText(R.string.refund_policy_subheading);
                    break;
            }
            // The tile is captured by the click handler below; its label, not its index, decides
            // the target.
            ServiceTile item = settings.get(index);
            imageView.setImageResource(item.icon);
            textView.setText(item.label);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Matching relies on the labels having been read from the same string
                    // resources just above.
                    if (item.label.equals(getResources().getString(R.string.help))) {
                        intent = new Intent(requireContext(), HelpNew.class);
                    } else if (item.label.equals(getResources().getString(R.string.support))) {
                        intent = new Intent(requireContext(), Support.class);
                    } else if (item.label.equals(getResources().getString(R.string.faq))) {
                        intent = new Intent(requireContext(), FAQ.class);
                    } else if (item.label.equals(getResources().getString(R.string.privacy_policy))) {
                        // Policy pages share WebViewActivity, which receives the page title and
                        // the URL from AppConfig as Title and Url extras.
                        intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.privacy_policy));
                        intent.putExtra("Url", AppConfig.privacyPolicyUrl);
                    } else if (item.label.equals(getResources().getString(R.string.rate_app))) {
                        // Rate app hands off to AppUtils.openPlayStoreListing and returns, since
                        // there is no intent to start here.
                        Context context = requireContext();
                        requireActivity();
                        AppUtils.openPlayStoreListing(context);
                        return;
                    } else if (item.label.equals(getResources().getString(R.string.app_settings))) {
                        intent = new Intent(requireContext(), AppSettings.class);
                    } else if (item.label.equals(getResources().getString(R.string.terms_and_conditions))) {
                        intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConfig.termsUrl);
                    } else if (item.label.equals(getResources().getString(R.string.refund_policy))) {
                        intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.refund_policy));
                        intent.putExtra("Url", AppConfig.refundPolicyUrl);
                    } else {
                        // Any label without a branch leaves the click with no effect, so
                        // startActivity is never reached with a null intent.
                        return;
                    }

                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(layout);
            settingsContainer.addView(layout);
        }

        return view;
    }

    /**
     * Called by the settings request with eight permission flags, of which only the first four are
     * kept. The rebuild happens only while attached, since buildServiceGrid calls requireContext,
     * which throws after detach.
     */
    @Override
    public void onSettingsChanged(Boolean isCredit, Boolean isDebit, Boolean isCreatePackage, Boolean isEditPackage, Boolean isBranchCreate, Boolean isBranchModify, Boolean isDisableBinary, Boolean isOpenStaffLogin) {
        if (activity != null) {
            this.isCredit = isCredit;
            this.isDebit = isDebit;
            this.isCreatePackage = isCreatePackage;
            this.isEditPackage = isEditPackage;
            buildServiceGrid();
        }
    }

    /**
     * Assembles the tile list, pads it, inflates one cell per tile and then schedules cell sizing
     * for the next layout pass. Each call clears the grid first and registers its own one-shot
     * layout listener, so repeated calls from onSettingsChanged replace tiles rather than add to
     * them.
     */
    public final void buildServiceGrid() {
        ArrayList<ServiceTile> services = new ArrayList<>();
        // The fund tile needs a DT or MD id and at least one of the credit and debit flags; a null
        // flag would throw on unboxing here.
        if ((AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) && (this.isCredit || this.isDebit)) {
            services.add(new ServiceTile(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
        }
        services.add(new ServiceTile(R.drawable.ic_my_commission, getResources().getString(R.string.my_commission)));
        services.add(new ServiceTile(R.drawable.ic_bank_details, getResources().getString(R.string.bank_details)));
        // Member registration and edit tiles depend on the id prefix only, not on any flag.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            services.add(new ServiceTile(R.drawable.ic_register, getResources().getString(R.string.member_registration)));
            services.add(new ServiceTile(R.drawable.ic_contact, getResources().getString(R.string.edit_member)));
        }
        services.add(new ServiceTile(R.drawable.ic_complaint, getResources().getString(R.string.dispute_settlement)));
        services.add(new ServiceTile(R.drawable.ic_customer_care, getResources().getString(R.string.customer_care)));
        services.add(new ServiceTile(R.drawable.ic_add_bank, getResources().getString(R.string.add_bank)));
        services.add(new ServiceTile(R.drawable.ic_outline_swap_vertical_circle_24, getResources().getString(R.string.internal_payment_transfer)));
        // The package tile likewise needs a DT or MD id plus create or edit permission.
        if ((AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) && (this.isCreatePackage || this.isEditPackage)) {
            services.add(new ServiceTile(R.drawable.ic_create_package, getResources().getString(R.string.create_package)));
        }
        services.add(new ServiceTile(R.drawable.ic_gift, getResources().getString(R.string.rewards)));

        // Pads with blank tiles up to the next multiple of three: seven tiles for other users get
        // two blanks, all eleven possible tiles get one, and nine, for DT or MD without flags, get
        // none.
        if (services.size() % 3 != 0) {
            int blankContent = 3 - (services.size() % 3);
            for (int i = 0; i < blankContent; i++) {
                // Blank tiles use icon 0, which the loop below uses to hide them.
                services.add(new ServiceTile(0, ""));
            }
        }
        serviceGrid.removeAllViews();

        for (int index = 0; index < services.size(); index++) {
            View layout = LayoutInflater.from(requireContext()).inflate(R.layout.gridview_item_1, null);
            ImageView imageView = layout.findViewById(R.id.imageView);
            TextView textView = layout.findViewById(R.id.textView);
            CardView cardView = layout.findViewById(R.id.cardView);

            ServiceTile item = services.get(index);
            imageView.setImageResource(item.icon);
            textView.setText(item.label);
            // INVISIBLE keeps the blank cell's space in the grid, so the last row stays aligned
            // instead of collapsing.
            if (item.icon == 0) {
                layout.setVisibility(View.INVISIBLE);
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    if (item.label.equals(getResources().getString(R.string.add_debit_fund))) {
                        // Fund transfer opens with is_dmt_wallet false and gets the credit and
                        // debit flags as they stand at click time, since the handler reads the
                        // fields, not copies.
                        intent = new Intent(requireContext(), FundTransfer.class);
                        intent.putExtra("is_credit", isCredit);
                        intent.putExtra("is_debit", isDebit);
                        intent.putExtra("is_dmt_wallet", false);
                    } else if (item.label.equals(getResources().getString(R.string.my_commission))) {
                        intent = new Intent(requireContext(), MyCommission.class);
                    } else if (item.label.equals(getResources().getString(R.string.bank_details))) {
                        intent = new Intent(requireContext(), BankDetails.class);
                    } else if (item.label.equals(getResources().getString(R.string.member_registration))) {
                        intent = new Intent(requireContext(), MobileVerification.class);
                    } else if (item.label.equals(getResources().getString(R.string.dispute_settlement))) {
                        intent = new Intent(requireContext(), DisputeSummary.class);
                    } else if (item.label.equals(getResources().getString(R.string.customer_care))) {
                        intent = new Intent(requireContext(), DTHCustomerCare.class);
                    } else if (item.label.equals(getResources().getString(R.string.add_bank))) {
                        intent = new Intent(requireContext(), CustomerBanks.class);
                    } else if (item.label.equals(getResources().getString(R.string.create_package))) {
                        // The package screen gets both package flags as they stand when the tile
                        // is clicked.
                        intent = new Intent(requireContext(), Packages.class);
                        intent.putExtra("is_create_package", isCreatePackage);
                        intent.putExtra("is_edit_package", isEditPackage);
                    } else if (item.label.equals(getResources().getString(R.string.rewards))) {
                        intent = new Intent(requireContext(), Rewards.class);
                    } else if (item.label.equals(getResources().getString(R.string.edit_member))) {
                        // Edit member reuses MemberTransactionHistory, switched by the
                        // isEditMember extra.
                        intent = new Intent(requireContext(), MemberTransactionHistory.class);
                        intent.putExtra("isEditMember", true);
                    } else if (item.label.equals(getResources().getString(R.string.internal_payment_transfer))) {
                        intent = new Intent(requireContext(), RTToRTTransfer.class);
                    }

                    // Labels with no branch leave intent null, and the click does nothing.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });

            ViewUtils.applyClickEffect(layout);

            // Each cell gets a new GridLayout.LayoutParams with column weight 1, so columns share
            // spare width until the layout listener sets an explicit width.
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            serviceGrid.addView(layout, layoutParams);
        }

        // Sizes cells once the grid has real dimensions: width is the grid width divided by
        // columnCount, minus 10 for the 5 px margins on each side, so 1080 over 3 gives 350;
        // height stays WRAP_CONTENT, unlike in ServiceGridLayoutListener. The nested loop expects
        // a child in every cell, which the padding to a multiple of three provides when the grid
        // has three columns.
        serviceGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once: resizing the cells lays the grid out again, which would call this again
                serviceGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int totalWidth = serviceGrid.getWidth();
                int totalHeight = serviceGrid.getHeight();

                int columnCount = serviceGrid.getColumnCount();
                int rowCount = serviceGrid.getRowCount();

                int cellWidth = totalWidth / columnCount;
                int cellHeight = totalHeight / rowCount;

                for (int row = 0; row < rowCount; row++) {
                    for (int col = 0; col < columnCount; col++) {
                        int index = row * columnCount + col;
                        GridLayout.LayoutParams params = (GridLayout.LayoutParams) serviceGrid.getChildAt(index).getLayoutParams();
                        params.width = cellWidth - 10;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.setMargins(5, 5, 5, 5);
                        serviceGrid.getChildAt(index).setLayoutParams(params);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Locks HomeActivity's drawer through its static lockDrawer as the fragment's activity is
        // created.
        HomeActivity.lockDrawer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}

/*
 * Builds the reports menu: a grid of tiles, each a label from string resources paired with an
 * icon, handed together to GridImageAdapter. Every user gets a base set of report tiles, and
 * member and downline tiles are added for users whose ID carries the DT or MD prefix. A tap reads
 * the tile's label from the same list and walks a chain of FormUtils.isMenuItem checks to pick the
 * report screen, sometimes adding a boolean extra so one screen serves several reports. It locks
 * the HomeActivity drawer once its activity is created, so it needs that host.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import forms.FormUtils;

import com.fennotro.HomeActivity;
import com.fennotro.data.AppUtils;
import com.fennotro.data.GridImageAdapter;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.recharge.DTHWrongRechargeList;
import com.fennotro.other_services.MyCommission;
import com.fennotro.reports.FundRequestSummary;
import com.fennotro.reports.InternalPaymentTransferReport;
import com.fennotro.reports.MemberCreditDebit;
import com.fennotro.reports.MemberDownline;
import com.fennotro.reports.MemberReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.MyDownline;
import com.fennotro.reports.MyEarning;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.reports.RechargeReport;
import com.fennotro.reports.TodaysSalesReport;
import com.fennotro.reports.TotalTeamMembers;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.DepositHistory;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;

import in.srplus.R;

import java.util.ArrayList;

public class ReportsFragment extends Fragment {

    /**
     * Set in onCreateView; its adapter and tap listener are both built there from the same label
     * list.
     */
    public GridView gvMenu;

    public ReportsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports, container, false);

        gvMenu = view.findViewById(R.id.gvMenu);

        // list and iconList are parallel: index i in each describes the same tile, so every label
        // added needs its icon added at the same position. The base set has fifteen entries.
        ArrayList<String> list = new ArrayList<>();
        // The first eight labels pair with the eight icons added right after them; e.g. index 6,
        // the recharge report, shows ic_postpaid.
        list.add(getResources().getString(R.string.transaction_history));
        list.add(getResources().getString(R.string.wallet_summary));
        list.add(getResources().getString(R.string.my_earning));
        list.add(getResources().getString(R.string.commission_report));
        list.add(getResources().getString(R.string.payment_history));
        list.add(getResources().getString(R.string.todays_sales_report));
        list.add(getResources().getString(R.string.recharge_report));
        list.add(getResources().getString(R.string.transaction_report));

        ArrayList<Integer> iconList = new ArrayList<>();
        iconList.add(R.drawable.ic_transaction_history);
        iconList.add(R.drawable.ic_wallet_summary);
        iconList.add(R.drawable.ic_earning);
        iconList.add(R.drawable.ic_commission);
        iconList.add(R.drawable.ic_payment_history);
        iconList.add(R.drawable.ic_sale);
        iconList.add(R.drawable.ic_postpaid);
        iconList.add(R.drawable.ic_transaction_report);
        // These seven labels take indexes 8 to 14, and their icons, added just after, line up
        // because the first eight icons were already added; e.g. index 8 is the QR collection
        // report with ic_upi_icon.
        list.add(getResources().getString(R.string.qr_collection_report));
        list.add(getResources().getString(R.string.credit_debit_report));
        list.add(getResources().getString(R.string.internal_payment_transfer_report));
        list.add(getResources().getString(R.string.deposit_history));
        list.add(getResources().getString(R.string.dmt_report));
        list.add(getResources().getString(R.string.aeps_report));
        list.add(getResources().getString(R.string.dth_wrong_recharge));
        iconList.add(R.drawable.ic_upi_icon);
        iconList.add(R.drawable.ic_credit_debit);
        iconList.add(R.drawable.ic_outline_swap_vertical_circle_24);
        iconList.add(R.drawable.ic_baseline_account_balance_wallet_24);
        iconList.add(R.drawable.ic_money_transfer);
        iconList.add(R.drawable.aeps);
        iconList.add(R.drawable.ic_dth);

        // Users whose ID starts with "DT" or "MD" get eight extra member tiles, 23 in all; everyone
        // else sees 15. The prefix test is case-sensitive, so "dt" does not match.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            // Five member labels take indexes 15 to 19, matched by the five icons right after;
            // e.g. index 19, member wallet top-up, reuses ic_wallet_summary.
            list.add(getResources().getString(R.string.member_credit_debit_report));
            list.add(getResources().getString(R.string.member_report));
            list.add(getResources().getString(R.string.member_transaction_history));
            list.add(getResources().getString(R.string.member_profit_report));
            list.add(getResources().getString(R.string.member_wallet_topup));
            iconList.add(R.drawable.ic_credit_debit);
            iconList.add(R.drawable.ic_contact);
            iconList.add(R.drawable.ic_records_search);
            iconList.add(R.drawable.ic_member_profit);
            iconList.add(R.drawable.ic_wallet_summary);
            // Three downline labels take indexes 20 to 22, the last positions a DT or MD user
            // sees.
            list.add(getResources().getString(R.string.my_downline));
            list.add(getResources().getString(R.string.member_downline));
            list.add(getResources().getString(R.string.total_team_members));
            iconList.add(R.drawable.ic_baseline_contacts_24);
            iconList.add(R.drawable.ic_contact);
            iconList.add(R.drawable.ic_register);
        }

        // The click listener looks positions up in the same list given to the adapter, so position
        // i names the tapped tile's label.
        GridImageAdapter adapter = new GridImageAdapter(requireContext(), list, iconList);
        gvMenu.setAdapter(adapter);

        // Routing goes by the label found at the tapped position, not by the index, so tiles may
        // be reordered as long as labels and icons move together.
        gvMenu.setOnItemClickListener((adapterView, view1, i, l) -> {
            String title = list.get(i);
            Intent intent;

            // Checks run top to bottom and the first match wins; each passes this fragment, a
            // string resource id and the tapped label.
            if (FormUtils.isMenuItem(ReportsFragment.this, R.string.transaction_history, title)) {
                intent = new Intent(requireContext(), TransactionHistory.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.wallet_summary, title)) {
                intent = new Intent(requireContext(), WalletSummary.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.my_earning, title)) {
                intent = new Intent(requireContext(), MyEarning.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.commission_report, title)) {
                intent = new Intent(requireContext(), MyCommission.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.payment_history, title)) {
                intent = new Intent(requireContext(), FundRequestSummary.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.todays_sales_report, title)) {
                intent = new Intent(requireContext(), TodaysSalesReport.class);
            }  else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.member_credit_debit_report, title)) {
                intent = new Intent(requireContext(), MemberCreditDebit.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.member_report, title)) {
                intent = new Intent(requireContext(), MemberReport.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.member_transaction_history, title)) {
                intent = new Intent(requireContext(), MemberTransactionHistory.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.member_profit_report, title)) {
                // Three tiles open MemberTransactionHistory: plain for member transaction history,
                // with isProfitReport=true here, and with isWalletTopupReport=true for the wallet
                // top-up tile below.
                intent = new Intent(requireContext(), MemberTransactionHistory.class);
                intent.putExtra("isProfitReport", true);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.recharge_report, title)) {
                intent = new Intent(requireContext(), RechargeReport.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.transaction_report, title)) {
                intent = new Intent(requireContext(), TransactionReport.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.qr_collection_report, title)) {
                intent = new Intent(requireContext(), QRCollectionReport.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.dmt_report, title)) {
                intent = new Intent(requireContext(), DMTTransactionHistory.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.aeps_report, title)) {
                intent = new Intent(requireContext(), AEPSTransactionHistory.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.dth_wrong_recharge, title)) {
                intent = new Intent(requireContext(), DTHWrongRechargeList.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.deposit_history, title)) {
                intent = new Intent(requireContext(), DepositHistory.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.credit_debit_report, title)) {
                // The user's own credit/debit report reuses MemberCreditDebit and is told apart
                // from the member version only by isSelfReport=true.
                intent = new Intent(requireContext(), MemberCreditDebit.class);
                intent.putExtra("isSelfReport", true);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.member_wallet_topup, title)) {
                intent = new Intent(requireContext(), MemberTransactionHistory.class);
                intent.putExtra("isWalletTopupReport", true);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.downline_report, title)) {
                intent = new Intent(requireContext(), MyDownline.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.my_downline, title)) {
                // The my_downline tile opens MyDownline with no extras.
                intent = new Intent(requireContext(), MyDownline.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.member_downline, title)) {
                intent = new Intent(requireContext(), MemberDownline.class);
            } else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.total_team_members, title)) {
                intent = new Intent(requireContext(), TotalTeamMembers.class);
            }  else if (FormUtils.isMenuItem(ReportsFragment.this, R.string.internal_payment_transfer_report, title)) {
                intent = new Intent(requireContext(), InternalPaymentTransferReport.class);
            } else {
                return;
            }

            startActivity(intent);
        });

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Casting the host to HomeActivity to lock its drawer ties this fragment to that activity;
        // any other host throws ClassCastException here.
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }
}

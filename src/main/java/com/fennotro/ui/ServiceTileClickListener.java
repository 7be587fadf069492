/*
 * Click handler for one HomeFragment1 service tile: it finds which service the tile stands for by
 * comparing the tile's label with localized string resources, then starts the matching recharge or
 * bill activity, shows a coming-soon toast, or does nothing. Everything it needs from the fragment
 * (resources, context and startActivity) is reached through the ServiceGridBuilder it was created
 * with.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fennotro.data.AppUtils;
import com.fennotro.data.ServiceTile;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.SelectOperatorNew;

import in.srplus.R;

public final class ServiceTileClickListener implements android.view.View.OnClickListener {
    public final HomeFragment1.ServiceGridBuilder section;
    public final ServiceTile item;

    public ServiceTileClickListener(HomeFragment1.ServiceGridBuilder section, ServiceTile item) {
        this.section = section;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Stays null for labels with no branch, which the final check turns into a no-op.
        Intent intent = null;
        // Each branch reads its string from resources again at click time; labels must come from
        // those same resources, as a label in another language or typed by hand matches no branch.
        if (item.label.equals(section.homeFragment1.getResources().getString(R.string.prepaid))) {
            // Prepaid and postpaid share MobileActivity and are told apart only by the ServiceType
            // extra.
            intent = new Intent(section.homeFragment1.requireContext(), MobileActivity.class);
            intent.putExtra("ServiceType", "Prepaid-Mobile");
        } else if (item.label.equals(section.homeFragment1.getResources().getString(R.string.postpaid))) {
            intent = new Intent(section.homeFragment1.requireContext(), MobileActivity.class);
            intent.putExtra("ServiceType", "Postpaid-Mobile");
        } else if (item.label.equals(section.homeFragment1.getResources().getString(R.string.dth))) {
            intent = new Intent(section.homeFragment1.requireContext(), DTHActivity.class);
        } else if (item.label.equals(section.homeFragment1.getResources().getString(R.string.landline))) {
            intent = new Intent(section.homeFragment1.requireContext(), Landline.class);
        } else if (item.label.equals(section.homeFragment1.getResources().getString(R.string.electricity))) {
            intent = new Intent(section.homeFragment1.requireContext(), Electricity.class);
        } else if (item.label.equals(section.homeFragment1.getResources().getString(R.string.gas))) {
            intent = new Intent(section.homeFragment1.requireContext(), Gas.class);
        } else if (item.label.equals(section.homeFragment1.getResources().getString(R.string.insurance))) {
            intent = new Intent(section.homeFragment1.requireContext(), Insurance.class);
        } else if (item.label.equals(section.homeFragment1.getResources().getString(R.string.broadband)) || item.label.equals(section.homeFragment1.getResources().getString(R.string.fastag)) || item.label.equals(section.homeFragment1.getResources().getString(R.string.water)) || item.label.equals(section.homeFragment1.getResources().getString(R.string.loan_repayment)) || item.label.equals(section.homeFragment1.getResources().getString(R.string.micro_atm))) {
            Context context = section.homeFragment1.requireContext();
            AppUtils.showToast(context, section.homeFragment1.getResources().getString(R.string.coming_soon));
            return;
        } else if (item.label.equals(section.homeFragment1.getResources().getString(R.string.credit_card))) {
            // The operator picker is shared by credit card, loan EMI and cable TV; ServiceID
            // passes a numeric id as a String, 11, 12 or 13.
            intent = new Intent(section.homeFragment1.requireContext(), SelectOperatorNew.class);
            intent.putExtra("ServiceID", "11");
            // ServiceName carries the string resource id as an int, not the resolved text.
            intent.putExtra("ServiceName", R.string.credit_card);
        } else if (item.label.equals(section.homeFragment1.getResources().getString(R.string.loan_emi))) {
            intent = new Intent(section.homeFragment1.requireContext(), SelectOperatorNew.class);
            intent.putExtra("ServiceID", "12");
            intent.putExtra("ServiceName", R.string.loan_emi);
        } else if (item.label.equals(section.homeFragment1.getResources().getString(R.string.cable_tv))) {
            intent = new Intent(section.homeFragment1.requireContext(), SelectOperatorNew.class);
            intent.putExtra("ServiceID", "13");
            intent.putExtra("ServiceName", R.string.cable_tv);
        }

        if (intent != null) {
            section.homeFragment1.startActivity(intent);
        }
    }
}

/*
 * Lists mobile recharge plans and returns the one the user picks to the host activity as its
 * result. onCreateView reads the plan list and the IsDynamicService flag from the fragment
 * arguments and binds the list to a ListView through PlanListAdapter. Tapping a row builds an
 * intent holding that row's amount, plus a description in the dynamic-service case. The intent is
 * set as RESULT_OK and the host activity is finished.
 */
package app.recharge.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.Service;

import in.srplus.R;

import java.util.ArrayList;

public class MobilePlansFragment extends Fragment {
    /**
     * Set in onCreateView from the arguments, where getBoolean yields false if the key is absent.
     * It is unboxed when a row is tapped, so it must be set before any row exists.
     */
    public Boolean IsDynamicService;
    public ListView lvPlans;
    /**
     * The same list instance is handed to the adapter, so changes to it show up in the adapter.
     */
    public ArrayList<MobilePlanDetails> plansList;

    /**
     * Builds one plan_view_1 row per MobilePlanDetails. Each row shows the plan's amount,
     * description and validity, and gets its own click handler.
     */
    public final class PlanListAdapter extends ArrayAdapter<MobilePlanDetails> {
        public final Context context;
        public final int layout;
        public final ArrayList<MobilePlanDetails> plansList;

        public PlanListAdapter(Context context, ArrayList<MobilePlanDetails> plansList) {
            super(context, R.layout.plan_view_1, plansList);
            this.context = context;
            this.plansList = plansList;
            this.layout = R.layout.plan_view_1;
        }

        /**
         * A fresh row is inflated on every call rather than using the passed-in view. As a result,
         * the click handler always captures the TextViews of the row it is attached to.
         */
        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            View rowView = LayoutInflater.from(this.context).inflate(this.layout, (ViewGroup) null);
            final TextView amount = (TextView) rowView.findViewById(R.id.tvPlanAmount);
            final TextView description = (TextView) rowView.findViewById(R.id.tvDescription);
            final TextView validity = (TextView) rowView.findViewById(R.id.tvValidity);
            MobilePlanDetails mobilePlanDetails = this.plansList.get(position);
            String d2 = mobilePlanDetails.getDescription();
            description.setText(d2);
            String amt2 = mobilePlanDetails.getRechargeAmount();
            amount.setText(amt2);
            String v2 = mobilePlanDetails.getValidity();
            // The validity gets a label in front, so a validity of 28 Days is shown as Validity:
            // 28 Days.
            validity.setText("Validity: " + v2);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    Intent intent;
                    // In the dynamic case, Description is the trimmed description and the trimmed
                    // validity line joined by a newline. For example, a description of Unlimited
                    // calls gives "Unlimited calls" followed by "Validity: 28 Days" on the next
                    // line.
                    if (MobilePlansFragment.this.IsDynamicService) {
                        intent = new Intent(PlanListAdapter.this.context, Service.class);
                        String desc = description.getText().toString().trim() + "\n" + validity.getText().toString().trim();
                        intent.putExtra("Description", desc);
                    } else {
                        intent = new Intent(PlanListAdapter.this.context, MobileActivity.class);
                    }
                    // The amount's TextView is handed over under the key Amount in both branches,
                    // so either target receives the amount.
                    com.fennotro.ViewUtils.putTextExtra(amount, intent, "Amount");
                    // The intent only carries the result back to the caller, and its target class is
                    // not started.
                    MobilePlansFragment.this.requireActivity().setResult(Activity.RESULT_OK, intent);
                    // Finishing the host activity delivers the result just set to whoever started
                    // it.
                    MobilePlansFragment.this.requireActivity().finish();
                }
            });
            ViewUtils.applyClickEffect(rowView);
            return rowView;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null and must hold a serializable plansList. The cast is
        // unchecked, so a list with elements of another type only fails when getView reads one.
        this.plansList = (ArrayList) getArguments().getSerializable("plansList");
        this.IsDynamicService = getArguments().getBoolean("IsDynamicService");
        View view = inflater.inflate(R.layout.fragment_mobile_plans, container, false);
        this.lvPlans = (ListView) view.findViewById(R.id.lvPlans);
        this.lvPlans.setAdapter(new PlanListAdapter(requireContext(), this.plansList));
        return view;
    }
}

/*
 * Lists DTH plans with up to four price options each, and lets the user pick a price or browse a
 * plan's channels. onCreateView binds the plan list from the fragment arguments to the inner
 * adapter. Tapping a price fills a result intent from that chip's amount view under "Amount", then
 * finishes the host activity with RESULT_OK. Tapping a plan's channel link first records the plan
 * name in packageName. It then sends the plan's encrypted package id to the channels endpoint,
 * with this fragment as the callback. navigateAfterLogin groups the returned channels by category
 * and opens the channels screen with the plan name and the groups.
 */
package app.evvania.ui;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.recharge.evvania.AdisDTHChannelsActivity;
import com.fennotro.recharge.evvania.AdisDTHPlansActivity;
import com.fennotro.recharge.evvania.DTHChannel;
import com.fennotro.recharge.evvania.DTHChannelDetails;
import com.fennotro.recharge.evvania.DTHPlanDetails;

import in.srplus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DthPlansFragment extends Fragment implements LoginResultCallback {
    public ListView listView;
    public ArrayList<DTHPlanDetails> plans;
    /**
     * Written by the channel link click just before its request is sent, and read back in
     * navigateAfterLogin for the intent extra. It stays empty until a link is clicked.
     */
    public String packageName = "";

    /**
     * Response handler for the channels request. An error response is ignored without feedback. A
     * status other than "1" shows the server's "message" as a toast. Any JSON or start failure is
     * printed and swallowed, so no screen opens.
     */
    @Override
    public void navigateAfterLogin(String content, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String status = jsonObject.getString("status");
                if (status.equals("1")) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    ArrayList<DTHChannel> dthChannelArrayList = new ArrayList<>();
                    // Groups channels by category in first-seen order. For example, rows A/Movies,
                    // B/News and C/Movies give Movies [A, C] followed by News [B].
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject planObj = dataArray.getJSONObject(j);
                        String channelName = planObj.getString("channelname");
                        String category = planObj.getString("category");
                        String logo = planObj.getString("logo");
                        DTHChannelDetails dthChannelDetails = new DTHChannelDetails(channelName, logo);
                        int index = -1;
                        // Linear search for an existing group with the same category string. With
                        // k groups so far, each row costs up to k comparisons, and the match is
                        // case-sensitive.
                        for (int i = 0; i < dthChannelArrayList.size(); i++) {
                            if (dthChannelArrayList.get(i).getCategory().equals(category)) {
                                index = i;
                                break;
                            }
                        }
                        // Existing category: add the channel to that group's details list, then
                        // store the group back at the same index.
                        if (index > -1) {
                            DTHChannel dthChannel = dthChannelArrayList.get(index);
                            ArrayList<DTHChannelDetails> dthChannelDetailsArrayList = dthChannel.getDetailsList();
                            dthChannelDetailsArrayList.add(dthChannelDetails);
                            dthChannel.setDetailsList(dthChannelDetailsArrayList);
                            dthChannelArrayList.set(index, dthChannel);
                        } else {
                            // New category: start a one-element details list and append the group
                            // at the end, which keeps first-seen order.
                            ArrayList<DTHChannelDetails> dthChannelDetailsArrayList = new ArrayList<>();
                            dthChannelDetailsArrayList.add(dthChannelDetails);
                            DTHChannel dthChannel = new DTHChannel(category, dthChannelDetailsArrayList);
                            dthChannelArrayList.add(dthChannel);
                        }
                    }

                    Intent intent = new Intent(requireContext(), AdisDTHChannelsActivity.class);
                    intent.putExtra("PackageName", packageName);
                    // The ArrayList is passed through the Serializable overload, so DTHChannel and
                    // DTHChannelDetails must be serializable when the intent is marshalled.
                    intent.putExtra("channelList", dthChannelArrayList);
                    startActivity(intent);
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(requireContext(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds each plan row: description, name and language text, plus a flexbox of price chips.
     * The possible chips are 1 Month, 3 Months, 6 Months and 1 Year, in that order. A shared click
     * handler per chip ends the screen with that chip's amount.
     */
    public final class DthPlanAdapter extends ArrayAdapter<DTHPlanDetails> {
        public final Context context;
        public final int layoutResId;
        public final ArrayList<DTHPlanDetails> plans;

        public DthPlanAdapter(@NonNull Context context, ArrayList<DTHPlanDetails> plans) {
            super(context, R.layout.dth_plan_view_1, plans);
            this.context = context;
            layoutResId = R.layout.dth_plan_view_1;
            this.plans = plans;
        }

        @SuppressLint({"InflateParams", "SetTextI18n"})
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            TextView description = view.findViewById(R.id.tvDescription);
            TextView planName = view.findViewById(R.id.tvPlanName);
            TextView language = view.findViewById(R.id.tvLanguage);
            TextView viewChannels = view.findViewById(R.id.tvViewChannels);
            FlexboxLayout amountLayout = view.findViewById(R.id.amountLayout);

            DTHPlanDetails details = plans.get(position);
            description.setText(details.getDescription());
            planName.setText(details.getPackagename());
            language.setText(details.getPackage_language());

            // Clears any children the row layout declares in the flexbox, so it holds only the
            // chips added below.
            amountLayout.removeAllViews();

            // A null, blank or non-numeric one-month amount falls back to zero. The one-month chip
            // is added unconditionally, so it can show "0", unlike the longer terms.
            BigDecimal amount0;
            try {
                amount0 = new BigDecimal(details.getAmount().trim());
            } catch (Exception e) {
                amount0 = BigDecimal.ZERO;
            }
            View amountView = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
            TextView amount = amountView.findViewById(R.id.tvAmount);
            TextView months = amountView.findViewById(R.id.tvMonths);
            // stripTrailingZeros with toPlainString turns "199.00" into "199" and "1.50" into
            // "1.5". It also prints "100.00" as "100" rather than "1E+2".
            amount.setText(amount0.stripTrailingZeros().toPlainString());
            months.setText("1 Month");
            amountLayout.addView(amountView);
            // The intent is used only as result data for the host activity, which is closed right
            // after setResult. The amount comes from the chip's displayed text, so the caller gets
            // the stripped form.
            amountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                    ViewUtils.putTextExtra(amount, intent, "Amount");
                    requireActivity().setResult(Activity.RESULT_OK, intent);
                    requireActivity().finish();
                }
            });
            com.fennotro.data.ViewUtils.applyClickEffect(amountView);

            BigDecimal amount1;
            try {
                amount1 = new BigDecimal(details.getAmount_3().trim());
            } catch (Exception e) {
                amount1 = BigDecimal.ZERO;
            }
            // BigDecimal.compareTo returns -1, 0 or 1, so this test keeps only strictly positive
            // prices. A zero, negative or unparsable three-month amount adds no chip.
            if (amount1.compareTo(BigDecimal.ZERO) == 1) {
                View amountView1 = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
                TextView amount_0 = amountView1.findViewById(R.id.tvAmount);
                TextView months_0 = amountView1.findViewById(R.id.tvMonths);
                amount_0.setText(amount1.stripTrailingZeros().toPlainString());
                months_0.setText("3 Months");
                amountLayout.addView(amountView1);
                amountView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                        ViewUtils.putTextExtra(amount_0, intent, "Amount");
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    }
                });
                com.fennotro.data.ViewUtils.applyClickEffect(amountView1);
            }

            BigDecimal amount2;
            try {
                amount2 = new BigDecimal(details.getAmount_6().trim());
            } catch (Exception e) {
                amount2 = BigDecimal.ZERO;
            }
            // Same rule for the six-month price: the chip appears only when the parsed amount is
            // above zero.
            if (amount2.compareTo(BigDecimal.ZERO) == 1) {
                View amountView2 = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
                TextView amount_1 = amountView2.findViewById(R.id.tvAmount);
                TextView months_1 = amountView2.findViewById(R.id.tvMonths);
                amount_1.setText(amount2.stripTrailingZeros().toPlainString());
                months_1.setText("6 Months");
                amountLayout.addView(amountView2);
                amountView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                        ViewUtils.putTextExtra(amount_1, intent, "Amount");
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    }
                });
                com.fennotro.data.ViewUtils.applyClickEffect(amountView2);
            }

            BigDecimal amount3;
            try {
                amount3 = new BigDecimal(details.getAmount_12().trim());
            } catch (Exception e) {
                amount3 = BigDecimal.ZERO;
            }
            // Same rule for the yearly price, which is labelled "1 Year".
            if (amount3.compareTo(BigDecimal.ZERO) == 1) {
                View amountView3 = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
                TextView amount_2 = amountView3.findViewById(R.id.tvAmount);
                TextView months_2 = amountView3.findViewById(R.id.tvMonths);
                amount_2.setText(amount3.stripTrailingZeros().toPlainString());
                months_2.setText("1 Year");
                amountLayout.addView(amountView3);
                amountView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                        ViewUtils.putTextExtra(amount_2, intent, "Amount");
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        requireActivity().finish();
                    }
                });
                com.fennotro.data.ViewUtils.applyClickEffect(amountView3);
            }

            viewChannels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Must be set before the request so that navigateAfterLogin can pass this
                    // plan's name to the channels screen.
                    packageName = details.getPackagename();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("package_id", AppUtils.encryptAes(details.getPackageid()));
                    // The outer fragment is passed as the callback, so the response arrives in
                    // navigateAfterLogin above.
                    new ApiRequestTask(context, requireActivity(), ApiUrls.dthChannelsUrl, params, DthPlansFragment.this, true).sendRequest();
                }
            });
            com.fennotro.data.ViewUtils.applyClickEffect(viewChannels);

            return view;
        }
    }

    /**
     * Requires fragment arguments that carry a serializable plan list under "plansList"; the
     * adapter renders one row per plan in it.
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        assert bundle != null;
        plans = (ArrayList<DTHPlanDetails>)bundle.getSerializable("plansList");
        View view = inflater.inflate(R.layout.fragment_adis_d_t_h_plan, container, false);
        listView = view.findViewById(R.id.lvPlans);
        DthPlanAdapter adapter = new DthPlanAdapter(requireContext(), plans);
        listView.setAdapter(adapter);
        @SuppressLint("InflateParams")
        View v = getLayoutInflater().inflate(R.layout.empty_layout, null);
        // setEmptyView only toggles visibility, so the empty view is attached to the list's parent
        // in this fragment's view first.
        ((ViewGroup) listView.getParent()).addView(v, listView.getLayoutParams());
        listView.setEmptyView(v);
        return view;
    }
}

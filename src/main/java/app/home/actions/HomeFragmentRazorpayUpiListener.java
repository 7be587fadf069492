package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.g_2;

import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;
import com.fennotro.ui.HomeFragment;

/**
 * Opens RazorpayAddMoneyUPI from a HomeFragment option dialog.
 */
public final class HomeFragmentRazorpayUpiListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final g_2 dialog;

    public HomeFragmentRazorpayUpiListener(HomeFragment fragment, g_2 dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // requireContext() throws if the fragment is detached when the click arrives.
        fragment.startActivity(new Intent(fragment.requireContext(), RazorpayAddMoneyUPI.class));
    }
}

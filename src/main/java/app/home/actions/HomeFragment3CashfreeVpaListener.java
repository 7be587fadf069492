/*
 * Click handler that dismisses the given AlertDialog and opens AddMoneyCashfreeVPA. It passes
 * along the vpa string that was fixed when the listener was built.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.ui.HomeFragment3;

public final class HomeFragment3CashfreeVpaListener implements View.OnClickListener {
    public final HomeFragment3 fragment;
    public final AlertDialog dialog;
    /**
     * The value is captured once at construction, so each listener instance always sends the same
     * vpa.
     */
    public final String vpa;

    public HomeFragment3CashfreeVpaListener(HomeFragment3 fragment, AlertDialog dialog, String vpa) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.vpa = vpa;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(fragment.requireContext(), AddMoneyCashfreeVPA.class);
        // The string goes out unchanged under the key vpa, and a null value is stored as a null
        // extra.
        intent.putExtra("vpa", vpa);
        fragment.startActivity(intent);
    }
}

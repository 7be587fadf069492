/*
 * Click handler that keeps a HomeFragment3 and an AlertDialog. On click it dismisses the dialog,
 * then starts the AllUPI activity from the fragment's context.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.all_upi.AllUPI;
import com.fennotro.ui.HomeFragment3;

public final class HomeFragment3AllUpiListener implements View.OnClickListener {
    public final HomeFragment3 fragment;
    public final AlertDialog dialog;

    public HomeFragment3AllUpiListener(HomeFragment3 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // requireContext throws IllegalStateException if the fragment is detached when the click
        // arrives.
        fragment.startActivity(new Intent(fragment.requireContext(), AllUPI.class));
    }
}

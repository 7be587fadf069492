package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.g_2;

import com.fennotro.recharge.more_services.Fastag;

/**
 * Dismisses the dialog, then finishes the Fastag screen, so the dialog isn't left on a finished
 * activity.
 */
public final class FastagCloseListener implements View.OnClickListener {
    public final Fastag fastag;
    public final g_2 dialog;

    public FastagCloseListener(Fastag fastag, g_2 dialog) {
        this.fastag = fastag;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        this.fastag.finish();
    }
}

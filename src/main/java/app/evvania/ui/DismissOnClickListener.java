/*
 * Dialog button handler that dismisses whichever dialog fired the click, whatever the button
 * index.
 */
package app.evvania.ui;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}

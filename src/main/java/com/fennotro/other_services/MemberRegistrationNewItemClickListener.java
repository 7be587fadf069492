/*
 * Handles a tap in the package list dialog of the newer member registration screen. The chosen
 * option's id goes into packageIdText and its name into the package input, and then the dialog is
 * closed.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class MemberRegistrationNewItemClickListener implements AdapterView.OnItemClickListener {
    public final MemberRegistrationNew registration;
    public final ListView listView;
    public final AlertDialog dialog;

    public MemberRegistrationNewItemClickListener(final MemberRegistrationNew registration, final ListView listView, final AlertDialog dialog) {
        this.registration = registration;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The item is read from the stored listView rather than the parent argument. It must be a
        // PackageOption, or the cast throws ClassCastException.
        final Object item = this.listView.getItemAtPosition(position);
        final MemberRegistrationNew.PackageOption packageOption = (MemberRegistrationNew.PackageOption) item;
        this.registration.packageIdText.setText(packageOption.packageId);
        this.registration.packageInput.setText(packageOption.packageName);
        // The dialog is dismissed only after both fields are set, so the chosen package is visible
        // once the list closes.
        this.dialog.dismiss();
    }
}

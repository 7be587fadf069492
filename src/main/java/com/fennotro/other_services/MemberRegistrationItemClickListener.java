/*
 * Handles a tap in the package list dialog during member registration. The chosen package's id is
 * put into the id view and its name into the package input, and then the dialog is closed.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class MemberRegistrationItemClickListener implements AdapterView.OnItemClickListener {
    public final MemberRegistration registration;
    public final ListView listView;
    public final AlertDialog dialog;

    public MemberRegistrationItemClickListener(final MemberRegistration registration, final ListView listView, final AlertDialog dialog) {
        this.registration = registration;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The item is read from the stored listView rather than the parent argument. It must be a
        // PackageItem, or the cast throws ClassCastException.
        final Object item = this.listView.getItemAtPosition(position);
        final MemberRegistration.PackageItem packageItem = (MemberRegistration.PackageItem) item;
        this.registration.packageIdView.setText(packageItem.packageId);
        this.registration.packageInput.setText(packageItem.packageName);
        // The dialog is dismissed only after both fields are set, so the choice is visible once
        // the list closes.
        this.dialog.dismiss();
    }
}

/*
 * Fills an EditMember form from a package picked in a dialog list. The click handler reads the
 * clicked row back as an EditMember.PackageItem, copies its id and name into the form, then
 * dismisses the dialog.
 */
package com.fennotro.other_services;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class MemberPickerListener implements AdapterView.OnItemClickListener {

    public final ListView listView;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final EditMember editMember;

    public MemberPickerListener(EditMember editMember, ListView listView, androidx.appcompat.app.AlertDialog dialog){
        this.editMember = editMember;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast works only if the list's adapter holds PackageItem rows; any other row type
        // throws ClassCastException.
        EditMember.PackageItem selectedItem = (EditMember.PackageItem)listView.getItemAtPosition(position);
        editMember.packageIdText.setText(selectedItem.packageId);
        editMember.selectPackage.setText(selectedItem.packageName);
        dialog.dismiss();
    }
}

/*
 * Click listener that closes its alert dialog, ignoring which view was clicked.
 */
package com.prisavan.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class ShowErrorsDismissListener(
    private val alert: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        alert.dismiss()
    }
}

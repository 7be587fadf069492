/*
 * Click listener that dismisses the AlertDialog passed in, with no other effect.
 */
package com.prisavan

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class BCMActivityShowStatusMiniClickListener1(private val alert: AlertDialog) :
    View.OnClickListener {
    override fun onClick(view: View) {
        alert.dismiss()
    }
}

/*
 * Dismisses the AlertDialog passed in at construction when clicked; the view argument is never
 * used.
 */
package com.prisavan.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class CashWithdrawalShowErrorsListener(private val alert: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        alert.dismiss()
    }
}

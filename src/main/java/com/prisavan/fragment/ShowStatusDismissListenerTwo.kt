package com.prisavan.fragment

import android.view.View
import androidx.appcompat.app.g_2

/**
 * Click handler that dismisses only the dialog it was given.
 */
internal class ShowStatusDismissListenerTwo(
    private val alert: g_2
) : View.OnClickListener {
    override fun onClick(view: View?) {
        alert.dismiss()
    }
}

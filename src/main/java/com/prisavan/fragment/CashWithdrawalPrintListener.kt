/*
 * When pressed after a withdrawal with status 1, requests permission and passes on the receipt
 * details; any other status does nothing.
 */
package com.prisavan.fragment

import android.view.View
import com.itextpdf.text.DocumentException
import java.io.FileNotFoundException

internal class CashWithdrawalPrintListener(private val fragment: CashWithdrawalFragment, private val status: Int, private val retailerID: String, private val datetimeStr: String, private val trnsid: String, private val balance: String, private val amountw: String) : View.OnClickListener {

    /**
     * AadharNoW and BankName are read from the fragment at click time, not when the listener was
     * built; file and document exceptions are only printed.
     */
    override fun onClick(v: View?) {
        if (status == 1) {
            try {
                fragment.requestPermission(retailerID, datetimeStr, fragment.AadharNoW, fragment.BankName, trnsid, balance, amountw, "1")
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: DocumentException) {
                e.printStackTrace()
            }
        }

    }
}

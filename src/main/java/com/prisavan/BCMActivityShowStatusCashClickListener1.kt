/*
 * Click listener that, for status 1, passes the transaction details to the
 * CashWithdrawalFragment's requestPermission with the flag "1"; any other status does nothing.
 * FileNotFoundException and DocumentException from that call are only printed.
 */
package com.prisavan

import android.view.View
import com.prisavan.fragment.CashWithdrawalFragment
import com.itextpdf.text.DocumentException
import java.io.FileNotFoundException

internal class BCMActivityShowStatusCashClickListener1(
    private val activity: CashWithdrawalFragment,
    private val status: Int,
    private val retailerId: String,
    private val datetimeStr: String,
    private val trnsid: String,
    private val balance: String,
    private val amountw: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (status == 1) {
            try {
                // The fragment's AadharNoW and BankName are read at click time, not when the
                // listener is built.
                activity.requestPermission(
                    retailerId,
                    datetimeStr,
                    activity.AadharNoW,
                    activity.BankName,
                    trnsid,
                    balance,
                    amountw,
                    "1"
                )
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: DocumentException) {
                e.printStackTrace()
            }
        }
    }
}

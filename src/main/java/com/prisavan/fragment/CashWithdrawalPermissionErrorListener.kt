/*
 * Handles errors Dexter reports during a permission request by ignoring them; onError takes no
 * action and logs nothing.
 */
package com.prisavan.fragment

import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequestErrorListener

class CashWithdrawalPermissionErrorListener : PermissionRequestErrorListener {
    override fun onError(error: DexterError) {

    }

}

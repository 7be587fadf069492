/*
 * Dexter error listener that ignores every permission request error without reacting.
 */
package com.prisavan

import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequestErrorListener

class BCMActivityRequestPermissionCashErrorListener : PermissionRequestErrorListener {
    override fun onError(error: DexterError) {}
}

/*
 * A null context throws at construction; a missing key returns the "" default, so the getter's !!
 * does not fire.
 */
package com.prisavan.fragment

import android.content.Context

/**
 * The bank list SearchBankActivity saved (JSON under "AepsBanks" in "MY_SHARED_PREFGB"), "" when
 * none is saved yet.
 */
class MyShared(context: Context?) {
    private val prefs = context!!.getSharedPreferences("MY_SHARED_PREFGB", Context.MODE_PRIVATE)

    val aepsBankList: String
        get() = prefs.getString("AepsBanks", "")!!
}

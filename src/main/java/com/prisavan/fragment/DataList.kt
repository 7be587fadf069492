/*
 * Plain holder of one mini statement row; every field stays null until set.
 */
package com.prisavan.fragment

/**
 * A mini statement entry; debitCredit is "D" or "C".
 */
class DataList {
    var date: String? = null
    var debitCredit: String? = null
    var amount: String? = null
    var modeOfTxn: String? = null
    var refNo: String? = null
    var type: String? = null
}

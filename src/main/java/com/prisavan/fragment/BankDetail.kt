/*
 * Plain holder of one bank's values; all five start as "" until callers fill them.
 */
package com.prisavan.fragment

/**
 * A bank of the AEPS bank master; balance, mini and cash are "False" where that service is
 * allowed.
 */
class BankDetail {
    var bankName: String = ""
    var bankCode: String = ""
    var balance: String = ""
    var mini: String = ""
    var cash: String = ""
}

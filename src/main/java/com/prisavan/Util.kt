/*
 * Gathers the AEPS SOAP constants and small helpers for connectivity, the device's IPv4 address,
 * title case, amounts and request-id timestamps. Each helper catches its own failures and falls
 * back to a plain value: null for the address, the input unchanged for amounts and dates, and ""
 * for null text.
 */
package com.prisavan

import android.content.Context
import android.net.ConnectivityManager
import com.fennotro.data.ApiUrls
import java.net.Inet4Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The AEPS module's SOAP service (namespace, address and method names) and small helpers its
 * screens share. The service address is on the app's backend base URL.
 */
object Util {
    const val SOAP_AEPS_NAMESPACE = "http://tempuri.org/"
    @JvmField
    val SOAP_URL_AEPS = ApiUrls.BASE_URL + "AepsService.asmx"
    const val METHOD_AEPS = "DoAepsTxn"
    const val METHOD_AEPS_BankMaster = "AepsBankMaster"
    const val METHOD_GENERATE_SESSION = "GenerateSdkSessionID"

    fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * The first IPv4 address of this device that is not a loopback address, or null.
     */
    fun getLocalIpAddress(): String? {
        try {
            // Interfaces and addresses are scanned in the order the system lists them, and the
            // first match wins; a SocketException or any other failure gives null.
            for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
                for (address in networkInterface.inetAddresses) {
                    if (!address.isLoopbackAddress && address is Inet4Address) {
                        return address.hostAddress
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * "STATE BANK OF INDIA" gives "State Bank Of India".
     */
    fun toTitleCase(text: String?): String {
        if (text == null) {
            return ""
        }
        val builder = StringBuilder()
        var nextTitleCase = true
        // Lowercasing first, by the device locale, leaves only the first letter of each word
        // capital. Only space separators start a new word, so "ICICI-BANK" becomes "Icici-bank".
        for (c in text.lowercase(Locale.getDefault())) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true
                builder.append(c)
            } else if (nextTitleCase) {
                builder.append(c.titlecaseChar())
                nextTitleCase = false
            } else {
                builder.append(c)
            }
        }
        return builder.toString()
    }

    /**
     * The amount with two decimals ("12.5" gives "12.50"); text that is not a number is returned
     * as it is.
     */
    fun getAfter2decimal(amount: String): String {
        return try {
            String.format(Locale.US, "%.2f", amount.toDouble())
        } catch (e: Exception) {
            amount
        }
    }

    /**
     * The date of a request id of the form yyyyMMddHHmmssSSS, as dd/MM/yyyy.
     */
    fun getDateC(datetime: String): String {
        return reformat(datetime, "dd/MM/yyyy")
    }

    /**
     * The time of a request id of the form yyyyMMddHHmmssSSS, as HH:mm:ss.
     */
    fun getTimeC(datetime: String): String {
        return reformat(datetime, "HH:mm:ss")
    }

    private fun reformat(datetime: String, pattern: String): String {
        return try {
            // The pattern reads fixed-width digit runs: four for the year, two each for month,
            // day, hour, minute and second, and three for milliseconds. Text that fails to parse
            // is returned unchanged.
            val date = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).parse(datetime)
            SimpleDateFormat(pattern, Locale.US).format(date!!)
        } catch (e: Exception) {
            datetime
        }
    }
}

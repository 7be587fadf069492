/*
 * Makes blocking SOAP 1.1 calls to the AEPS web service. Each method builds a SoapObject in
 * Util.SOAP_AEPS_NAMESPACE named by methodName and adds its arguments as named properties. It then
 * sends the request through HttpTransportSE to Util.SOAP_URL_AEPS, using the namespace plus the
 * method name as the SOAP action. The reply comes back as a string. Any exception is printed and
 * yields an empty string, so an empty result stands for both failure and an empty reply. Because
 * the calls block on the network, they must run off the Android main thread.
 */
package com.prisavan

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class CallWebService {
    /**
     * Transport timeout in milliseconds: 30000 is 30 seconds, shared by all four methods.
     */
    private var TIMEOUT = 30000

    /**
     * Sends only the token, under the property name "_Token", and returns the raw response text.
     */
    fun AepsBankMaster(methodName: String, tokens: String): String {
        var result = ""
        val SOAP_ACTION = Util.SOAP_AEPS_NAMESPACE + methodName
        val request = SoapObject(Util.SOAP_AEPS_NAMESPACE, methodName)
        request.addProperty("_Token",tokens)
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        envelope.setOutputSoapObject(request)
        // Set for the .NET-style encoding the service expects; every method in this class sets it
        // the same way.
        envelope.dotNet = true
        val httpTransport = HttpTransportSE(Util.SOAP_URL_AEPS, TIMEOUT)
        try {
            httpTransport.call(SOAP_ACTION, envelope)
            // Text form of the envelope's response; it stays empty if call throws before this
            // line.
            result = envelope.response.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Sends one AEPS transaction with fifteen named properties. Their names, spelled exactly as
     * written below, must match the service's parameter names.
     */
    fun DoAepsTxn(
        methodName: String,
        _Token: String,
        _Retilerid: String,
        _Productid: String,
        _merchantid: String,
        _requestid: String,
        _mobileno: String,
        _Aadharno: String,
        _amount: String,
        _piddata: String,
        _bankname: String,
        _bankid: String,
        _long: String,
        _lat: String,
        _imei: String,
        _ip: String
    ): String {
        var result = ""
        val SOAP_ACTION = Util.SOAP_AEPS_NAMESPACE + methodName
        val request = SoapObject(Util.SOAP_AEPS_NAMESPACE, methodName)
        // Every value goes as a string, including amount, coordinates and IP, so callers format
        // them before the call.
        request.addProperty("_Token",_Token)
        request.addProperty("_Retilerid",_Retilerid)
        request.addProperty("_Productid",_Productid)
        request.addProperty("_merchantid",_merchantid)
        request.addProperty("_requestid",_requestid)
        request.addProperty("_mobileno",_mobileno)
        request.addProperty("_Aadharno",_Aadharno)
        request.addProperty("_amount",_amount)
        request.addProperty("_piddata",_piddata)
        request.addProperty("_bankname",_bankname)
        request.addProperty("_bankid",_bankid)
        request.addProperty("_long",_long)
        request.addProperty("_lat",_lat)
        request.addProperty("_imei",_imei)
        request.addProperty("_ip",_ip)

        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        envelope.setOutputSoapObject(request)
        envelope.dotNet = true
        val httpTransport = HttpTransportSE(Util.SOAP_URL_AEPS, TIMEOUT)
        try {
            httpTransport.call(SOAP_ACTION, envelope)
            result = envelope.response.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * AuthCode and Mpin are nullable and passed through to the request as given.
     */
    fun callGenerateSdkSessionID(
        methodName: String,
        AuthCode: String?,
        Mpin: String?,
        Retailerid: String,
        Merchantid: String
    ): String {
        var result = ""
        val SOAP_ACTION = Util.SOAP_AEPS_NAMESPACE + methodName
        val request = SoapObject(Util.SOAP_AEPS_NAMESPACE, methodName)
        request.addProperty("AuthCode", AuthCode)
        request.addProperty("Mpin", Mpin)
        request.addProperty("Retailerid", Retailerid)
        request.addProperty("Merchantid", Merchantid)

        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        envelope.setOutputSoapObject(request)
        envelope.dotNet = true
        val httpTransport = HttpTransportSE(Util.SOAP_URL_AEPS, TIMEOUT)
        try {
            httpTransport.call(SOAP_ACTION, envelope)
            result = envelope.response.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Unlike the other methods, the token goes under "Token" without an underscore; the date
     * string is sent unchanged under "_Date".
     */
    fun callGetTransactionReport(methodName: String,token: String?,date: String?): String {
        var result = ""
        val SOAP_ACTION = Util.SOAP_AEPS_NAMESPACE + methodName
        val request = SoapObject(Util.SOAP_AEPS_NAMESPACE, methodName)
        request.addProperty("Token", token)
        request.addProperty("_Date", date)
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        envelope.setOutputSoapObject(request)
        envelope.dotNet = true
        val httpTransport = HttpTransportSE(Util.SOAP_URL_AEPS, TIMEOUT)
        try {
            httpTransport.call(SOAP_ACTION, envelope)
            result = envelope.response.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

}

/*
 * Stand-in for ksoap2-android (not served by a registry): the SOAP version constant the AEPS
 * module's CallWebService passes to SoapSerializationEnvelope.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
}

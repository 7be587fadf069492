/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the SOAP 1.1 request for the
 * output SoapObject and holds the text of the reply's result element as the response.
 */
package org.ksoap2.serialization;

import java.util.Map;

public class SoapSerializationEnvelope {
    public final int version;
    public boolean dotNet;
    public SoapObject bodyOut;
    public Object response;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /**
     * The response is a plain String here; ksoap2 gives a SoapPrimitive for a simple result, whose
     * toString yields this text.
     */
    public Object getResponse() {
        return response;
    }

    /** The request document: one element per property, in the method's namespace. */
    public String toXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        xml.append("<").append(bodyOut.name).append(" xmlns=\"").append(bodyOut.namespace).append("\">");
        for (Map.Entry<String, Object> property : bodyOut.properties.entrySet()) {
            xml.append("<").append(property.getKey()).append(">");
            if (property.getValue() != null) {
                xml.append(escape(property.getValue().toString()));
            }
            xml.append("</").append(property.getKey()).append(">");
        }
        xml.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

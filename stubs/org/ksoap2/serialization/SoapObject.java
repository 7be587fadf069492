/*
 * Stand-in for ksoap2-android's SoapObject: the request element (namespace, method name) and its
 * properties in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;

public class SoapObject {
    public final String namespace;
    public final String name;
    public final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // A repeated name replaces the earlier value, unlike ksoap2, which keeps both properties.
        properties.put(name, value);
        return this;
    }
}

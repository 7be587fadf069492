/*
 * Writes ver as an attribute of PidOptions and the nested Opts object as its child element.
 */
package com.prisavan.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The PID_OPTIONS XML sent to the RD service with a capture request.
 */
@Root(name = "PidOptions")
public class PidOptions {
    @Attribute(name = "ver")
    public String ver;

    @Element(name = "Opts")
    public Opts Opts;
}

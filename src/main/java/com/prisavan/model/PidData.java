/*
 * Simple XML maps the reply; strict = false skips undeclared elements and attributes, Resp and
 * errCode are required, and a missing errInfo stays null.
 */
package com.prisavan.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The RD service's PID_DATA reply, read for its Resp element (errCode "0" is a good capture).
 */
@Root(name = "PidData", strict = false)
public class PidData {
    @Element(name = "Resp")
    public Resp _Resp;

    @Root(name = "Resp", strict = false)
    public static class Resp {
        @Attribute(name = "errCode")
        public String errCode;
        @Attribute(name = "errInfo", required = false)
        public String errInfo;
    }
}

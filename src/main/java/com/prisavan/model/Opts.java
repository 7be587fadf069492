/*
 * Simple XML writes each field as the same-named attribute of Opts. Attributes are required by
 * default, so every field needs a value when this is written out. All values are strings, counts
 * and timeout included, so no number checks happen here.
 */
package com.prisavan.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The Opts element of PID_OPTIONS: finger, iris and face counts and types, PID format, version,
 * timeout, finger positions and environment.
 */
@Root(name = "Opts")
public class Opts {
    @Attribute(name = "fCount")
    public String fCount;
    @Attribute(name = "fType")
    public String fType;
    @Attribute(name = "iCount")
    public String iCount;
    @Attribute(name = "iType")
    public String iType;
    @Attribute(name = "pCount")
    public String pCount;
    @Attribute(name = "pType")
    public String pType;
    @Attribute(name = "format")
    public String format;
    @Attribute(name = "pidVer")
    public String pidVer;
    @Attribute(name = "timeout")
    public String timeout;
    @Attribute(name = "posh")
    public String posh;
    @Attribute(name = "env")
    public String env;
}

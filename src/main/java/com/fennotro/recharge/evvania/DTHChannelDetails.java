/*
 * A plain holder with public fields and only getters; because it is Serializable, it can be
 * serialized inside a DTHChannel list.
 */
package com.fennotro.recharge.evvania;

import java.io.Serializable;

/**
 * One channel of a DTH package: its name and logo.
 */
public class DTHChannelDetails implements Serializable {

    public String channelname;
    public String logo;

    public DTHChannelDetails(String channelname, String logo) {
        this.channelname = channelname;
        this.logo = logo;
    }

    public String getChannelname() {
        return channelname;
    }

    public String getLogo() {
        return logo;
    }
}

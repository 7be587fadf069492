/*
 * Callback that receives the fetched public IP address as a string.
 */
package com.fennotro.data;

public interface IpAddressCallback {
    void onIpAddressReceived(String ipAddress);
}

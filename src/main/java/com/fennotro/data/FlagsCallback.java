/*
 * Callback receiving enabled, surcharge and PIN flags as three primitive booleans.
 */
package com.fennotro.data;

public interface FlagsCallback {
    void onFlags(boolean enabled, boolean surchargeFlag, boolean pinFlag);
}

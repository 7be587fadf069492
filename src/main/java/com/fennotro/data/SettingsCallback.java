/*
 * Callback receiving the app's settings flags as boxed Booleans, including live and demo status
 * and their update switches.
 */
package com.fennotro.data;

public interface SettingsCallback {
    void onSettingsChanged(Boolean androidLiveStatus, Boolean androidLiveAppUpdate, Boolean androidDemoStatus, Boolean androidDemoAppUpdate, Boolean showRechargeAndBill, Boolean toggleTransactionModeButton, Boolean sms_data_by_default, Boolean second_header_show);
}

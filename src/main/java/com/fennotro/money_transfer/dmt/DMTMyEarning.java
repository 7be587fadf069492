package com.fennotro.money_transfer.dmt;

import com.fennotro.reports.MyEarning;

/**
 * The money transfer menus' "my earning" entry: the earnings report screen.
 */
public class DMTMyEarning extends MyEarning {
}

/*
 * Aliases of TypeConstants.FLAT and TypeConstants.PERCENT, so both classes give the same Integer
 * values.
 */
package com.fennotro.ecommerce.data;

import com.fennotro.data.TypeConstants;

/** Kind of an order's cancel charges: flat or percent. */
public final class ChargeType {
    public static final Integer FLAT = TypeConstants.FLAT;
    public static final Integer PERCENT = TypeConstants.PERCENT;
}

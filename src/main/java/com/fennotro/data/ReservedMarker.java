/*
 * Marker interface without methods; implementers gain only the type itself.
 */
package com.fennotro.data;

public interface ReservedMarker {
}

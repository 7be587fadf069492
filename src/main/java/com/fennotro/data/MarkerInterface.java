/*
 * Empty interface with no methods; implementing it only adds the type.
 */
package com.fennotro.data;

public interface MarkerInterface {
}

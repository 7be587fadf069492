/*
 * Empty interface with no methods; a type can implement it as a tag.
 */
package com.fennotro.data;

public interface Marker {
}

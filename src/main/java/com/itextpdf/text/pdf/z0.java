/*
 * Subclasses PdfWriter only to provide a constructor that passes null for both superclass
 * arguments.
 */
package com.itextpdf.text.pdf;

public final class z0 extends PdfWriter {
    protected z0() {
        super(null, null);
    }
}

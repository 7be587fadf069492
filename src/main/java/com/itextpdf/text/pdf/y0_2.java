/*
 * Holds a single mutable PdfName in field a.
 */
package com.itextpdf.text.pdf;

public final class y0_2 {
    public PdfName a;
}

/*
 * A color backed by a PdfPatternPainter, whose equality and hash code depend only on that painter.
 */
package com.itextpdf.text.pdf;

import com.lowagie.text.pdf.ExtendedColor;
import com.lowagie.text.pdf.PdfPatternPainter;

public class z_2 extends ExtendedColor {
    public final PdfPatternPainter e;

    public z_2(PdfPatternPainter tag) {
        // All components are fixed at 0.5, so two instances differ only by their painter.
        super(4, 0.5f, 0.5f, 0.5f);
        this.e = tag;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof z_2) && ((z_2) obj).e.equals(this.e);
    }

    @Override
    public final int hashCode() {
        return this.e.hashCode();
    }
}

/*
 * Stand-in for iText 5 (com.itextpdf, AGPL, not to be used here): the names the app calls, handing
 * the work on to OpenPDF (com.github.librepdf:openpdf).
 */
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {

    /** In the order of OpenPDF's family numbers. */
    public enum FontFamily { COURIER, HELVETICA, TIMES_ROMAN, SYMBOL, ZAPFDINGBATS }

    public Font() {
        super();
    }

    public Font(FontFamily family) {
        super(family.ordinal());
    }

    public void setColor(BaseColor color) {
        super.setColor(color);
    }
}

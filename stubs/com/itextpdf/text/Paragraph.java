/*
 * Stand-in for iText 5 (com.itextpdf, AGPL, not to be used here): the names the app calls, handing
 * the work on to OpenPDF (com.github.librepdf:openpdf).
 */
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {

    public Paragraph(String text) {
        super(text);
    }
}

/*
 * Stand-in for iText 5 (com.itextpdf, AGPL, not to be used here): the names the app calls, handing
 * the work on to OpenPDF (com.github.librepdf:openpdf).
 */
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {

    public PdfPTable(int numColumns) {
        super(numColumns);
    }
}

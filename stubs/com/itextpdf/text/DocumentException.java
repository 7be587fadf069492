/*
 * Stand-in for iText 5 (com.itextpdf, AGPL, not to be used here): the names the app calls, handing
 * the work on to OpenPDF (com.github.librepdf:openpdf).
 */
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(Exception cause) {
        super(cause);
    }
}

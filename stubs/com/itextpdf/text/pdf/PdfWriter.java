/*
 * Stand-in for iText 5 (com.itextpdf, AGPL, not to be used here): the names the app calls, handing
 * the work on to OpenPDF (com.github.librepdf:openpdf).
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfWriter {
    final com.lowagie.text.pdf.PdfWriter writer;

    protected PdfWriter(com.lowagie.text.pdf.PdfDocument document, OutputStream os) {
        // Leaves no writer, so flush on such an instance does nothing, unlike iText's.
        this.writer = null;
    }

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        this.writer = writer;
    }

    /** Writes what is added to the document, from its open() to its close(), to os as a PDF. */
    public static PdfWriter getInstance(Document document, OutputStream os) {
        return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os));
    }

    public void flush() {
        if (writer != null) {
            writer.flush();
        }
    }
}

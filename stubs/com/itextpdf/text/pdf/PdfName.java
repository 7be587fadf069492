/*
 * Stand-in for iText 5 (com.itextpdf, AGPL, not to be used here): the names the app calls, handing
 * the work on to OpenPDF (com.github.librepdf:openpdf).
 */
package com.itextpdf.text.pdf;

public class PdfName extends com.lowagie.text.pdf.PdfName {
    public static final PdfName _3D = new PdfName("3D");
    public static final PdfName FONT = new PdfName("Font");
    public static final PdfName XOBJECT = new PdfName("XObject");
    public static final PdfName COLORSPACE = new PdfName("ColorSpace");
    public static final PdfName PATTERN = new PdfName("Pattern");
    public static final PdfName SHADING = new PdfName("Shading");
    public static final PdfName EXTGSTATE = new PdfName("ExtGState");
    public static final PdfName PROPERTIES = new PdfName("Properties");

    public PdfName(String name) {
        super(name);
    }
}

/*
 * Keeps seven PdfDictionary objects, one per resource kind. a() builds a PdfResources that files
 * them under the Font, XObject, ColorSpace, Pattern, Shading, ExtGState and Properties keys.
 */
package com.itextpdf.text.pdf;

public final class y_2 {
    public final PdfDictionary a = new PdfDictionary();
    public final PdfDictionary b = new PdfDictionary();
    public final PdfDictionary c = new PdfDictionary();
    public final PdfDictionary d = new PdfDictionary();
    public final PdfDictionary e = new PdfDictionary();
    public final PdfDictionary f = new PdfDictionary();
    public final PdfDictionary g = new PdfDictionary();

    /**
     * Each call returns a new PdfResources, and the keys are added in the order of the fields.
     */
    public final PdfDictionary a() {
        PdfResources pdfResources = new PdfResources();
        pdfResources.add(PdfName.FONT, this.a);
        pdfResources.add(PdfName.XOBJECT, this.b);
        pdfResources.add(PdfName.COLORSPACE, this.c);
        pdfResources.add(PdfName.PATTERN, this.d);
        pdfResources.add(PdfName.SHADING, this.e);
        pdfResources.add(PdfName.EXTGSTATE, this.f);
        pdfResources.add(PdfName.PROPERTIES, this.g);
        return pdfResources;
    }
}

/*
 * Stand-in for iText 5 (com.itextpdf, AGPL, not to be used here): the names the app calls, handing
 * the work on to OpenPDF (com.github.librepdf:openpdf).
 */
package com.itextpdf.text.pdf;

/** A page's resource dictionary: one sub-dictionary per kind of resource. */
public class PdfResources extends PdfDictionary {

    /** Merges the resources of one kind; an empty one adds nothing. */
    public void add(PdfName key, PdfDictionary resources) {
        if (resources.size() == 0) {
            return;
        }
        com.lowagie.text.pdf.PdfDictionary existing = getAsDict(key);
        if (existing == null) {
            put(key, resources);
        } else {
            existing.merge(resources);
        }
    }
}

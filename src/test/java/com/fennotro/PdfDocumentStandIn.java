/*
 * Replaces the native side of PdfDocument so that documents the app draws can be written under
 * Robolectric. Starting a page records its size, and finishing moves the most recently started
 * size into this document's own list. Writing has OpenPDF emit one blank page per finished page,
 * each at its recorded size, to the caller's stream. Only sizes survive, not drawn content. Calls
 * must come in the order the platform makes them: start, finish, and then write.
 */
package com.fennotro;

import android.graphics.pdf.PdfDocument;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of android.graphics.pdf.PdfDocument, which Robolectric's legacy
 * graphics leave out (its document would be "closed" from the start): the pages are written by
 * OpenPDF, one blank page of each started page's size, as a real PDF. Named in
 * robolectric.properties.
 */
@Implements(PdfDocument.class)
public class PdfDocumentStandIn {
    /**
     * Static because nativeStartPage is static and gets no instance. Finishing takes the last
     * entry, so a page has to be finished before the next one is started.
     */
    private static final List<Rectangle> startedPages = new ArrayList<>();
    // Each started page's canvas gets its own id (Robolectric's canvas registry refuses one used before).
    private static long lastPage;
    /**
     * The finished page sizes of this document, in order. Every document gets the same handle, so
     * this instance list keeps them apart.
     */
    private final List<Rectangle> pages = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        startedPages.add(new Rectangle(width, height));
        // Pre-increment makes the first id 1 and never hands out the same id twice in one JVM.
        return ++lastPage;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
        pages.add(startedPages.remove(startedPages.size() - 1));
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) {
        // Writing needs at least one finished page, because the first page's size opens the
        // document.
        Document pdf = new Document(pages.get(0));
        PdfWriter writer = PdfWriter.getInstance(pdf, out);
        // The stream belongs to the caller, so closing the OpenPDF document must not close it.
        writer.setCloseStream(false);
        pdf.open();
        for (Rectangle page : pages) {
            pdf.setPageSize(page);
            pdf.newPage();
            // Marking the page non-empty makes OpenPDF keep a page with nothing drawn on it.
            // Without this, the next newPage() or close() would drop it, and the PDF would have no
            // pages.
            writer.setPageEmpty(false);
        }
        pdf.close();
    }

    @Implementation
    protected void nativeClose(long document) {
    }
}

/*
 * Holds a PdfWriter and flushes it on any event, ignoring the event code and data. A null writer
 * makes handleEvent do nothing.
 */
package app.pdf;

import com.itextpdf.text.pdf.PdfWriter;

public final class PdfWriterHolder {
    public final PdfWriter writer;

    public PdfWriterHolder(PdfWriter writer) {
        this.writer = writer;
    }

    public final void handleEvent(int event, Object data) {
        if (writer != null) {
            writer.flush();
        }
    }
}

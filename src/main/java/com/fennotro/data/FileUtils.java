/*
 * Prints a PDF by handing the print framework an adapter that copies the file's bytes unchanged,
 * without rendering pages itself. The framework calls onLayout first to learn the document kind,
 * then onWrite to put the bytes into a descriptor it owns.
 */
package com.fennotro.data;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import in.srplus.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Sends a saved PDF (a receipt, a statement) to the system print service. */
public final class FileUtils {

    public static void printPdf(Context context, Uri pdfUri) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // The job is named after the app's name string; passing null attributes leaves their
        // choice to the print dialog.
        printManager.print(context.getString(R.string.app_name), new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback, Bundle extras) {
                // A cancel has to be reported through the callback, or the framework is left
                // waiting for a layout result.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                // The page count is left unknown, and true tells the framework the layout changed,
                // so it asks for the content again.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder("document.pdf")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                WriteResultCallback callback) {
                try (InputStream in = context.getContentResolver().openInputStream(pdfUri);
                     OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies in 8 KB chunks until read stops returning bytes. All pages are
                    // reported because the whole file is copied, whatever page ranges were
                    // requested.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    // Any exception from opening, reading or writing is passed on as a failed
                    // write carrying its message.
                    callback.onWriteFailed(e.getMessage());
                }
            }
        }, null);
    }

}

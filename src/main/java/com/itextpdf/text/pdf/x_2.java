/*
 * Wraps an OutputStream and counts in c the bytes passed through it, while close and flush go
 * straight to the wrapped stream.
 */
package com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.OutputStream;

public final class x_2 extends OutputStream {
    // Number of bytes written so far.
    public long c = 0;
    public final OutputStream b;

    public x_2(OutputStream out) {
        this.b = out;
    }

    @Override
    public final void close() throws IOException {
        this.b.close();
    }

    @Override
    public final void flush() throws IOException {
        this.b.flush();
    }

    @Override
    public final void write(int i) {
        try {
            // The count grows before the call is delegated, e.g. three single-byte writes followed
            // by a 10-byte array leave c at 13.
            this.c++;
            this.b.write(i);
        } catch (IOException e) {
            // sneakyThrow never returns, and the throw keyword here only satisfies the compiler,
            // so the IOException reaches the caller unchecked.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void write(byte[] bArr) {
        try {
            this.c += bArr.length;
            this.b.write(bArr);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) throws IOException {
        // Only the length argument is added to the count, not the size of the whole array.
        this.c += i2;
        this.b.write(bArr, i, i2);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

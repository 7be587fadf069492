/*
 * Turns a string into a square black-and-white QR bitmap. Callers set content, and optionally
 * errorCorrectionLevel, margin and size, on the public fields before calling build. build encodes
 * as UTF-8 and copies the module matrix into an ARGB_8888 bitmap pixel by pixel.
 */
package com.fennotro.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code bitmap of content with the set error correction level and margin (in modules).
 */
public final class QrCodeBuilder {
    public final Context context;
    public String content;
    /**
     * L has the least redundancy, so a given content fits in the smallest symbol.
     */
    public ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    public int margin = 4;
    public int size = 512;

    public QrCodeBuilder(Context context) {
        this.context = context;
    }

    public static QrCodeBuilder create(Context context) {
        return new QrCodeBuilder(context);
    }

    /**
     * Returns null when the content cannot be encoded.
     */
    public Bitmap build() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, margin);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            // Empty content makes the writer throw IllegalArgumentException, which is caught here
            // like a WriterException, so build returns null.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // The writer scales its output to the requested size, so width and height are normally
        // both 512; at that size the array holds 262144 ints.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: with width 512, the module at x 3, y 2 lands at 2*512+3 = 1027.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

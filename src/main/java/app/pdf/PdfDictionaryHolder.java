/*
 * Wraps a fresh, empty iText PdfDictionary per instance, exposed as a final field so callers fill
 * the same dictionary in place.
 */
package app.pdf;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;

public final class PdfDictionaryHolder {
    public final PdfDictionary dictionary = new PdfDictionary();

    static {
        // Each line reads PdfName._3D into a local that is discarded. The lasting effect is that
        // PdfName is initialized along with this class.
        PdfName _3DA = PdfName._3D;
        PdfName _3DB = PdfName._3D;
        PdfName _3DD = PdfName._3D;
        PdfName _3DI = PdfName._3D;
        PdfName _3DIF = PdfName._3D;
        PdfName _3DIS = PdfName._3D;
        PdfName _3DN = PdfName._3D;
        PdfName _3DV = PdfName._3D;
        PdfName _3DU3D = PdfName._3D;
        PdfName _3DVIEW = PdfName._3D;
        PdfName AIS = PdfName._3D;
        PdfName AS = PdfName._3D;
        PdfName AV = PdfName._3D;
        PdfName AX = PdfName._3D;
        PdfName AS2 = PdfName._3D;
        PdfName BBOX = PdfName._3D;
        PdfName BG = PdfName._3D;
        PdfName BTN = PdfName._3D;
        PdfName C2W = PdfName._3D;
        PdfName CO = PdfName._3D;
        PdfName COLF = PdfName._3D;
        PdfName CRF = PdfName._3D;
        PdfName DIS = PdfName._3D;
        PdfName DU = PdfName._3D;
        PdfName DV = PdfName._3D;
        PdfName EXTEN = PdfName._3D;
        PdfName FN = PdfName._3D;
        PdfName FRM = PdfName._3D;
        PdfName GEO = PdfName._3D;
        PdfName H = PdfName._3D;
        PdfName HT = PdfName._3D;
        PdfName IC = PdfName._3D;
        PdfName IG = PdfName._3D;
    }
}

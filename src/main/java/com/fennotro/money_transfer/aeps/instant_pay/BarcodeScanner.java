/*
 * Scans a QR code with the camera and, if its text is XML with a PrintLetterBarcodeData element,
 * returns that element's uid attribute to the caller as the AadhaarNumber extra. The camera view
 * is built in onCreate, started with this activity as its result handler in onResume, and stopped
 * in onPause. The nested overlay supplies the square viewfinder that BarcodeScannerCameraView
 * installs.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import in.srplus.R;

import viewfinder.FinderOverlayView;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import scanner.ScannerView;

public class BarcodeScanner extends AppCompatActivity implements ScannerView.ScanResultListener {

    private BarcodeScannerCameraView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        scannerView = new BarcodeScannerCameraView(this);
        // Only QR codes are decoded.
        ArrayList<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        scannerView.setFormats(formats);
        contentFrame.addView(scannerView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the camera starts.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onScanResult(Result result) {
        String contents = result.getText();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Turns on rejection of DOCTYPE declarations where the parser supports it, so the
                // scanned XML cannot declare entities; where the feature is unsupported, parsing
                // goes on without it.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // The platform parser does not support this feature
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(contents)));
            doc.getDocumentElement().normalize();

            // Uses the first matching element. If there is none, element is null and the resulting
            // exception is caught below.
            Element element = (Element) doc.getElementsByTagName("PrintLetterBarcodeData").item(0);
            String aadhaarNumber = element.getAttribute("uid");

            Intent intent = new Intent(this, AEPSActivity.class);
            intent.putExtra("AadhaarNumber", aadhaarNumber);
            // The intent names AEPSActivity, but the result goes back to whichever activity
            // started this one.
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final class ScannerOverlayView extends FinderOverlayView {
        private final Paint paint;

        ScannerOverlayView(final Context context) {
            super(context);
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            // Converts 40 sp to pixels using density and font scale; for example, 80 px at density
            // 2 with the default font scale.
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40f, getResources().getDisplayMetrics());
            paint.setTextSize(textSize);
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            Rect framingRect = getFramingRect();
            float textX = framingRect != null ? framingRect.left : (canvas.getHeight() - paint.getTextSize() - 10);
            float textY = framingRect != null ? 10 + (paint.getTextSize() + framingRect.bottom) : 10;
            canvas.drawText("", textX, textY, paint);
        }
    }
}

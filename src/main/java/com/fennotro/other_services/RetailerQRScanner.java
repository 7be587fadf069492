/*
 * Scans a QR code holding a retailer's details as JSON and hands them back to the calling screen
 * as an activity result. onCreate builds a QRScannerView limited to QR codes and adds it to the
 * layout frame. onResume registers this activity as the result handler and starts the camera, and
 * onPause stops the camera. Each decoded code reaches onScanResult, which either finishes with
 * RESULT_OK and six extras, or shows a toast and restarts scanning when the code cannot be parsed
 * or belongs to the signed-in user.
 */
package com.fennotro.other_services;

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
import com.fennotro.data.AppUtils;

import in.srplus.R;

import scanner.ScannerView;

import viewfinder.FinderOverlayView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RetailerQRScanner extends AppCompatActivity implements ScannerView.ScanResultListener {

    /**
     * Created in onCreate and used by onResume, onPause and onScanResult, so it must exist before
     * the first resume.
     */
    public QRScannerView scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_qrscanner);

        ViewGroup contentFrame = findViewById(R.id.content_frame);

        scanner = new QRScannerView(this);

        List<BarcodeFormat> formats = new ArrayList<>();

        // Because only QR_CODE is listed, other barcode types are never passed to onScanResult.
        formats.add(BarcodeFormat.QR_CODE);
        ScannerView view = scanner;
        view.setFormats(formats);

        contentFrame.addView(scanner);
    }

    public static final class ScannerOverlay extends FinderOverlayView {
        public final Paint paint = new Paint();
        public ScannerOverlay(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            // 40 sp is converted to pixels through the display metrics, so the text size follows
            // the screen density and the user's font scale.
            float scaledSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
            paint.setTextSize(scaledSize);
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Rect framingRect = getFramingRect();
            float textX;
            float textY = 10;
            // With a framing rect, text starts at the frame's left edge and its baseline sits one
            // text size plus 10 px below the frame. For example, a bottom of 800 with a text size
            // of 120 px gives y = 930. Without a rect, y stays 10 and x comes from the canvas
            // height.
            if (framingRect != null) {
                textX = framingRect.left;
                textY = framingRect.bottom + paint.getTextSize() + 10;
            } else {
                textX = canvas.getHeight() - paint.getTextSize() - 10;
            }
            canvas.drawText("", textX, textY, paint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering the handler before startCamera on every resume lets the first decode after a
        // pause reach onScanResult.
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.stopCamera();
    }

    @Override
    public void onScanResult(Result rawResult) {
        String resultJsonString = rawResult.getText();

        try {
            JSONObject jsonqr = new JSONObject(resultJsonString);

            // getString throws JSONException if any of the six keys is missing, so an incomplete
            // code goes to the catch branch and no partial result is returned.
            String retailerId = jsonqr.getString("retailer_id");
            String retailerName = jsonqr.getString("retailer_name");
            String displayId = jsonqr.getString("display_id");
            String businessName = jsonqr.getString("business_name");
            String profileImage = jsonqr.getString("profile_image");
            String mobileNumber = jsonqr.getString("mobile_number");

            // Rejects the user's own code by comparing mobile numbers. AppUtils.currentUser must
            // be non-null at this point.
            if (mobileNumber.equals(AppUtils.currentUser.getMobile())) {
                AppUtils.showToast(RetailerQRScanner.this, getResources().getString(R.string.please_scan_another_qr_code));
                // Scanning resumes for the next code.
                scanner.setResultHandler(this);
                scanner.startCamera();
            } else {
                // The intent only carries the result data through setResult. RTToRTTransfer is not
                // started from here.
                Intent intent = new Intent(RetailerQRScanner.this, RTToRTTransfer.class);
                intent.putExtra("RetailerID", retailerId);
                intent.putExtra("RetailerName", retailerName);
                intent.putExtra("DisplayID", displayId);
                intent.putExtra("BusinessName", businessName);
                intent.putExtra("ProfileImage", profileImage);
                intent.putExtra("MobileNumber", mobileNumber);
                setResult(RESULT_OK, intent);
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToast(RetailerQRScanner.this, getResources().getString(R.string.please_scan_another_qr_code));
            scanner.setResultHandler(this);
            scanner.startCamera();
        }
    }
}

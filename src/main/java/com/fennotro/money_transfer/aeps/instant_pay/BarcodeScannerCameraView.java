/*
 * Scanner view whose only change is supplying BarcodeScanner's square-framed overlay as its
 * viewfinder.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Context;

import viewfinder.FinderOverlay;

import scanner.ScannerView;

public final class BarcodeScannerCameraView extends ScannerView {
    public BarcodeScannerCameraView(final Context c) {
        super(c);
    }

    @Override
    public FinderOverlay createFinderOverlay(final Context c) {
        return new BarcodeScanner.ScannerOverlayView(c);
    }
}

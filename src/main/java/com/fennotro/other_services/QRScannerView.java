/*
 * A scanner view whose only change is to draw RetailerQRScanner.ScannerOverlay as its finder
 * overlay.
 */
package com.fennotro.other_services;

import android.content.Context;

import scanner.ScannerView;

import viewfinder.FinderOverlay;

public final class QRScannerView extends ScannerView {

    public QRScannerView(Context context) {
        super(context);
    }

    @Override
    public FinderOverlay createFinderOverlay(Context context) {
        return new RetailerQRScanner.ScannerOverlay(context);
    }
}

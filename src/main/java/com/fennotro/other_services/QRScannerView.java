package com.fennotro.other_services;

import android.content.Context;

public final class QRScannerView extends k9.a_2 {

    public QRScannerView(Context context) {
        super(context);
    }

    @Override
    public j9.h_2 a(Context context) {
        return new RetailerQRScanner.ScannerOverlay(context);
    }
}

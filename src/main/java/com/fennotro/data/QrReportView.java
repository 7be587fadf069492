package com.fennotro.data;

/** The screen a reply of ResponseHandler/ApiResponseHandler goes to (it is cast to the screen). */
public interface QrReportView {
}

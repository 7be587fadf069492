package com.fennotro.data;

/** AppUtils under another name (showToast, encryptAes, ...). */
public final class ToastUtils extends AppUtils {
}

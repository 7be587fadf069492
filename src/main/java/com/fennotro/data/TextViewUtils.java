package com.fennotro.data;

/** The screens' click effect under another name: see ViewUtils. */
public final class TextViewUtils extends ViewUtils {
}

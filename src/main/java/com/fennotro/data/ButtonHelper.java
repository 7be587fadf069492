package com.fennotro.data;

/** The screens' click effect under another name: see ViewUtils. */
public final class ButtonHelper extends ViewUtils {
}

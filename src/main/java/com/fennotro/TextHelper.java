package com.fennotro;

/** ViewUtils (the screens' text, date and location helpers) under another name. */
public final class TextHelper extends ViewUtils {
}

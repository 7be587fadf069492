package com.prisavan.maskedittext

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The number fields of the AEPS form (Aadhaar and mobile number); callers strip the spaces of the
 * text themselves.
 */
class MaskedEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)

package com.quararex.woa;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/**
 * Single-line digit field for phone numbers and verification codes.
 */
class CodeInputField extends EditText {
    CodeInputField(Context context) {
        super(context);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}

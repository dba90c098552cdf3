/*
 * A PhoneKeyListener for the code field; outer is ignored and null passed up instead.
 */
package com.quararex.woa;

import android.widget.EditText;
import android.widget.TableLayout;

class VerifyCodeKeyListener extends PhoneKeyListener {
    VerifyCodeKeyListener(VerifyCodeDialog outer, EditText field, TableLayout table) {
        super(null, field, table);
    }
}

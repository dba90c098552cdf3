/*
 * Lets Enter in the phone field submit the dialog as if its confirm button were pressed.
 */
package com.quararex.woa;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

/**
 * Enter in the field presses the dialog's confirm button.
 */
class PhoneKeyListener implements View.OnKeyListener {
    private final TableLayout table;

    /**
     * Only the table is kept; it gives access to the dialog's root view.
     */
    PhoneKeyListener(PhoneInputDialog outer, EditText field, TableLayout table) {
        this.table = table;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // Clicking only on key-up fires once per press. Returning true for key-down too keeps
        // Enter from reaching the field.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // button1 is the platform id of an AlertDialog's positive button.
            table.getRootView().findViewById(android.R.id.button1).performClick();
        }
        return true;
    }
}

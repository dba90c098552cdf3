/*
 * Pairs an ImageButton with two drawable ids and swaps its image to show a checked or unchecked
 * look. No checked flag is kept, so the image is the only record of the state and callers track it
 * themselves.
 */
package com.renvanex.reader.widgets;

import android.widget.ImageButton;

public class CheckImageButton {
    private final ImageButton button;
    private final int checkedResId;
    private final int uncheckedResId;

    public CheckImageButton(ImageButton button, int checkedResId, int uncheckedResId) {
        this.button = button;
        this.checkedResId = checkedResId;
        this.uncheckedResId = uncheckedResId;
    }

    public void setChecked(boolean checked) {
        if (checked) {
            this.button.setImageResource(checkedResId);
        } else {
            this.button.setImageResource(uncheckedResId);
        }
    }

    public ImageButton getButton() {
        return button;
    }
}

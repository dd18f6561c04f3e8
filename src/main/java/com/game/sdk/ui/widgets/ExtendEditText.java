/*
 * Adds nothing to EditText and has only the inflation constructor, so code cannot create it from a
 * Context alone.
 */
package com.game.sdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The SDK's text field, used by name in its layouts (phone, code, password, name and ID inputs).
 */
public class ExtendEditText extends EditText {

    public ExtendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * TextInputEditText subclass that adds no behaviour. Its three constructors pass straight to the
 * superclass, so it can be created in code or inflated from XML, including with a default style
 * attribute.
 */
package me.veldabex.boatpilot.widget.text;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class BPTextInputEditText extends TextInputEditText {

    public BPTextInputEditText(Context context) {
        super(context);
    }

    public BPTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BPTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

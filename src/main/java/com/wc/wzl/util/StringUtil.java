/*
 * True when an EditText holds nothing or only whitespace.
 */
package com.wc.wzl.util;

import android.widget.EditText;

public class StringUtil {

    public static boolean stringIsNull(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }
}

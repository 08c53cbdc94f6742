/*
 * Declares an image span whose click handling is left to subclasses, so embedded images can react
 * to taps.
 */
package com.dalrerix.app.richtext.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

public abstract class ClickableImageSpan extends ImageSpan {
    public ClickableImageSpan(Drawable drawable) {
        super(drawable);
    }

    public abstract void onClick(View view);
}

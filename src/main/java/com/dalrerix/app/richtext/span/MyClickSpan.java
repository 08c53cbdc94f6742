/*
 * A clickable span tied to one styling span: when it is clicked inside an EditText, the editor's
 * selection is moved onto the text that this style covers. The style instance must already be
 * attached to the same Editable, because its start and end are looked up there. Clicks in any
 * other kind of view do nothing.
 */
package com.dalrerix.app.richtext.span;

import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

public class MyClickSpan extends ClickableSpan {
    CharacterStyle characterStyle;
    public MyClickSpan(CharacterStyle characterStyle) {
        this.characterStyle = characterStyle;
    }

    @Override
    public void onClick(View widget) {
        if (widget instanceof EditText) {
            // 获取编辑框的文本内容，把光标移到被点击样式的位置
            EditText editText = (EditText) widget;
            Editable editable = editText.getEditableText();
            // SPAN_INTERMEDIATE marks this as the first half of a two-step change, so selection
            // watchers react only once the end is set on the next line; the selection then runs
            // from the style's start to its end.
            editable.setSpan(Selection.SELECTION_START, editable.getSpanStart(characterStyle), editable.getSpanStart(characterStyle), Spanned.SPAN_POINT_POINT | Spanned.SPAN_INTERMEDIATE);
            editable.setSpan(Selection.SELECTION_END, editable.getSpanEnd(characterStyle), editable.getSpanEnd(characterStyle), Spanned.SPAN_POINT_POINT);
        }
    }
}

/*
 * Focusable popup that inflates its layout and gives every direct child of the root a listener.
 * The listener closes the popup, then reports that child's index to the callback.
 */
package com.wc.wzl.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wc.wzl.R;

/** Drop-down with two items: video at position 0, picture at position 1. */
public class AddLinkPop extends PopupWindow {

    public interface AddLinkPopCallBack {
        void onItemClick(int position);
    }

    public AddLinkPop(Context context, AddLinkPopCallBack callBack) {
        super(LayoutInflater.from(context).inflate(R.layout.add_link_pop, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The layout's root must be a ViewGroup, or this cast fails.
        ViewGroup items = (ViewGroup) getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            // A per-iteration copy, because the lambda needs an effectively final index.
            int position = i;
            items.getChildAt(i).setOnClickListener(v -> {
                dismiss();
                callBack.onItemClick(position);
            });
        }
    }
}

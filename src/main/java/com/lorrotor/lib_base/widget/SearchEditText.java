package com.lorrotor.lib_base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * EditText that reports the keyboard's search action, or the Enter key, to an
 * OnSearchClickListener. Without an IME action set in the layout, the keyboard shows "search".
 */
public class SearchEditText extends EditText {

    private OnSearchClickListener onSearchClickListener;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if ((getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_UNSPECIFIED) {
            setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_SEARCH);
        }
        setOnEditorActionListener((v, actionId, event) -> {
            // Enter reports a down and an up event; only the down one searches.
            boolean search = actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN);
            if (search && onSearchClickListener != null) {
                onSearchClickListener.onSearchClick(v);
                return true;
            }
            return false;
        });
    }

    public void setOnSearchClickListener(OnSearchClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
    }

    public interface OnSearchClickListener {
        void onSearchClick(View view);
    }
}

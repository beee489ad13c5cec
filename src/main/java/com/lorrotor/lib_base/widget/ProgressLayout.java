package com.lorrotor.lib_base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the children declared in XML as its content and switches between that content, a
 * centred progress bar and an error text that retries when tapped. The loading and error views are
 * made on first use.
 */
public class ProgressLayout extends FrameLayout {

    /**
     * Content children hidden by showLoading or showError; showContent shows exactly these again,
     * so a child that was gone before stays gone.
     */
    private final List<View> hiddenContent = new ArrayList<>();
    private View loadingView;
    private TextView errorView;

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        hideContent();
        hide(errorView);
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * The whole error text is the retry control: a tap calls listener.
     */
    public void showError(OnClickListener listener) {
        hideContent();
        hide(loadingView);
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setText("加载失败，点击重试");
            errorView.setGravity(Gravity.CENTER);
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        errorView.setOnClickListener(listener);
        errorView.setVisibility(VISIBLE);
    }

    public void showContent() {
        hide(loadingView);
        hide(errorView);
        for (View child : hiddenContent) {
            child.setVisibility(VISIBLE);
        }
        hiddenContent.clear();
    }

    private void hideContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != loadingView && child != errorView && child.getVisibility() == VISIBLE) {
                child.setVisibility(GONE);
                hiddenContent.add(child);
            }
        }
    }

    private static void hide(View view) {
        if (view != null) {
            view.setVisibility(GONE);
        }
    }
}

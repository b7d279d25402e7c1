package com.slidingmenu.lib.internal;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Small working replacement of the sliding menu library's view (not served here): it holds the
 * menu behind the activity's content, shows and hides it, and tells the closed listener when
 * the content is shown again. Dragging is not simulated.
 */
public class SlidingMenu extends FrameLayout {

    public interface OnClosedListener {

        void onClosed();
    }

    private final FrameLayout menuHolder;
    private final FrameLayout contentHolder;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentHolder = new FrameLayout(context);
        menuHolder = new FrameLayout(context);
        menuHolder.setVisibility(View.GONE);
        addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(menuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the activity's content into this view and puts this view in its place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            contentHolder.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        menuHolder.removeAllViews();
        menuHolder.addView(menu);
    }

    public void setBehindOffset(int behindOffset) {
        ((LayoutParams) menuHolder.getLayoutParams()).rightMargin = behindOffset;
        menuHolder.requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        // Nothing slides here, so there is nothing to fade.
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        // Nothing is dragged here: the menu opens and closes only through toggle and showContent.
    }

    public void setOnClosedListener(OnClosedListener onClosedListener) {
        this.onClosedListener = onClosedListener;
    }

    public boolean isMenuShowing() {
        return menuHolder.getVisibility() == View.VISIBLE;
    }

    public void showMenu() {
        menuHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the menu; the closed listener is told every time, as after a finished close.
     */
    public void showContent() {
        menuHolder.setVisibility(View.GONE);
        if (onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }
}

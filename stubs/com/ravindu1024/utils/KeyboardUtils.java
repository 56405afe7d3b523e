/*
 * Stand-in for the KeyboardUtils library, which no registry here serves: a small working
 * replacement written from MainActivity's calls. It watches the activity's root layout and tells
 * each listener when the soft keyboard shows or hides, judged by how far the window's visible
 * frame falls short of the root view's height.
 */
package com.ravindu1024.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtils {

    /** A shortfall above this many dp is taken for a soft keyboard, not a system bar. */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View root = activity.findViewById(android.R.id.content).getRootView();
        final float minHeight = KEYBOARD_MIN_HEIGHT_DP * root.getResources().getDisplayMetrics().density;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean wasVisible;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                boolean isVisible = root.getHeight() - visible.height() > minHeight;
                if (isVisible != wasVisible) {
                    wasVisible = isVisible;
                    listener.onToggleSoftKeyboard(isVisible);
                }
            }
        });
    }
}

/*
 * Detects the soft keyboard from window resizes. setListener builds an instance whose
 * global-layout callback compares each new visible height with the last height it accepted, then
 * calls keyBoardShow or keyBoardHide with the difference. Nothing is ever unregistered, so the
 * callback lives as long as the decor view.
 */
package com.zalvarel.lisenter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Reports the soft keyboard opening and closing by watching the visible height of the
 * activity's window; the height passed is how much the visible area changed.
 */
public class SoftKeyBoardListener {

    private final View rootView;
    /**
     * Last accepted visible height. 0 means not measured yet, so the first layout pass only
     * records a baseline.
     */
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            // This is the first layout pass, so it stores the baseline and reports nothing.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            if (rootViewVisibleHeight == visibleHeight) {
                return;
            }
            // Changes under 200 px are bars showing or hiding, not the keyboard.
            if (rootViewVisibleHeight - visibleHeight > 200) {
                // Example: the visible height drops from 1800 to 1000. 1800 - 1000 = 800 > 200, so
                // keyBoardShow(800) runs and the baseline becomes 1000.
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                }
                // The baseline moves only when a change passes 200 px. Smaller shifts keep the old
                // value, so several small changes add up against it until one crosses 200.
                rootViewVisibleHeight = visibleHeight;
            } else if (visibleHeight - rootViewVisibleHeight > 200) {
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                }
                rootViewVisibleHeight = visibleHeight;
            }
        });
    }

    /**
     * Each call registers one more layout callback and none is removed, so two calls for the same
     * activity report every change twice.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}

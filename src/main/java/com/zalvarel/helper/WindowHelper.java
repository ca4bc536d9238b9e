/*
 * Manages one overlay window through the system WindowManager, shared as a lazily created
 * singleton. A caller first runs initWindow or initSmallWindow, which store the context, window
 * manager and the layout params that showView, updateViewLayout and isShowBigWindow later read.
 * Calling either again replaces all three. Adding, removing and updating views are posted to a
 * Handler, while updateViewLayout applies at once on the calling thread.
 */
package com.zalvarel.helper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zalvarel.util.DisplayUtil;

public class WindowHelper {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile WindowHelper mInstance;
    private WindowManager.LayoutParams lp;

    public boolean showing;
    private Context mContext;
    private WindowManager wm;
    /**
     * Created with the no-argument constructor, so posted work runs on the looper of the thread
     * that first calls getInstance.
     */
    private Handler mHandler = new Handler();

    private WindowHelper() {
    }

    public static WindowHelper getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from creating two instances.
        if (mInstance == null) {
            synchronized (WindowHelper.class) {
                if (mInstance == null) {
                    mInstance = new WindowHelper();
                }
            }
        }
        return mInstance;
    }

    public void initWindow(Context context) {
        mContext = context;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.lp = createLayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    public void initSmallWindow(Context context) {
        mContext = context;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The size is 120 by 200 dp converted to pixels, and the width is not MATCH_PARENT, so
        // isShowBigWindow reports false for this window.
        this.lp = createLayoutParams(DisplayUtil.dp2px(context, 120), DisplayUtil.dp2px(context, 200), Gravity.CENTER );
    }

    /**
     * Offsets are added to the current position, so pass the movement since the last call.
     * Example: x 700 with dx -50 becomes 650.
     */
    public void updateViewLayout(View view, int dx, int dy) {
        this.lp.x += dx;
        this.lp.y += dy;
        // Runs synchronously and reuses the shared lp, so the view must already be attached, for
        // example through showView(View).
        this.wm.updateViewLayout(view, this.lp);
    }

    public WindowManager.LayoutParams createLayoutParams(int width, int height, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = width;
        params.height = height;
        params.format = PixelFormat.RGB_565;
        // From Android O on the overlay type is used; older releases get the phone type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // x and y count from the top-left corner, so the default x 700, y 0 puts the window 700
        // pixels from the left edge at the top.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable and not touch-modal: key input stays with the app underneath, and touches
        // outside the window pass through to it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.x = 700;
        params.y = 0;
        return params;
    }

    public View getView(int layoutId) {
        // Needs mContext from an init call first; with a null root, the layout root's own layout
        // params from XML are not applied.
        return View.inflate(mContext, layoutId, null);
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Whether the full-screen window is up: showing, with the params initWindow built (the small
     * window's come from initSmallWindow).
     */
    public boolean isShowBigWindow() {
        return showing && lp != null && lp.width == WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void showView(final View view) {
        // The flag is set even when the view is null or already has a parent and nothing gets
        // added.
        showing = true;
        if (view != null && view.getParent() == null) {
            this.mHandler.post(new Runnable() {
                public void run() {
                    try {
                        // Any exception from addView is printed and swallowed, and showing stays
                        // true.
                        WindowHelper.this.wm.addView(view, WindowHelper.this.lp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Adds the view with the caller's params instead of lp and leaves the showing flag unchanged.
     */
    public void showView(final View view, final WindowManager.LayoutParams layoutParams) {
        if (view != null && view.getParent() == null) {
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        wm.addView(view, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    public void hideView(final View view) {
        showing = false;
        if (view != null) {
            try {
                // The parent is checked when hideView is called, but the removal itself happens
                // later on the handler's thread.
                if (view.getParent() != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            wm.removeView(view);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateView(final View view, final WindowManager.LayoutParams layoutParams) {
        if (view != null && layoutParams != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    wm.updateViewLayout(view, layoutParams);
                }
            });
        }
    }
}

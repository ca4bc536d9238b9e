/*
 * Moves a TXCloudVideoView out of its current parent into a draggable overlay window, and hands it
 * back when the user returns to RTCActivity. showFloatingWindowView registers the instance with
 * EventBus, puts the video view into the given container and adds that container as a window. A
 * tap, a CallEvent or a StartRTCActivityEvent reopens RTCActivity and passes the video view to the
 * shared DialogLisenter. Hang-up and dismiss events only remove the window. The window objects are
 * static, so one window is tracked at a time.
 */
package com.zalvarel.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zalvarel.R;
import com.zalvarel.event.CallEvent;
import com.zalvarel.event.DissimFloatingViewEvent;
import com.zalvarel.event.GroupVdeoHangUpEvent;
import com.zalvarel.event.StartRTCActivityEvent;
import com.zalvarel.ui.activities.RTCActivity;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatViewHelper {
    Context context;


    TXCloudVideoView videoView;


    static RelativeLayout mShowView;
    static WindowManager mWindowManager;
    static WindowManager.LayoutParams mFloatParams;

    /**
     * Static, so the listener set through any instance is the one every instance calls. It is
     * called without a null check, so set it before the window can be tapped or a CallEvent or
     * StartRTCActivityEvent arrives.
     */
    static DialogLisenter lisenter;


    public void setLisenter(DialogLisenter lisenter) {
        FloatViewHelper.lisenter = lisenter;
    }



    /**
     * Registers this instance with EventBus on every call. EventBus throws when the same object
     * registers twice, so call this once per instance. Each way the window goes away unregisters
     * it, so a window of an ended call does not answer the next call's events.
     */
    public void showFloatingWindowView(Context context, RelativeLayout showView, TXCloudVideoView videoView) {

        EventBus.getDefault().register(this);
        this.context = context;
        this.videoView = videoView;
        mShowView = showView;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mFloatParams = getParams();
        mShowView.setOnTouchListener(new FloatViewMoveListener());
        // A view can have only one parent, so the video view is detached from wherever it sits;
        // addView would throw otherwise.
        if (videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }

        ((FrameLayout) mShowView.findViewById(R.id.fl_video_content)).addView(videoView);
        // Needs the draw-over-other-apps permission. The container must not already have a parent,
        // or the window manager throws.
        mWindowManager.addView(mShowView, mFloatParams);

        // Inside a lambda, this is the FloatViewHelper, so unregister removes the instance
        // registered above. The listener receives the video view still inside the removed
        // container, so it must detach it before adding it elsewhere.
        mShowView.setOnClickListener((View v) -> {
            dismiss();
            EventBus.getDefault().unregister(this);
            setTopApp(context);
            Intent intent = new Intent(context, RTCActivity.class);
            context.startActivity(intent);
            lisenter.onVideoViewReturned(videoView);
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Calling(CallEvent event) {
        setTopApp(context);
        dismiss();
        EventBus.getDefault().unregister(this);
        Intent intent = new Intent(context, RTCActivity.class);
        context.startActivity(intent);
        lisenter.onVideoViewReturned(videoView);
    }

    /**
     * Removes the window without starting RTCActivity or returning the video view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dissmiss(DissimFloatingViewEvent event) {
        dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts RTCActivity and returns the video view before removing the window, the reverse of the
     * tap path's order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showRTCActivity(StartRTCActivityEvent event) {
        setTopApp(context);

        Intent intent = new Intent(context, RTCActivity.class);
        context.startActivity(intent);
        lisenter.onVideoViewReturned(videoView);
        dismiss();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Uses the same drag and 5 px tap rule as in CallFloatViewHelper. It always updates mShowView,
     * which is the view this listener is attached to.
     */
    static class FloatViewMoveListener implements View.OnTouchListener {

        private int mTouchStartX;
        private int mTouchStartY;
        private boolean isMove;
        private int mStartX;
        private int mStartY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isMove = false;
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    mStartX = x;
                    mStartY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();

                    // 更新浮动窗口位置参数
                    mFloatParams.x += (moveX - mTouchStartX);
                    mFloatParams.y += (moveY - mTouchStartY);
                    mWindowManager.updateViewLayout(mShowView, mFloatParams);  //刷新显示

                    mTouchStartX = moveX;
                    mTouchStartY = moveY;
                    float deltaX = x - mStartX;
                    float deltaY = y - mStartY;
                    // 拖动距离>=5 算是移动
                    if (Math.abs(deltaX) >= 5 || Math.abs(deltaY) >= 5) {
                        isMove = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return isMove;
        }


    }


    /**
     * Uses the same window type and flags as CallFloatViewHelper's overlay. The size of 400 x 550
     * and the position of (100, 100) are raw pixels, so the bubble's physical size changes with
     * screen density.
     */
    private static WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = 400;
        params.height = 550;
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 100;
        params.y = 100;
        return params;

    }


    /**
     * The two onHangUp overloads subscribe to different event types, and EventBus dispatches by
     * parameter type. The DissimFloatingViewEvent overload runs alongside dissmiss.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHangUp(GroupVdeoHangUpEvent Event) {

        dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHangUp(DissimFloatingViewEvent Event) {

        dismiss();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Removes the window only when both static fields are set. The view is cleared after removal,
     * so a later dismiss does not remove it again.
     */
    public static void dismiss() {
        if (mWindowManager != null && mShowView != null) {
            mWindowManager.removeView(mShowView);
            mShowView = null;
        }
    }


    public static void setTopApp(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = null;
        if (activityManager != null) {
            list = activityManager.getRunningTasks(100);
        }
        if (list == null) {
            return;
        }
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity != null) {
                if (info.topActivity.getPackageName().equals(ctx.getPackageName())) {
                    activityManager.moveTaskToFront(info.id, 0);
                    return;
                }
            }
        }
    }


    /**
     * Receives the video view when the floating window hands control back to RTCActivity.
     */
    public interface DialogLisenter {
        void onVideoViewReturned(TXCloudVideoView videoView);
    }

}

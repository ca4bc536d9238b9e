/*
 * Shows a draggable overlay bubble for a pending or ongoing audio or video call, and restyles or
 * removes it as EventBus events arrive. The single eager instance registers in its constructor, so
 * its handlers receive events from the moment the class is first used. showFloatingWindowView
 * stores the context and target activity, builds the view and adds the window. A tap or a
 * CallEvent then removes the window, brings the app's task forward and starts the stored activity.
 * Hang-up and dismiss events only remove it, while answer and time events change its look and
 * label. The window objects are static and shared with the static drag listener and dismiss.
 */
package com.zalvarel.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvarel.R;
import com.zalvarel.event.CallEvent;
import com.zalvarel.event.DissimFloatingViewEvent;
import com.zalvarel.event.GroupVdeoHangUpEvent;
import com.zalvarel.event.SingleVideoUserInEvent;
import com.zalvarel.event.UpdataCallTimeEvent;
import com.zalvarel.event.UserInEvent;
import com.zalvarel.util.DisplayUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallFloatViewHelper {


    /**
     * Runs once, while the class initializes the static instance below. EventBus throws if one
     * object registers twice, so no second instance may be created.
     */
    private CallFloatViewHelper() {
        EventBus.getDefault().register(this);
    }
    /**
     * Values for the type argument of showFloatingWindowView. Any other value keeps the look
     * chosen from isVideo.
     */
    public static int  AUDIO_IN_THE_CALL =1;//音频通话中
    public static int  AUDIO_WAITING_FOR_THE_ANSWER =2;//等待音频接听
    public static int  VIDEO_IN_THE_CALL =3;//视频通话中
    public static int  VIDEO_WAITING_FOR_THE_ANSWER =4;//等待视频接听


    private static CallFloatViewHelper instance = new CallFloatViewHelper();

    public static CallFloatViewHelper getInstance() {
        return instance;
    }
    /**
     * Static so the static FloatViewMoveListener and dismiss can reach the window. view is null
     * before the first show and after each dismiss.
     */
    static View view;
    static WindowManager mWindowManager;
    static ImageView iv_call_icon;
    static TextView tv_call_status;
    static WindowManager.LayoutParams mFloatParams;
    Context context;
    RelativeLayout rl_container;
    int type;
    Class activityClass;

    /**
     * Status text passed to the last show. Only a show sets it, and OnUpdataCallTimeEvent checks
     * it.
     */
    String textStatus;
    public void showFloatingWindowView(final Context context, int resId, String status, Class activityClass, int type, boolean ishf, boolean isVideo) {
        this.type = type;
        // Must be stored before getParams runs below, because getParams converts its dp sizes
        // through this context.
        this.context = context;
        this.activityClass =activityClass;

        // Inflated with a null parent, so the root's layout size is not applied; getParams sets
        // the window size instead.
        view = View.inflate(context, R.layout.floating_view_container, null);
        textStatus = status;
        iv_call_icon = (ImageView) view.findViewById(R.id.iv_call_icon);
        iv_call_icon.setImageResource(resId);
        tv_call_status = (TextView) view.findViewById(R.id.tv_call_status);
        tv_call_status.setText(status);
        rl_container =view.findViewById(R.id.rl_container);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mFloatParams = getParams();

        // Sets the base look by media kind. The type branch further down runs later and overrides
        // the icon, background and text color for the four known types.
        if (isVideo) {
            iv_call_icon.setImageResource(R.mipmap.icon_calling);
            rl_container.setBackgroundResource(R.drawable.shap_call_float_view_bg);
        } else {
            iv_call_icon.setImageResource(R.mipmap.icon_voice_ccalling);
            rl_container.setBackgroundResource(R.drawable.shap_call_float_view_while_bg);
        }


        view.setOnTouchListener(new FloatViewMoveListener());

        // Each call adds a new window, and dismiss removes only the view held in the static field.
        // A previous bubble should therefore be dismissed before showing another.
        mWindowManager.addView(view, mFloatParams);


        // Tap path: remove the window, bring this app's task forward, then open the activity
        // passed to this show.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().unregister(this);
                dismiss();
                setTopApp(context);
                Intent intent = new Intent(context, activityClass);
                context.startActivity(intent);
            }
        });


        // Waiting states (2 and 4) get the filled background and near-white text, and in-call
        // states (1 and 3) get the light background and blue text.
        if (type ==AUDIO_WAITING_FOR_THE_ANSWER){
            rl_container.setBackgroundResource(R.drawable.shap_call_float_view_bg);
            tv_call_status.setTextColor(Color.parseColor("#FAFAFA"));
            if (ishf) {
                iv_call_icon.setImageResource(R.mipmap.icon_calling);
            } else {
                iv_call_icon.setImageResource(R.mipmap.icon_calling);
            }
        }else if (type ==AUDIO_IN_THE_CALL){

            iv_call_icon.setImageResource(R.mipmap.icon_voice_ccalling);
            rl_container.setBackgroundResource(R.drawable.shap_call_float_view_while_bg);
            tv_call_status.setTextColor(Color.parseColor("#5585F5"));
            // In an audio call, ishf picks a different icon from the normal voice-call one.
            if (ishf) {
                iv_call_icon.setImageResource(R.mipmap.icon_mkf_jy);
            } else {
                iv_call_icon.setImageResource(R.mipmap.icon_voice_ccalling);
            }
        } else if (type == VIDEO_WAITING_FOR_THE_ANSWER) {
            rl_container.setBackgroundResource(R.drawable.shap_call_float_view_bg);
            iv_call_icon.setImageResource(R.mipmap.icon_xuanfu_ship);
            tv_call_status.setTextColor(Color.parseColor("#FFFFFF"));

        }else if (type ==VIDEO_IN_THE_CALL){
            iv_call_icon.setImageResource(R.mipmap.icon_video_calling);
            rl_container.setBackgroundResource(R.drawable.shap_call_float_view_while_bg);
            tv_call_status.setTextColor(Color.parseColor("#5585F5"));
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHangUp(GroupVdeoHangUpEvent Event) {
        dismiss();
    }

    /**
     * EventBus delivers DissimFloatingViewEvent both here and to onDismissFloatingView. Whichever
     * runs second finds view null and does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dissmiss(DissimFloatingViewEvent Event) {
        dismiss();
    }


    /**
     * Uses the context and activityClass from the last show. It brings this app's task forward
     * before starting the activity, only while that window is shown: a later call's answer does
     * not open the screen of an earlier one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Calling(CallEvent event) {
        if (view == null) {
            return;
        }
        setTopApp(context);
        dismiss();
        Intent intent = new Intent(context,activityClass);
        context.startActivity(intent);

    }

     /**
      * Applies the audio in-call look used for AUDIO_IN_THE_CALL without ishf, and labels the
      * bubble as in a call. It writes the static child views, which dismiss leaves set, so it
      * relies on an earlier show having created them.
      */
     @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserIn(UserInEvent event) {
        iv_call_icon.setImageResource(R.mipmap.icon_voice_ccalling);
        rl_container.setBackgroundResource(R.drawable.shap_call_float_view_while_bg);
        tv_call_status.setTextColor(Color.parseColor("#5585F5"));
        tv_call_status.setText("通话中");
    }

    /**
     * Video counterpart of onUserIn, using the VIDEO_IN_THE_CALL look and an in-video-call label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SingleVideoUserIn(SingleVideoUserInEvent event) {
        iv_call_icon.setImageResource(R.mipmap.icon_video_calling);
        rl_container.setBackgroundResource(R.drawable.shap_call_float_view_while_bg);
        tv_call_status.setTextColor(Color.parseColor("#5585F5"));
        tv_call_status.setText("视频通话中");

    }

    /**
     * Replaces the label with the elapsed time and logs the event's tag. Null or empty times are
     * dropped. Every update is also dropped while the status given at show time is 等待接听, because
     * the check reads textStatus, not the label's current text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnUpdataCallTimeEvent(UpdataCallTimeEvent Event) {
        if (TextUtils.isEmpty(Event.getTime())) {
            return;
        }
        if (textStatus.equals("等待接听")) {
            return;
        }
        tv_call_status.setText(Event.getTime());
        Log.e("CallFloatViewHelper", Event.getTag());

    }


    /**
     * Builds the overlay window: an application overlay on Android 8.0 and later, a system alert
     * before that. Both window types need the draw-over-other-apps permission. The window never
     * takes focus and lets outside touches pass to the windows below, so the screen underneath
     * stays usable. It measures 100 x 150 dp, and START|TOP gravity makes x and y offsets of 100
     * dp from the top-left corner; the drag listener edits x and y in place.
     */
    WindowManager.LayoutParams getParams() {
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
        params.width = DisplayUtil.dp2px(context, 100);
        params.height = DisplayUtil.dp2px(context, 150);
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = DisplayUtil.dp2px(context, 100);
        params.y = DisplayUtil.dp2px(context, 100);
        return params;

    }


    /**
     * Drags the window by adding each raw-coordinate step to the shared params. The return value
     * decides whether the view's own touch handling, and so its click, runs. Only ACTION_DOWN
     * resets isMove, so a gesture that has once gone 5 px from its start stays a drag through
     * ACTION_UP. Example: a down at (200,300) and a move to (203,301) shift the window by (3,1)
     * and still count as a tap. A further move to (206,302) shifts it again and sets isMove, since
     * the distance from the start is now 6.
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
                    // Raw screen coordinates drive the move and the drag threshold because the
                    // view travels with the window.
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
                    mWindowManager.updateViewLayout(v, mFloatParams);  //刷新显示

                    // Advances the reference point so the next step adds only new movement.
                    // Without it, each event would re-add the whole offset since the touch began.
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
     * Removes the window only when a show has set both the window manager and the view. The view
     * is cleared afterwards, so a later dismiss (another subscriber, a hang-up after a tap) does
     * not remove it again.
     */
    public static void dismiss() {
        if (mWindowManager != null && view != null) {
            mWindowManager.removeView(view);
            view = null;
        }
    }

    /**
     * Requests up to 100 running tasks and moves to the front the first one whose top activity
     * belongs to this package. It returns quietly when the service or the list is missing or no
     * task matches, and callers then start the activity anyway.
     */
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
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissFloatingView(DissimFloatingViewEvent event) {
        dismiss();
    }


}

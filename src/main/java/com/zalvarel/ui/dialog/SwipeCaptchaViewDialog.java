/*
 * Presents a slider puzzle: a background image and a puzzle piece, both decoded from Base64 in a
 * SliderCoderResp and sized from its dimensions multiplied by screen density. The user drags an
 * arrow along a track, and the piece follows at the same left margin. On release the piece's
 * offset, converted back to density-independent units, goes to the SwipeLisenter.
 * setSliderCoderResp rebuilds the views from a new response, for example a fresh challenge.
 */
package com.zalvarel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalvarel.R;
import com.zalvarel.net.entity.SliderCoderResp;
import com.zalvarel.util.Base64Utils;

/**
 * 滑动验证码view
 */
public class SwipeCaptchaViewDialog extends Dialog {

    ImageView iv_bg, iv_slider, iv_arrow;
    Bitmap bitmapbg;
    Bitmap bitmapslider;
    /**
     * Layout params are kept as fields so that touch handling can change leftMargin on the same
     * objects and apply them again.
     */
    RelativeLayout.LayoutParams paramsArrow, paramsBg, paramsslider, scekBg;
    Context context;
    SwipeLisenter lisenter;
    RelativeLayout rl_seck_bg;
    SliderCoderResp sliderCoderResp;
    TextView tv_title;
    /**
     * Set on ACTION_DOWN and used by the later move and up events, so only a drag that starts on
     * the arrow moves the piece or reports a result.
     */
    boolean isIn;

    /**
     * Calls initView, which looks up views, so it only works once onCreate has set the content
     * view.
     */
    public void setSliderCoderResp(SliderCoderResp sliderCoderResp) {
        this.sliderCoderResp = sliderCoderResp;
        initView();
    }

    public void setLisenter(SwipeLisenter lisenter) {
        this.lisenter = lisenter;
    }

    public SwipeCaptchaViewDialog(@NonNull Context context, SliderCoderResp sliderCoderResp) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        this.sliderCoderResp = sliderCoderResp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_swipe_captcha_view);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        iv_arrow = findViewById(R.id.iv_arrow);
        tv_title = findViewById(R.id.tv_title);
        iv_bg = findViewById(R.id.iv_bg);
        iv_slider = findViewById(R.id.iv_slider);
        rl_seck_bg = findViewById(R.id.rl_seck_bg);
        bitmapbg = Base64Utils.base64ToBitmap(sliderCoderResp.getData().getResourceImg());
        iv_bg.setImageBitmap(bitmapbg);
        bitmapslider = Base64Utils.base64ToBitmap(sliderCoderResp.getData().getPuzzleImg());
        iv_slider.setImageBitmap(bitmapslider);
        SliderCoderResp.DataBean dataBean = sliderCoderResp.getData();
        // Server dimensions are multiplied by density to get pixels; a resource width of 300 at
        // density 3.0 gives a 900 px image, and FIT_XY stretches the bitmap to fill it exactly.
        paramsBg = new RelativeLayout.LayoutParams((int) (getScale() * dataBean.getResourceWidth()), (int) (getScale() * dataBean.getResourceHeight()));
        iv_bg.setLayoutParams(paramsBg);
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        paramsslider = new RelativeLayout.LayoutParams((int) (getScale() * dataBean.getPuzzleWidth()), (int) (getScale() * dataBean.getPuzzleHeight()));
        // The piece's vertical position is fixed here from the Y axis value; only its left margin
        // changes during a drag.
        paramsslider.topMargin = (int) (getScale() * dataBean.getPuzzleYAxis());
        iv_slider.setLayoutParams(paramsslider);

        // Height and width are only known after layout, so these are posted to run on a later
        // pass. Until they run, paramsArrow is null, and move events skip the arrow update.
        rl_seck_bg.post(() -> {
            // The track is made as wide as the scaled background, so the arrow's travel range
            // matches the picture width.
            scekBg = new RelativeLayout.LayoutParams((int) (getScale() * dataBean.getResourceWidth()), rl_seck_bg.getHeight());
            rl_seck_bg.setLayoutParams(scekBg);
        });

        iv_arrow.post(() -> {
            paramsArrow = new RelativeLayout.LayoutParams(iv_arrow.getWidth(), rl_seck_bg.getHeight());
            iv_arrow.setLayoutParams(paramsArrow);
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, which matches getLocationOnScreen in the hit
                // test.
                int x = (int) motionEvent.getRawX();
                int y = (int) motionEvent.getRawY();
                isIn = isTouchPointInView(iv_arrow, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isIn) {
                    float x1 = motionEvent.getX();
                    // The bounds are exclusive, so the margin stays between 1 and the track width
                    // minus the arrow width. With a 900 px track and a 90 px arrow, x must be
                    // above 0 and below 810. Moves outside that range are ignored and do not
                    // clamp, so the arrow stays where it was last placed.
                    if (x1 > 0 && x1 < rl_seck_bg.getWidth() - iv_arrow.getWidth()) {
                        int margeLeft = (int) motionEvent.getX();
                        if (paramsslider != null) {
                            paramsslider.leftMargin = margeLeft;
                            iv_slider.setLayoutParams(paramsslider);
                        }
                        if (paramsArrow != null) {
                            paramsArrow.leftMargin = margeLeft;
                            iv_arrow.setLayoutParams(paramsArrow);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isIn && lisenter != null) {
                    // The reported value is the piece's left margin divided by density, where the
                    // piece stopped in the picture. For example, 450 px at density 3.0 reports 150.
                    float x1 = paramsslider.leftMargin;
                    lisenter.onUp((int) (x1 / getScale()));
                }
                break;
        }
        // Returning true takes every event, so move and up keep arriving after the down event.
        return true;
    }

    /**
     * Density is the pixels per density-independent pixel, for example 3.0 on an xxhdpi screen; it
     * converts between server units and pixels in both directions.
     */
    public float getScale() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 判断点击区域视图是都在目标视图上
     */
    public boolean isTouchPointInView(View targetView, int x, int y) {
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);//获得控件在屏幕中的x,y坐标(左上顶顶)
        int left = location[0];
        int top = location[1];
        // Measured size is used with the on-screen position. A view at (100, 500) sized 60 by 60
        // accepts x from 100 to 160 inclusive, but y only strictly between 500 and 560.
        int right = left + targetView.getMeasuredWidth(); //获得控件右下坐标
        int bottom = top + targetView.getMeasuredHeight();
        return y > top && y < bottom && x >= left && x <= right;
    }

    public interface SwipeLisenter {
        void onUp(int distance);
    }
}

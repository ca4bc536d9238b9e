// Stand-in for the TRTC SDK's beauty filter (com.tencent.liteav.beauty.TXBeautyManager). There is no
// camera picture here, so it only keeps the settings the callers make.
package com.tencent.liteav.beauty;

public class TXBeautyManager {

    public static final int TXBeautyStyleSmooth = 0;
    public static final int TXBeautyStyleNature = 1;

    private int mBeautyStyle = TXBeautyStyleSmooth;
    private float mBeautyLevel;
    private float mWhitenessLevel;

    public void setBeautyStyle(int beautyStyle) {
        mBeautyStyle = beautyStyle;
    }

    public void setBeautyLevel(float beautyLevel) {
        mBeautyLevel = beautyLevel;
    }

    public void setWhitenessLevel(float whitenessLevel) {
        mWhitenessLevel = whitenessLevel;
    }
}

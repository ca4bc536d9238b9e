// Stand-in for the TRTC SDK's video surface (com.tencent.rtmp.ui.TXCloudVideoView): a plain
// FrameLayout that can be inflated from XML and moved between parents. TRTCCloud paints it a plain
// colour while a local preview or a remote picture is shown in it.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

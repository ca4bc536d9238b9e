/*
 * Base activity that, while WindowHelper reports its big window showing, swallows the back key and
 * posts OnActivityPauseEvent on the default EventBus, and also posts it when the activity stops.
 */
package com.zalvarel.ui.base;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvarel.event.OnActivityPauseEvent;
import com.zalvarel.helper.WindowHelper;

import org.greenrobot.eventbus.EventBus;

public class BaseBackActivity extends AppCompatActivity {
    /**
     * Set only in onCreate, so subclasses see null here until super.onCreate has run.
     */
    protected BaseBackActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * 重写dispatchKeyEvent用于拦截back事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Other keys, and back with no big window, go through normal dispatch.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK
                || !WindowHelper.getInstance().isShowBigWindow()) {
            return super.dispatchKeyEvent(event);
        }
        EventBus.getDefault().post(new OnActivityPauseEvent());
        // No action check is made, so one back press posts twice (key down and key up), and
        // consuming both keeps the activity from finishing.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (WindowHelper.getInstance().isShowBigWindow()) {
            EventBus.getDefault().post(new OnActivityPauseEvent());
        }

    }
}

package com.zalvarel.ui.activities;

import android.os.Bundle;

import com.zalvarel.R;
import com.zalvarel.ui.base.BaseActivity;

/**
 * The message settings screen that the home page's MessageSetting opens.
 */
public class MessageManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_manager);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}

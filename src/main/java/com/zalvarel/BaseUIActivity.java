package com.zalvarel;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the call and about screens; they fix the system bars themselves (SystemUI).
 */
public class BaseUIActivity extends AppCompatActivity {
}

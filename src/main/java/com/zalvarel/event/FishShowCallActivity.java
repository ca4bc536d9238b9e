package com.zalvarel.event;

/***
 * 关闭视频通话界面
 */
public class FishShowCallActivity {
}

package com.zalvarel.net;

public class Constant {

    /** 接口根地址（Retrofit 的 baseUrl，以 "/" 结尾）；指向本机的替身服务器 */
    public static final String BASEURL = "http://127.0.0.1:8866/";

    /** 直播、音视频、标签等接口的根地址：进入首页时取自 getResource 下发并保存的 h5ApiUrl */
    public static String API_URL = "";

    public static final String HAPPY_APPID = "YOUR_APP_ID";
    public static final String HAPPY_CODE = "caauth";
    public static final String HAPPY_ORGCODE = "001489";

    /** 验证码登录时不经滑块直接获取验证码的次数 */
    public static int count = 0;

    /** RTCActivity_bac 是否在前台 */
    public static boolean RTCActivityShow = false;
}

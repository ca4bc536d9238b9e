/*
 * Subclasses JPush's JCommonService without overriding anything, so it runs with the library's
 * default behaviour.
 */
package com.zalvarel.jpush;

import cn.jpush.android.service.JCommonService;

public class XService extends JCommonService {

}

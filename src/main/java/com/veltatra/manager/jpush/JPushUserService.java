/*
 * Extends the JPush SDK's common service without adding or overriding anything.
 */
package com.veltatra.manager.jpush;

import cn.jpush.android.service.JCommonService;

public class JPushUserService extends JCommonService {

}

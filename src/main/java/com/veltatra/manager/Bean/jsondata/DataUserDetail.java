package com.veltatra.manager.Bean.jsondata;

import com.veltatra.manager.Bean.UserDetailBean;

/**
 * 获取当前用户的信息
 */
public class DataUserDetail extends BaseJsonData<UserDetailBean> {
}

package com.veltatra.manager.Bean.jsondata;

import com.veltatra.manager.Bean.HomeNoticeBean;

import java.util.List;

/**
 * 首页公告
 */
public class DataHomeNotice extends BaseJsonData<List<HomeNoticeBean>> {
}

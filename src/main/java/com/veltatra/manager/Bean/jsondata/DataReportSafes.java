package com.veltatra.manager.Bean.jsondata;

import com.veltatra.manager.Bean.ReportSafeBean;

import java.util.List;

/**
 * 报警监护的列表
 */
public class DataReportSafes extends BaseJsonData<List<ReportSafeBean>> {
}

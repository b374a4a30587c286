/*
 * Today's home tasks. Only records whose processDefinitionKey appears in a fixed key list count as
 * valid.
 */
package com.veltatra.manager.Bean.jsondata;

import com.vondear.rxtool.RxDataTool;

import java.util.Arrays;
import java.util.List;

/**
 * 首页今日任务
 */
public class DataHomeTasks extends BaseJsonData<DataHomeTasks> {

    /**
     * 有效任务的数量
     */
    public int getRecordSize() {
        // A null or empty records list yields 0; otherwise each valid record adds 1. For example,
        // the keys xye_out_task, unknown_key and null give 1.
        if (RxDataTool.isEmpty(records)) {
            return 0;
        }
        int result = 0;
        for (Record record : records) {
            if (record.isValid()) {
                result += 1;
            }
        }
        return result;
    }
    private List<Record> records;

    public static class Record {
        private String processDefinitionKey;//与我们的工作编码对应

        /**
         * Blank keys are rejected first; the lookup then uses exact, case-sensitive String.equals
         * against ValidKeys.
         */
        public boolean isValid() {
            if (RxDataTool.isEmpty(processDefinitionKey)) {
                return false;
            }
            return Arrays.asList(ValidKeys).contains(processDefinitionKey);
        }

        /**
         * Adding or removing a key here changes what both isValid and getRecordSize accept.
         */
        public static final String[] ValidKeys = new String[]{
                "xye_edit_work_arrange",     //行程安排
                "xye_material_purchase",     //物料采购
                "xye_duty_log",     //值班日志
                "xye_duty_log_work_plan",     //值班日志计划
                "xye_maintain_work_order",    //维保工单
                "xye_alarm_confirmation_slip", //报警情况确认单
                "xye_situation_explain_order",//情况说明单
                "xye_work_log",    //工作日志
                "xye_out_task", //外勤
                "xye_monitor_task", //监控快速反应请求
                "xye_monitor_task_feedback", //反应信息记录单
        };
    }
}

/*
 * Home-page counters, one int per category, each read through a plain getter. Most fields are
 * mapped by @SerializedName to a snake_case JSON key. HomeMessage implements Serializable and
 * holds only primitive ints.
 */
package com.veltatra.manager.Bean.jsondata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 首页信息
 */
public class DataHomeMessage extends BaseJsonData<DataHomeMessage.HomeMessage> {
    public static class HomeMessage implements Serializable{
        @SerializedName("check_task")
        private int checkTask;//行业单位检查
        @SerializedName("maintain_work_order")
        private int maintainWorkOrder;


        @SerializedName("alarm_info")
        private int alarmInfo;//报警信息

        @SerializedName("everyday_task")
        private int everydayTask;//管辖企业信息录入及日常监管

        @SerializedName("out_task")
        private int outTask;//外勤

        /**
         * xye_monitor_task and xye_monitor_task_feedback are separate keys, so the request count
         * and the feedback count are reported independently.
         */
        @SerializedName("xye_monitor_task")
        private int xyeMonitorTask;//监控快速反馈请求

        @SerializedName("xye_monitor_task_feedback")
        private int xyeMonitorTaskFeedback;//监控快速反馈反馈

        /**
         * haveFinished and pendingReview map to have_finished and pending_review; the getters
         * return every value unchanged, and no totals are computed here.
         */
        @SerializedName("have_finished")
        private int haveFinished;//已办工作
        @SerializedName("pending_review")
        private int pendingReview;//待审工作
        private int backlog;//待办工作
        private int other;//其它


        public int getCheckTask() {
            return checkTask;
        }

        public int getMaintainWorkOrder() {
            return maintainWorkOrder;
        }

        public int getAlarmInfo() {
            return alarmInfo;
        }

        public int getEverydayTask() {
            return everydayTask;
        }

        public int getOutTask() {
            return outTask;
        }

        public int getXyeMonitorTask() {
            return xyeMonitorTask;
        }

        public int getXyeMonitorTaskFeedback() {
            return xyeMonitorTaskFeedback;
        }

        public int getHaveFinished() {
            return haveFinished;
        }

        public int getPendingReview() {
            return pendingReview;
        }

        public int getBacklog() {
            return backlog;
        }

        public int getOther() {
            return other;
        }
    }
}

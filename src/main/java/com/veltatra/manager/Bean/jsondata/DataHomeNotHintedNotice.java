/*
 * List of unread home notices, each with an id, a title and an int urgency level from 1 to 4 that
 * boolean helpers check.
 */
package com.veltatra.manager.Bean.jsondata;

import java.util.List;

/**
 * 首页未读通知
 */
public class DataHomeNotHintedNotice extends BaseJsonData<List<DataHomeNotHintedNotice.Notice>> {
    //  urgency: 紧急程度
    //  id 通知ID
    //  title 标题

    public static class Notice {
        /**
         * Urgency levels rise from 1 (light) to 4 (very important), and each is* helper compares
         * urgency to one of these constants.
         */
        public final static int URGENCY_LIGHT = 1;
        public final static int URGENCY_COMMON = 2;
        public final static int URGENCY_IMPORTANT = 3;
        public final static int URGENCY_VERY_IMPORTANT = 4;

        private String id;
        private String title;
        private int urgency;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getUrgency() {
            return urgency;
        }

        /**
         * An urgency outside 1 to 4, such as 0 or 5, makes all four helpers return false.
         */
        public boolean isLight() {
            return URGENCY_LIGHT == urgency;
        }

        public boolean isCommon() {
            return URGENCY_COMMON == urgency;
        }

        public boolean isImportant() {
            return URGENCY_IMPORTANT == urgency;
        }

        public boolean isVeryImportant() {
            return URGENCY_VERY_IMPORTANT == urgency;
        }
    }
}

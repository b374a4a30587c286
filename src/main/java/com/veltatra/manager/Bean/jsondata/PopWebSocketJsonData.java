/*
 * Pop-up push payload that Gson parses into the common envelope; all of the page content sits in
 * data.
 */
package com.veltatra.manager.Bean.jsondata;

/**
 * WebSocket推送的弹窗消息
 */
public class PopWebSocketJsonData extends BaseJsonData<PopWebSocketJsonData.DataBean> {

    /**
     * Any field absent from the message stays null, and nothing here checks for that.
     */
    public static class DataBean {
        private String title;
        private String content;
        //点击查看时打开的页面
        private String openMobileUrl;
        //弹窗类型, 反馈时回传
        private String type;
        private String businessId;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getOpenMobileUrl() {
            return openMobileUrl;
        }

        public String getType() {
            return type;
        }

        public String getBusinessId() {
            return businessId;
        }
    }
}

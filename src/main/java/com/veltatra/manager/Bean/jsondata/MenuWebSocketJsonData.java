/*
 * Menu message pushed over WebSocket, wrapping a DataBean whose menuCode and moveWorkCode strings
 * have getters and setters.
 */
package com.veltatra.manager.Bean.jsondata;

import java.io.Serializable;

/**
 * WebSocket推送的菜单消息数据, 包含menuCode和moveWorkCode
 */
public class MenuWebSocketJsonData extends BaseJsonData<MenuWebSocketJsonData.DataBean> implements Serializable {

    /**
     * Public string constants for callers; nothing in this class reads them. The work log pair
     * gives a camelCase form, jkWorkLog, and a snake_case form, jk_work_log.
     */
    public static final String CODE_ALL = "all";



    public static final String PATH_JK_WORK_LOG = "jkWorkLog";

    public static final String CODE_JK_WORK_LOG = "jk_work_log";

    public static class DataBean {
        private String menuCode;
        private String moveWorkCode;

        public String getMenuCode() {
            return menuCode;
        }

        public void setMenuCode(String menuCode) {
            this.menuCode = menuCode;
        }

        public String getMoveWorkCode() {
            return moveWorkCode;
        }

        public void setMoveWorkCode(String moveWorkCode) {
            this.moveWorkCode = moveWorkCode;
        }
    }
}

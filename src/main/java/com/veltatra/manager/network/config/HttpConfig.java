/*
 * Builds the server addresses the app talks to: REST endpoint URLs under a shared API base, a web
 * base, and three websocket URLs that end with an encoded auth value as their last query
 * parameter. Every base is fixed once, when the class is initialized, from the optional server
 * system property, so all URLs built later share the same host and scheme. The websocket getters
 * URL-encode the auth value before appending it, while the nested request-URL builders append
 * their arguments as given.
 */
package com.veltatra.manager.network.config;

import java.net.URLEncoder;

import okhttp3.MediaType;

/**
 * Holds only static members, so nothing needs constructing; callers read the constants and call
 * the builders directly.
 */
public class HttpConfig {

    /**
     * The system property "manager.server" (host:port, e.g. "127.0.0.1:28082"), when set before this
     * class loads, points the bases below at that host over plain http and ws; unset, the given
     * hosts are used.
     */
    private static final String Server = System.getProperty("manager.server");
    public static final String BaseUrl = Server == null ? "https://manager.example:28082/api/" : "http://" + Server + "/api/";
    /**
     * The web base ends in "/#/", so paths appended to it land after the hash route marker rather
     * than in the server path.
     */
    public static final String BaseWebUrl = Server == null ? "https://manager.example:28082/#/" : "http://" + Server + "/#/";
    public static final String BaseMsgWebSocketUrl = (Server == null ? "wss://manager.example:14443" : "ws://" + Server) + "/websocket?device=mobile&auth=";
    public static final String BasePopWebSocketUrl = (Server == null ? "wss://manager.example:14443" : "ws://" + Server) + "/popup/window/websocket?device=mobile&auth=";
    public static final String BaseMenuWebSocketUrl = (Server == null ? "wss://manager.example:14443" : "ws://" + Server) + "/menu/websocket?device=mobile&auth=";
    /**
     * Content type for JSON request bodies; it is static but not final, so a reassignment anywhere
     * changes it for every later caller.
     */
    public static MediaType JsonMediaType = MediaType.parse("application/json");

    /**
     * Encodes auth as UTF-8 form data before appending it, so a value such as "a b=c" becomes
     * "a+b%3Dc" and cannot break the query. A null auth makes URLEncoder throw; the catch prints
     * the trace and authValue stays null, which concatenation appends as the text "null".
     */
    public static String getMsgWebSocketUrl(String auth) {
        String authValue = null;
        try {
            authValue = URLEncoder.encode(auth, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BaseMsgWebSocketUrl + authValue;
    }

    /**
     * Same encoding and failure path as getMsgWebSocketUrl, but on the popup-window socket base.
     */
    public static String getPopWebSocketUrl(String auth) {
        String authValue = null;
        try {
            authValue = URLEncoder.encode(auth, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BasePopWebSocketUrl + authValue;
    }

    /**
     * Same encoding and failure path again, for the menu socket base; any change to the encoding
     * should be made in all three getters.
     */
    public static String getMenuWebSocketUrl(String auth){
        String authValue = null;
        try {
            authValue = URLEncoder.encode(auth, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BaseMenuWebSocketUrl + authValue;
    }

    /**
     * Every method here concatenates a path onto BaseUrl on each call, so results always follow
     * the host chosen when the outer class initialized; arguments are appended as given, without
     * the URL encoding the socket getters apply.
     */
    public static class RequestUrl {

        public static String faceAuth() {
            return BaseUrl + "xye-manager/api/mobileAttendance/faceAuth";
        }


        /**
         * 用户Token
         *
         * @return
         */
        public static String getLogin() {
            return BaseUrl + "rabbit-auth/oauth/token";
        }

        /**
         * 用户详情
         *
         * @return
         */
        public static String getUserDetailById() {
            return BaseUrl + "xye-manager/hr/staff/detail";
        }

        /**
         * 查询用户权限
         *
         * @return
         */
        public static String getButtonPermissions() {
            return BaseUrl + "rabbit-system/menu/buttons";
        }

        /**
         * 获取部门树
         *
         * @return
         */
        public static String getDeptTree() {
            return BaseUrl + "rabbit-system/dept/tree";
        }

        /**
         * 通讯录：某个部门人员信息
         *
         * @return
         */
        public static String getDeptBooks() {
            return BaseUrl + "rabbit-user/page";
        }

        /**
         * 系统字典
         *
         * @return
         */
        public static String getSystemDicts() {
            return BaseUrl + "rabbit-system/dict/list";
        }

        /**
         * 数据字典
         *
         * @return
         */
        public static String getDictionary() {
            return BaseUrl + "rabbit-system/dict/dictionary";
        }

        /**
         * 发送短信验证码
         *
         * @return
         */
        public static String sendCode() {
            return BaseUrl + "xye-manager/mobileAuth/user/message/sendMessage";
        }

        /**
         * 更新密码
         *
         * @return
         */
        public static String updatePassword() {
            return BaseUrl + "xye-manager/mobileAuth/user/message/updatePassWord";
        }

        /**
         * 更新新密码
         *
         * @return
         */
        public static String updatePasswordNew() {
            return BaseUrl + "rabbit-user/update-password";
        }

        /**
         * 获取app版本
         *
         * @return
         */
        public static String getAppVersion() {
            return BaseUrl + "rabbit-open-platform/client/app/getAndroid";
        }

        /**
         * 获取app安装文件下载链接
         *
         * @return
         */
        public static String getAppDownloadUrl(String fileId) {
            // fileId is appended unencoded, so characters such as "&" or spaces pass straight into
            // the query, and a null id becomes "fileId=null".
            return BaseUrl + "rabbit-open-platform/client/app/downloadFile?fileId=" + fileId;
        }

        /**
         * 工作日志：待办
         *
         * @return
         */
        public static String getTodoTasks() {
            // Paging is fixed in the URL to page 1 with size 100000, so one request returns up to
            // that many items; any extra query parameter must be added with "&", not "?".
            return BaseUrl + "rabbit-flow/work/todo-list?current=1&size=100000";
        }

        /**
         * 工作日志：已办
         *
         * @return
         */
        public static String getDoneTasks() {
            // Unlike getTodoTasks, no paging is set here, so the request carries whatever paging
            // the caller adds, if any.
            return BaseUrl + "rabbit-flow/work/send-list";
        }

        /**
         * 获取需要处理工单数量
         *
         * @return
         */
        public static String getNeedHandleWorkLogNum() {
            return BaseUrl + "xye-manager/center/work/log/getNeedHandleWorkLogNum";
        }

        /**
         * 获取未提醒公告
         *
         * @return
         */
        public static String getNotHintedNotices() {
            return BaseUrl + "xye-manager/informAnnouncement/notices";
        }


        /**
         * 安全：查询安全列表
         *
         * @return
         */
        public static String getReportSafes() {
            return BaseUrl + "xye-manager/report/peace/queryAndroidList";
        }

        /**
         * 安全：更新催办状态
         *
         * @return
         */
        public static String remindYesOrNo() {
            return BaseUrl + "xye-manager/report/peace/remindYesOrNo";
        }

        /**
         * 首页数据统计
         *
         * @return
         */
        public static String getHomePage() {
            return BaseUrl + "xye-manager/homePageByPhone/homePage";
        }

        /**
         * 根据网点人员账号获取手机号
         *
         * @return
         */
        public static String getPhoneByAccount() {
            return BaseUrl + "xye-manager/common/getUserPhoneByAccount";
        }

        /**
         * 获取参数的值，根据key
         *
         * @return
         */
        public static String getParamValueByKey(String key) {
            // key is appended unencoded; a key "a b" would put a literal space in the query, and
            // null becomes "key=null".
            return BaseUrl + "rabbit-system/param/getParamValueByKey?key=" + key;
        }


        /**
         * 上传日志
         *
         * @return
         */
        public static String uploadFiles() {
            return BaseUrl + "xye-manager/file/appUploadLog";
        }

        /**
         * 上传图片一般
         *
         * @return
         */
        public static String uploadImages() {
            return BaseUrl + "xye-manager/file/imgUpload";
        }

        /**
         * 上传图片编辑器
         *
         * @return
         */
        public static String uploadEditorImages() {
            return BaseUrl + "xye-manager/file/imageUploadForRichText";
        }

        /**
         * 上传头像
         *
         * @return
         */
        public static String uploadAvatar() {
            return BaseUrl + "xye-manager/file/uploadFace";
        }

        /**
         * 上传任意格式文件
         *
         * @return
         */
        public static String uploadAnyFiles() {
            return BaseUrl + "xye-manager/file/fileUpload";
        }

        /**
         * 下载任意格式文件
         *
         * @return
         */
        public static String downloadAnyFiles(String filePath) {
            // filePath is appended after the slash as path text, so "dir/a.png" gives
            // ".../file/download/dir/a.png" with its own slashes kept as segments.
            return BaseUrl + "xye-manager/file/download/" + filePath;
        }

        /**
         * 获取公告
         *
         * @return
         */
        public static String getHomeNotice() {
            return BaseUrl + "xye-manager/informAnnouncement/index";
        }

        /**
         * 公告签收
         *
         * @return
         */
        public static String noticeSign() {
            return BaseUrl + "xye-manager/informAnnouncement/notice/sign";
        }



        /**
         * 巡检任务：共享工单给同事
         *
         * @return
         */
        public static String getPatrolShareWork() {
            return BaseUrl + "xye-manager/check/task/detail/addExecute";
        }

        /**
         * 共享工单给同事
         *
         * @return
         */
        public static String getMaintenanceShareWork() {
            return BaseUrl + "xye-manager/maintenance/task/addExecute";
        }

        /**
         * 移动工单：获取我的父工单列表
         *
         * @return
         */
        public static String getWorks() {
            return BaseUrl + "xye-manager/move/work/queryList";
        }

        /**
         * 移动工单：获取预置巡检节点列表
         *
         * @return
         */
        public static String getEditWorks() {
            return BaseUrl + "xye-manager/move/work/config/getMoveWorkUserConfigList";
        }

        /**
         * 移动工单：保存用户自定义列表
         *
         * @return
         */
        public static String saveEditWorks() {
            return BaseUrl + "xye-manager/move/work/config/saveMoveWorkUserConfig";
        }

        /**
         * 帮助
         *
         * @return
         */
        public static String getSeekHelp() {
            return BaseUrl + "xye-manager/common/help";
        }

        /**
         * 获取间隔时间，uploadLocations
         *
         * @return
         */
        public static String getLocationInterval() {
            return BaseUrl + "xye-manager/common/queryParamConf";
        }

        /**
         * 上传轨迹
         *
         * @return
         */
        public static String uploadLocations() {
            return BaseUrl + "xye-manager/trace/uploadPositions";
        }

        /**
         * 获取当前行程信息和休息开始时间
         *
         * @return
         */
        public static String getCurrentNotFinishedTraceAndRest() {
            return BaseUrl + "xye-manager/trace/getCurrentNotFinishedTraceAndRest";
        }


        /**
         * 收到弹窗后行为反馈记录
         *
         * @return
         */
        public static String getPopWindowFeedback(String popupWindowType,String businessId){
            // Both values are appended unencoded in this order; popupWindowType "1" and businessId
            // "42" give "...receivePopupWindowFeedback?popupWindowType=1&businessId=42".
            return BaseUrl + "xye-manager/work/task/receivePopupWindowFeedback?popupWindowType=" + popupWindowType + "&businessId=" + businessId;
        }
    }

}

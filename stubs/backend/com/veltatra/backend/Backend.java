/*
 * Backend stand-in: a small in-memory replacement of the app's server for tests and local runs, NOT
 * the real backend. One okhttp MockWebServer on 127.0.0.1 answers the HttpConfig.RequestUrl
 * endpoints the app calls, its three WebSockets, the menu icons, stored files and a tiny web page.
 * Its state is seeded from backend-data.json; the public methods below the "admin" line change or
 * read that state from outside the app (tests, runs) and push the sockets as the real server would.
 */
package com.veltatra.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class Backend {
    /** System property HttpConfig reads at class init: "127.0.0.1:port". */
    public static final String SERVER_PROPERTY = "manager.server";
    /** Optional fixed port for startShared (default: a free port). */
    public static final String PORT_PROPERTY = "manager.backend.port";
    /** Header carrying the token: "Authorization: Bearer <token>" (a bare token is accepted too). */
    public static final String TOKEN_HEADER = "Authorization";
    public static final String SOCKET_MSG = "msg", SOCKET_MENU = "menu", SOCKET_POP = "pop";

    private static Backend shared;
    /** Kept so that its level holds: MockWebServer logs every request at INFO otherwise. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    /** Starts one server per class loader (once), sets SERVER_PROPERTY and returns the base URL. */
    public static synchronized String startShared() {
        if (shared == null) {
            Backend backend = new Backend();
            backend.start(Integer.getInteger(PORT_PROPERTY, 0));
            System.setProperty(SERVER_PROPERTY, "127.0.0.1:" + backend.server.getPort());
            shared = backend;
        }
        return shared.url();
    }

    public static synchronized Backend shared() {
        startShared();
        return shared;
    }

    // ---- state ----
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final MockWebServer server = new MockWebServer();
    private final Data data;
    private final Map<String, Staff> staffById = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();          // token -> user id
    private final Map<String, String> smsCodes = new HashMap<>();        // user id -> code
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Set<String> reportedSafe = new HashSet<>();            // userId|slot id
    private final Set<String> remindedSafe = new HashSet<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> shares = new ArrayList<>();
    private final List<Sock> sockets = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> icons = new HashMap<>();
    private final Random random = new Random();
    private int failNextCode;
    private int counter = 1;
    private String apkId;

    public Backend() {
        SERVER_LOG.setLevel(Level.WARNING);
        data = gson.fromJson(readSeed(), Data.class);
        for (Staff s : data.staff) {
            if (s.password != null) s.password = md5(s.password);
            if (s.commonApps == null) s.commonApps = new ArrayList<>();
            staffById.put(s.id, s);
        }
        for (Notice n : data.notices) if (n.signedBy == null) n.signedBy = new ArrayList<>();
        for (Trace t : data.traces) if (t.points == null) t.points = new ArrayList<>();
        storeApk();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    public void start(int port) {
        try {
            server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** "http://127.0.0.1:port/"; HttpConfig.BaseUrl is this + "api/". */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    private static String readSeed() {
        try {
            InputStream in = Backend.class.getClassLoader().getResourceAsStream("backend-data.json");
            if (in == null) in = new FileInputStream(new File("stubs/backend/backend-data.json"));
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[4096];
                for (int n; (n = reader.read(buf)) > 0; ) sb.append(buf, 0, n);
                return sb.toString();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP ----
    private synchronized MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        try {
            if (path.endsWith("/websocket")) return socket(url, path);
            if (!path.startsWith("/api/")) {
                return new MockResponse().setHeader("Content-Type", "text/html;charset=UTF-8")
                        .setBody("<html><head><title>stand-in</title></head><body>web page stand-in</body></html>");
            }
            String api = path.substring("/api/".length());
            if (api.startsWith("file/icon/")) return icon(api.substring("file/icon/".length()));
            if (api.startsWith("xye-manager/file/download/")) {
                return download(URLDecoder.decode(api.substring("xye-manager/file/download/".length()), "UTF-8"));
            }
            if (api.equals("rabbit-open-platform/client/app/downloadFile")) return download(url.queryParameter("fileId"));
            if (failNextCode != 0) {
                int code = failNextCode;
                failNextCode = 0;
                return json(code, envelope(false, code, "服务器错误(" + code + ")"));
            }
            Req req = new Req(request);
            switch (api) {
                case "rabbit-auth/oauth/token": return login(req);
                case "xye-manager/common/getUserPhoneByAccount": return phoneByAccount(req);
                case "xye-manager/mobileAuth/user/message/sendMessage": return sendCode(req);
                case "xye-manager/mobileAuth/user/message/updatePassWord": return forgetPassword(req);
            }
            Staff user = userOf(request.getHeader(TOKEN_HEADER));
            if (user == null) return json(401, envelope(false, 401, "登录已失效，请重新登录"));
            switch (api) {
                case "rabbit-user/update-password": return updatePassword(req, user);
                case "xye-manager/hr/staff/detail": return staffDetail(req);
                case "rabbit-system/menu/buttons": return buttons(user);
                case "rabbit-system/dept/tree": return ok(deptTree("0"));
                case "rabbit-user/page": return userPage(req);
                case "rabbit-system/dict/list": return dictList(req.param("code"));
                case "rabbit-system/dict/dictionary": return dictionary(req.param("code"));
                case "rabbit-system/param/getParamValueByKey": return paramValue(req.param("key"));
                case "xye-manager/common/queryParamConf": return paramConf(req);
                case "rabbit-open-platform/client/app/getAndroid": return appVersion(req);
                case "xye-manager/informAnnouncement/notices": return notHintedNotices(user);
                case "xye-manager/informAnnouncement/notice/sign": return signNotices(req, user);
                case "xye-manager/informAnnouncement/index": return homeNotices(user);
                case "xye-manager/report/peace/queryAndroidList": return reportSafes(user);
                case "xye-manager/report/peace/remindYesOrNo": return remind(req, user);
                case "xye-manager/homePageByPhone/homePage": return homePage(req, user);
                case "xye-manager/move/work/config/getMoveWorkUserConfigList": return editWorks(user);
                case "xye-manager/move/work/config/saveMoveWorkUserConfig": return saveEditWorks(req, user);
                case "xye-manager/check/task/detail/addExecute":
                    return share(req, user, "check_task", req.param("checkTaskDetailId"), req.param("useId"));
                case "xye-manager/maintenance/task/addExecute":
                    return share(req, user, "maintain_work_order", req.param("taskDetailId"), req.param("userId"));
                case "xye-manager/common/help": return seekHelp(req);
                case "xye-manager/trace/uploadPositions": return uploadPositions(req, user);
                case "xye-manager/trace/getCurrentNotFinishedTraceAndRest": return notFinishedTrace(req, user);
                case "xye-manager/work/task/receivePopupWindowFeedback": return popupFeedback(req, user);
                case "xye-manager/api/mobileAttendance/faceAuth": return faceAuth(req, user);
                case "xye-manager/file/appUploadLog": return upload(req, user, "log");
                case "xye-manager/file/imgUpload": return upload(req, user, "image");
                case "xye-manager/file/fileUpload": return upload(req, user, "file");
                case "xye-manager/file/imageUploadForRichText": return editorUpload(req, user);
            }
            return json(404, envelope(false, 404, "接口不存在: " + api));
        } catch (Exception e) {
            e.printStackTrace();
            return json(500, envelope(false, 500, "服务器内部错误"));
        }
    }

    private MockResponse login(Req req) {
        String account = req.param("account") != null ? req.param("account") : req.param("username");
        String password = req.param("password");
        if (isEmpty(account) || isEmpty(password)) return fail("请输入账号和密码");
        Staff s = byAccount(account);
        if (s == null || s.password == null || !s.password.equalsIgnoreCase(password)) return fail("账号或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s.id);
        return ok(map("access_token", token, "token_type", "bearer", "user_id", s.id, "account", s.account,
                "real_name", s.name, "avatar", s.avatar, "dept_id", s.deptId), "登录成功");
    }

    private MockResponse phoneByAccount(Req req) {
        Staff s = byAccount(req.param("account"));
        if (s == null) return fail("账号不存在");
        return ok(map("userId", s.id, "phone", s.phone, "account", s.account));
    }

    private MockResponse sendCode(Req req) {
        Staff s = staffById.get(req.param("userId"));
        if (s == null) return fail("用户不存在");
        if (isEmpty(s.phone)) return fail("该账号未绑定手机号");
        smsCodes.put(s.id, String.format("%06d", random.nextInt(1000000)));
        return ok(null, "验证码已发送");
    }

    private MockResponse forgetPassword(Req req) {
        Staff s = staffById.get(req.param("userId"));
        if (s == null) return fail("用户不存在");
        String code = req.param("code");
        if (code == null || !code.equals(smsCodes.get(s.id))) return fail("验证码错误");
        if (isEmpty(req.param("passWord"))) return fail("请输入新密码");
        smsCodes.remove(s.id);
        s.password = md5(req.param("passWord"));
        return ok(null, "密码修改成功");
    }

    private MockResponse updatePassword(Req req, Staff user) {
        if (user.password == null || !user.password.equalsIgnoreCase(String.valueOf(req.param("oldPassword")))) return fail("原密码不正确");
        String password = req.param("newPassword");
        if (isEmpty(password)) return fail("请输入新密码");
        if (!password.equals(req.param("newPassword1"))) return fail("两次输入的新密码不一致");
        user.password = password.toLowerCase();
        return ok(null, "密码修改成功");
    }

    private MockResponse staffDetail(Req req) {
        Staff s = staffById.get(req.param("userId"));
        if (s == null) return fail("人员不存在");
        Dept dept = dept(s.deptId);
        Integer age = null;
        if (!isEmpty(s.birthdate)) {
            Calendar now = Calendar.getInstance();
            String today = new SimpleDateFormat("MM-dd").format(now.getTime());
            age = now.get(Calendar.YEAR) - Integer.parseInt(s.birthdate.substring(0, 4))
                    - (today.compareTo(s.birthdate.substring(5)) < 0 ? 1 : 0);
        }
        return ok(map("userId", Long.parseLong(s.id), "staffId", s.staffId, "name", s.name,
                "deptId", Long.parseLong(s.deptId), "deptCode", "D" + s.deptId, "deptName", dept == null ? null : dept.title,
                "jobStatus", "在职", "joinDate", s.joinDate, "birthdate", s.birthdate, "sex", s.sex, "age", age,
                "postName", s.postName, "phone", s.phone, "address", s.address, "education", s.education,
                "email", s.email, "extNo", s.extNo, "ophNo", s.ophNo, "mpNo", s.mpNo));
    }

    private MockResponse buttons(Staff user) {
        List<Object> list = new ArrayList<>();
        for (Button b : data.buttons) {
            if (user.buttons != null && user.buttons.contains(b.code)) list.add(map("code", b.code, "name", b.name));
        }
        return ok(list);
    }

    private List<Object> deptTree(String parentId) {
        List<Object> list = new ArrayList<>();
        for (Dept d : data.depts) {
            if (d.parentId.equals(parentId)) {
                list.add(map("id", d.id, "parentId", d.parentId, "title", d.title, "children", deptTree(d.id)));
            }
        }
        return list;
    }

    private MockResponse userPage(Req req) {
        long current = Math.max(1, parseLong(req.param("current"), 1));
        long size = Math.max(1, parseLong(req.param("size"), 10));
        String deptId = req.param("deptId"), realName = req.param("realName");
        List<Object> all = new ArrayList<>();
        for (Staff s : data.staff) {
            if (!isEmpty(deptId) && !deptId.equals(s.deptId)) continue;
            if (!isEmpty(realName) && !s.name.contains(realName)) continue;
            Dept dept = dept(s.deptId);
            all.add(map("id", s.id, "realName", s.name, "account", s.account, "deptId", s.deptId,
                    "deptName", dept == null ? null : dept.title, "phone", s.phone, "postName", s.postName));
        }
        int from = (int) Math.min(all.size(), (current - 1) * size);
        int to = (int) Math.min(all.size(), from + size);
        return ok(map("records", new ArrayList<>(all.subList(from, to)), "total", all.size(), "size", size,
                "current", current, "pages", (all.size() + size - 1) / size));
    }

    private MockResponse dictList(String code) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<DictItem>> e : data.dicts.entrySet()) {
            if (isEmpty(code) || code.equals(e.getKey())) list.addAll(dictItems(e.getKey()));
        }
        return ok(list);
    }

    private MockResponse dictionary(String code) {
        if (isEmpty(code)) return fail("字典编码不能为空");
        return ok(dictItems(code));
    }

    private List<Object> dictItems(String code) {
        List<Object> list = new ArrayList<>();
        List<DictItem> items = data.dicts.get(code);
        if (items == null) return list;
        for (int i = 0; i < items.size(); i++) {
            DictItem d = items.get(i);
            list.add(map("id", code + "_" + d.dictKey, "parentId", code, "code", code, "dictKey", d.dictKey,
                    "dictValue", d.dictValue, "sort", i + 1));
        }
        return list;
    }

    private MockResponse paramValue(String key) {
        JsonElement value = key == null ? null : data.params.get(key);
        if (value == null) return fail("参数不存在: " + key);
        return ok(value.isJsonPrimitive() ? value.getAsString() : gson.toJson(value));
    }

    private MockResponse paramConf(Req req) {
        Map<String, Object> values = new LinkedHashMap<>();
        JsonElement codes = req.json == null ? null : req.json.get("paramCodes");
        if (codes != null && codes.isJsonArray()) {
            for (JsonElement c : codes.getAsJsonArray()) {
                JsonElement v = data.params.get(c.getAsString());
                if (v != null && v.isJsonPrimitive()) values.put(c.getAsString(), v.getAsString());
            }
        }
        return ok(values);
    }

    private MockResponse appVersion(Req req) {
        AppVersion v = data.appVersion;
        if (!v.code.equals(req.param("code"))) return fail("应用不存在");
        return ok(map("versionCode", v.versionCode, "versionName", v.versionName, "content", v.content, "apk", apkId));
    }

    private MockResponse notHintedNotices(Staff user) {
        List<Object> list = new ArrayList<>();
        for (Notice n : sortedNotices()) {
            if (!n.signedBy.contains(user.id)) list.add(map("id", n.id, "title", n.title, "urgency", n.urgency));
        }
        return ok(list);
    }

    /** Signs the notice given by "id", or else every notice the user has not signed. */
    private MockResponse signNotices(Req req, Staff user) {
        String id = req.param("id");
        for (Notice n : data.notices) {
            if ((id == null || id.equals(n.id)) && !n.signedBy.contains(user.id)) n.signedBy.add(user.id);
        }
        return ok(null, "签收成功");
    }

    private MockResponse homeNotices(Staff user) {
        List<Object> list = new ArrayList<>();
        for (Notice n : sortedNotices()) {
            list.add(map("id", n.id, "title", n.title, "time", n.time, "urgency", n.urgency, "isRead", n.signedBy.contains(user.id)));
        }
        return ok(list);
    }

    private List<Notice> sortedNotices() {
        List<Notice> list = new ArrayList<>(data.notices);
        Collections.reverse(list); // of two in the same second, the later one first
        list.sort(Comparator.comparing((Notice n) -> n.time).reversed());
        return list;
    }

    /** Today's slots: id "<slot>_<yyyyMMdd>", state "1" once reported, remind "1" once reminded. */
    private MockResponse reportSafes(Staff user) {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd").format(now);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(now);
        List<Object> list = new ArrayList<>();
        for (Slot slot : data.reportSafeSlots) {
            String id = slot.id + "_" + day;
            list.add(map("id", id, "standardTime", date + " " + slot.time,
                    "state", reportedSafe.contains(user.id + "|" + id) ? "1" : "0",
                    "remind", remindedSafe.contains(user.id + "|" + id) ? "1" : "0"));
        }
        return ok(list);
    }

    private MockResponse remind(Req req, Staff user) {
        String id = String.valueOf(req.param("id"));
        for (Slot slot : data.reportSafeSlots) {
            if (id.startsWith(slot.id + "_")) {
                remindedSafe.add(user.id + "|" + id);
                return ok(null);
            }
        }
        return fail("记录不存在");
    }

    private MockResponse homePage(Req req, Staff user) {
        String userId = isEmpty(req.param("userId")) ? user.id : req.param("userId");
        String[] keys = {"check_task", "maintain_work_order", "alarm_info", "everyday_task", "out_task",
                "xye_monitor_task", "xye_monitor_task_feedback", "pending_review"};
        Map<String, Object> counts = new LinkedHashMap<>();
        for (String key : keys) counts.put(key, 0);
        int backlog = 0, finished = 0, other = 0;
        for (Task t : data.tasks) {
            if (!t.executors.contains(userId)) continue;
            if (t.done) {
                finished++;
                continue;
            }
            if (counts.containsKey(t.category)) counts.put(t.category, (Integer) counts.get(t.category) + 1);
            else other++;
            if (!"pending_review".equals(t.category)) backlog++;
        }
        counts.put("backlog", backlog);
        counts.put("have_finished", finished);
        counts.put("other", other);
        return ok(counts);
    }

    private MockResponse editWorks(Staff user) {
        List<Menu> menus = new ArrayList<>(data.menus);
        menus.sort(Comparator.comparingInt(m -> Integer.parseInt(m.sort)));
        List<Object> all = new ArrayList<>();
        for (Menu m : menus) all.add(workBean(m, user));
        List<Object> home = new ArrayList<>();
        for (String id : user.commonApps) {
            Menu m = menu(id);
            if (m != null) home.add(workBean(m, user));
        }
        return ok(map("allList", all, "homeList", home));
    }

    private Map<String, Object> workBean(Menu m, Staff user) {
        int notHandle = 0;
        for (Task t : data.tasks) {
            if (!t.done && m.code.equals(t.menuCode) && t.executors.contains(user.id)) notHandle++;
        }
        return map("id", m.id, "title", m.title, "workType", m.workType, "iconId", m.iconId,
                "isHome", user.commonApps.contains(m.id) ? "1" : "0", "isDownload", "1", "link", m.link,
                "path", m.path, "sort", m.sort, "hasNotHandle", notHandle);
    }

    /** Body: EditDataWorks.DataBean; homeList (in its order) becomes the user's common apps. */
    private MockResponse saveEditWorks(Req req, Staff user) {
        if (req.json == null) return fail("参数错误");
        List<String> ids = new ArrayList<>();
        JsonElement home = req.json.get("homeList");
        JsonElement all = req.json.get("allList");
        JsonArray list = home != null && home.isJsonArray() ? home.getAsJsonArray()
                : all != null && all.isJsonArray() ? all.getAsJsonArray() : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (home == null && !(o.has("isHome") && "1".equals(o.get("isHome").getAsString()))) continue;
            String id = o.has("id") ? o.get("id").getAsString() : null;
            if (menu(id) != null && !ids.contains(id)) ids.add(id);
        }
        user.commonApps = ids;
        return ok(null, "保存成功");
    }

    private MockResponse share(Req req, Staff user, String category, String taskId, String toUserId) {
        Task task = null;
        for (Task t : data.tasks) if (t.id.equals(taskId) && t.category.equals(category)) task = t;
        if (task == null) return fail("任务不存在");
        Staff to = staffById.get(isEmpty(toUserId) ? user.id : toUserId);
        if (to == null) return fail("人员不存在");
        if (!task.executors.contains(to.id)) task.executors.add(to.id);
        shares.add(map("taskId", taskId, "category", category, "userId", to.id, "byUserId", user.id,
                "longitude", req.param("longitude"), "latitude", req.param("latitude")));
        pushMessage(to.id, "任务分享: " + task.title);
        if (task.menuCode != null) pushMenu(to.id, task.menuCode);
        return ok(null, "任务分享成功");
    }

    private MockResponse seekHelp(Req req) {
        double lng = parseDouble(req.param("longitude")), lat = parseDouble(req.param("latitude"));
        Station best = null;
        for (Station s : data.helpStations) {
            if (best == null || dist(s, lng, lat) < dist(best, lng, lat)) best = s;
        }
        if (best == null) return fail("未找到求助电话");
        return ok(best.phone);
    }

    private static double dist(Station s, double lng, double lat) {
        return (s.longitude - lng) * (s.longitude - lng) + (s.latitude - lat) * (s.latitude - lat);
    }

    /** Adds the points to the user's unfinished trace, opening one when there is none. */
    private MockResponse uploadPositions(Req req, Staff user) {
        JsonElement points = req.json == null ? null : req.json.get("pointList");
        if (points == null || !points.isJsonArray()) return fail("没有位置数据");
        Trace trace = openTrace(user.id);
        if (trace == null) trace = newTrace(user.id);
        for (JsonElement p : points.getAsJsonArray()) trace.points.add(p.getAsJsonObject());
        return ok(trace.points.size(), "上传成功");
    }

    private MockResponse notFinishedTrace(Req req, Staff user) {
        Trace trace = openTrace(isEmpty(req.param("userId")) ? user.id : req.param("userId"));
        if (trace == null) return ok(null);
        return ok(map("traceDetailId", trace.id, "restId", trace.restId, "restStartTime", trace.restStartTime,
                "restEndTime", trace.restEndTime));
    }

    private MockResponse popupFeedback(Req req, Staff user) {
        feedbacks.add(map("userId", user.id, "popupWindowType", req.param("popupWindowType"),
                "businessId", req.param("businessId"), "time", now()));
        return ok(null);
    }

    /** A face photo (any non-empty file, or a non-empty body) sent by a signed-in user passes. */
    private MockResponse faceAuth(Req req, Staff user) {
        Part part = req.file();
        if ((part == null || part.bytes.length == 0) && req.bodySize <= 2) return fail("未检测到人脸");
        return ok(map("userId", user.id, "realName", user.name), "认证成功");
    }

    private MockResponse upload(Req req, Staff user, String kind) {
        Part part = req.file();
        if (part == null) return fail("请选择文件");
        StoredFile f = store(part, user, kind, req.form.get("type"));
        return ok(map("id", f.id, "name", f.name, "link", link(f), "size", f.bytes.length), "上传成功");
    }

    private MockResponse editorUpload(Req req, Staff user) {
        Part part = req.file();
        if (part == null) return fail("请选择文件");
        return ok(map("link", link(store(part, user, "editor", null))), "上传成功");
    }

    private StoredFile store(Part part, Staff user, String kind, String type) {
        StoredFile f = new StoredFile();
        f.id = "f" + (counter++);
        f.name = part.filename;
        f.contentType = part.contentType == null ? "application/octet-stream" : part.contentType;
        f.bytes = part.bytes;
        f.kind = kind;
        f.type = type;
        f.userId = user == null ? null : user.id;
        files.put(f.id, f);
        return f;
    }

    private String link(StoredFile f) {
        return url() + "api/xye-manager/file/download/" + f.id;
    }

    private MockResponse download(String id) throws IOException {
        StoredFile f = id == null ? null : files.get(id);
        if (f == null) return json(404, envelope(false, 404, "文件不存在"));
        return new MockResponse().setHeader("Content-Type", f.contentType)
                .setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(f.name, "UTF-8").replace("+", "%20"))
                .setBody(new Buffer().write(f.bytes));
    }

    private void storeApk() {
        AppVersion v = data.appVersion;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<!-- APK stand-in " + v.versionName + " -->").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("assets/payload.bin"));
                byte[] payload = new byte[v.apkSize];
                new Random(v.versionCode).nextBytes(payload);
                zip.write(payload);
            }
            Part part = new Part();
            part.filename = "manager-" + v.versionName + ".apk";
            part.contentType = "application/vnd.android.package-archive";
            part.bytes = out.toByteArray();
            apkId = store(part, null, "apk", null).id;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A 48x48 PNG in a colour taken from the icon id. */
    private MockResponse icon(String id) throws IOException {
        byte[] png = icons.get(id);
        if (png == null) {
            int rgb = id.hashCode() & 0xFFFFFF;
            int size = 48;
            byte[] raw = new byte[size * (1 + size * 3)];
            for (int y = 0, i = 0; y < size; y++) {
                raw[i++] = 0;
                for (int x = 0; x < size; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            pngChunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            pngChunk(out, "IDAT", idat.toByteArray());
            pngChunk(out, "IEND", new byte[0]);
            png = out.toByteArray();
            icons.put(id, png);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png));
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new Buffer().writeInt(body.length).readByteArray());
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.write(typeBytes);
        out.write(body);
        out.write(new Buffer().writeInt((int) crc.getValue()).readByteArray());
    }

    // ---- WebSockets ----
    private MockResponse socket(HttpUrl url, String path) {
        String kind = path.equals("/websocket") ? SOCKET_MSG : path.equals("/menu/websocket") ? SOCKET_MENU
                : path.equals("/popup/window/websocket") ? SOCKET_POP : null;
        String userId = tokens.get(url.queryParameter("auth"));
        if (kind == null) return json(404, envelope(false, 404, "接口不存在"));
        if (userId == null) return json(401, envelope(false, 401, "登录已失效，请重新登录"));
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            private Sock sock;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.add(sock = new Sock(kind, userId, webSocket));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                sockets.remove(sock);
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets.remove(sock);
            }
        });
    }

    private void push(String kind, String userId, Object message) {
        String text = gson.toJson(message);
        for (Sock s : sockets) {
            if (s.kind.equals(kind) && (userId == null || userId.equals(s.userId))) s.webSocket.send(text);
        }
    }

    private void pushMessage(String userId, String text) {
        push(SOCKET_MSG, userId, map("code", "message", "msg", text));
    }

    private void pushMenu(String userId, String menuCode) {
        push(SOCKET_MENU, userId, map("success", true, "data", map("menuCode", menuCode, "moveWorkCode", menuCode)));
    }

    // ==== admin: change or read the state from outside the app (tests, runs) ====

    /** The next /api call (except menu icons and file downloads) answers with this HTTP status. */
    public synchronized void failNext(int httpCode) {
        failNextCode = httpCode;
    }

    /** Signs the account in without the app, as the login would; returns the token. */
    public synchronized String issueToken(String account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, byAccount(account).id);
        return token;
    }

    public synchronized String userId(String account) {
        return byAccount(account).id;
    }

    /** The last SMS code sent to the user (null when none is pending). */
    public synchronized String smsCode(String userId) {
        return smsCodes.get(userId);
    }

    /** A new notice for everyone; pushes the message socket. Returns its id. */
    public synchronized String addNotice(String title, int urgency) {
        Notice n = new Notice();
        n.id = "notice" + (counter++); // not "n<k>": the seed notices are n1..n3
        n.title = title;
        n.urgency = urgency;
        n.time = now();
        n.signedBy = new ArrayList<>();
        data.notices.add(n);
        pushMessage(null, "新公告: " + title);
        return n.id;
    }

    public synchronized boolean noticeSigned(String noticeId, String userId) {
        for (Notice n : data.notices) if (n.id.equals(noticeId)) return n.signedBy.contains(userId);
        return false;
    }

    /** A new to-do of a home-page category for the users; pushes the message (and menu) sockets. */
    public synchronized String addTask(String category, String menuCode, String title, String... userIds) {
        Task t = new Task();
        t.id = "t" + (counter++);
        t.category = category;
        t.menuCode = menuCode;
        t.title = title;
        t.executors = new ArrayList<>(Arrays.asList(userIds));
        data.tasks.add(t);
        for (String userId : userIds) {
            pushMessage(userId, "新任务: " + title);
            if (menuCode != null) pushMenu(userId, menuCode);
        }
        return t.id;
    }

    public synchronized void finishTask(String taskId) {
        for (Task t : data.tasks) {
            if (!t.id.equals(taskId)) continue;
            t.done = true;
            for (String userId : t.executors) {
                pushMessage(userId, "任务完成: " + t.title);
                if (t.menuCode != null) pushMenu(userId, t.menuCode);
            }
        }
    }

    /** Renames a workbench menu; pushes the menu socket of every user. */
    public synchronized void changeMenu(String menuId, String title) {
        Menu m = menu(menuId);
        m.title = title;
        pushMenu(null, m.code);
    }

    public synchronized List<String> commonApps(String userId) {
        return new ArrayList<>(staffById.get(userId).commonApps);
    }

    /** Pushes a popup to the user's popup socket; returns its businessId. */
    public synchronized String popup(String userId, String title, String content, String openMobileUrl, String type) {
        String businessId = "b" + (counter++);
        push(SOCKET_POP, userId, map("success", true, "data", map("title", title, "content", content,
                "openMobileUrl", openMobileUrl, "type", type, "businessId", businessId)));
        return businessId;
    }

    /** Popup feedbacks received: userId, popupWindowType, businessId, time. */
    public synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Task shares received: taskId, category, userId, byUserId, longitude, latitude. */
    public synchronized List<Map<String, Object>> shares() {
        return new ArrayList<>(shares);
    }

    /** Adds a daily report-safe slot at "HH:mm:ss"; returns its id (as "rs1" in the seed). */
    public synchronized String addReportSafeSlot(String time) {
        Slot slot = new Slot();
        slot.id = "slot" + (counter++); // not "rs<k>": the seed slots are rs1..rs3
        slot.time = time;
        data.reportSafeSlots.add(slot);
        return slot.id;
    }

    /** Marks today's slot (seed id such as "rs1") reported for the user. */
    public synchronized void reportSafe(String userId, String slotId) {
        reportedSafe.add(userId + "|" + slotId + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    public synchronized boolean reminded(String userId, String slotId) {
        return remindedSafe.contains(userId + "|" + slotId + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    /** Opens a trace for the user (as the trace page would); returns its id. */
    public synchronized String startTrace(String userId) {
        Trace open = openTrace(userId);
        return open != null ? open.id : newTrace(userId).id;
    }

    /** Starts a rest on the user's open trace, times as "yyyy-MM-dd HH:mm:ss". */
    public synchronized void startRest(String userId, String startTime, String endTime) {
        Trace trace = openTrace(userId);
        if (trace == null) trace = newTrace(userId);
        trace.restId = "r" + (counter++);
        trace.restStartTime = startTime;
        trace.restEndTime = endTime;
    }

    public synchronized void finishTrace(String userId) {
        Trace trace = openTrace(userId);
        if (trace != null) trace.finished = true;
    }

    /** Points uploaded into the trace (latitude, longitude, locTime, radius, speed), or null. */
    public synchronized List<JsonObject> tracePoints(String traceId) {
        for (Trace t : data.traces) if (t.id.equals(traceId)) return new ArrayList<>(t.points);
        return null;
    }

    /** Stored files: id, name, kind (log, image, file, editor, apk), type, userId, size. */
    public synchronized List<Map<String, Object>> files() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (StoredFile f : files.values()) {
            list.add(map("id", f.id, "name", f.name, "kind", f.kind, "type", f.type, "userId", f.userId, "size", f.bytes.length));
        }
        return list;
    }

    public synchronized byte[] fileBytes(String fileId) {
        return files.get(fileId).bytes;
    }

    /** Replaces the app version offered (a new APK file is generated). */
    public synchronized void setAppVersion(int versionCode, String versionName, String content) {
        data.appVersion.versionCode = versionCode;
        data.appVersion.versionName = versionName;
        data.appVersion.content = content;
        storeApk();
    }

    /** Open sockets of a kind (SOCKET_MSG, SOCKET_MENU, SOCKET_POP) for the user (null: all). */
    public int socketCount(String kind, String userId) {
        int n = 0;
        for (Sock s : sockets) if (s.kind.equals(kind) && (userId == null || userId.equals(s.userId))) n++;
        return n;
    }

    // ---- helpers ----
    private Staff userOf(String header) {
        if (header == null) return null;
        String token = header.startsWith("Bearer ") ? header.substring(7) : header;
        String id = tokens.get(token.trim());
        return id == null ? null : staffById.get(id);
    }

    private Staff byAccount(String account) {
        for (Staff s : data.staff) if (account != null && account.equals(s.account)) return s;
        return null;
    }

    private Dept dept(String id) {
        for (Dept d : data.depts) if (d.id.equals(id)) return d;
        return null;
    }

    private Menu menu(String id) {
        for (Menu m : data.menus) if (m.id.equals(id)) return m;
        return null;
    }

    private Trace openTrace(String userId) {
        for (Trace t : data.traces) if (t.userId.equals(userId) && !t.finished) return t;
        return null;
    }

    private Trace newTrace(String userId) {
        Trace t = new Trace();
        t.id = "tr" + (counter++);
        t.userId = userId;
        t.points = new ArrayList<>();
        data.traces.add(t);
        return t;
    }

    private MockResponse ok(Object value) {
        return ok(value, "操作成功");
    }

    private MockResponse ok(Object value, String msg) {
        JsonObject o = envelope(true, 200, msg);
        if (value != null) o.add("data", gson.toJsonTree(value));
        return json(200, o);
    }

    private MockResponse fail(String msg) {
        return json(200, envelope(false, 400, msg));
    }

    private static JsonObject envelope(boolean success, int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        return o;
    }

    private MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(gson.toJson(body));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request's parameters: query, form fields, a JSON object body, multipart parts. */
    private static class Req {
        final HttpUrl url;
        final Map<String, String> form = new HashMap<>();
        final List<Part> parts = new ArrayList<>();
        final long bodySize;
        JsonObject json;

        Req(RecordedRequest request) throws IOException {
            url = request.getRequestUrl();
            byte[] body = request.getBody().readByteArray();
            bodySize = body.length;
            String type = String.valueOf(request.getHeader("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.contains("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (type.contains("x-www-form-urlencoded")) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } else if (text.trim().startsWith("{")) {
                json = JsonParser.parseString(text).getAsJsonObject();
            }
        }

        String param(String name) {
            String value = url.queryParameter(name);
            if (value == null) value = form.get(name);
            if (value == null && json != null && json.has(name) && json.get(name).isJsonPrimitive()) value = json.get(name).getAsString();
            return value;
        }

        Part file() {
            return parts.isEmpty() ? null : parts.get(0);
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
            Pattern attr = Pattern.compile("(\\w+)=\"([^\"]*)\"");
            while (pos >= 0) {
                int start = pos + delimiter.length - 2;
                if (start + 1 >= body.length || body[start] == '-') break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, headerEnd + 4);
                if (headerEnd < 0 || next < 0) break;
                Part part = new Part();
                for (String line : new String(body, start + 2, headerEnd - start - 2, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-type:")) part.contentType = line.substring(13).trim();
                    if (lower.startsWith("content-disposition:")) {
                        Matcher m = attr.matcher(line);
                        while (m.find()) {
                            if (m.group(1).equals("name")) part.name = m.group(2);
                            if (m.group(1).equals("filename")) part.filename = m.group(2);
                        }
                    }
                }
                part.bytes = Arrays.copyOfRange(body, headerEnd + 4, next);
                if (part.filename == null) form.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
                else parts.add(part);
                pos = next + 2;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    private static class Part {
        String name, filename, contentType;
        byte[] bytes;
    }

    private static class StoredFile {
        String id, name, contentType, kind, type, userId;
        byte[] bytes;
    }

    private static class Sock {
        final String kind, userId;
        final WebSocket webSocket;

        Sock(String kind, String userId, WebSocket webSocket) {
            this.kind = kind;
            this.userId = userId;
            this.webSocket = webSocket;
        }
    }

    // ---- seed (backend-data.json) ----
    private static class Data {
        List<Dept> depts;
        List<Staff> staff;
        List<Button> buttons;
        Map<String, List<DictItem>> dicts;
        List<Menu> menus;
        List<Task> tasks;
        List<Notice> notices;
        List<Slot> reportSafeSlots;
        Map<String, JsonElement> params;
        AppVersion appVersion;
        List<Station> helpStations;
        List<Trace> traces;
    }

    private static class Dept {
        String id, parentId, title;
    }

    private static class Staff {
        String id, account, password, name, deptId, sex, birthdate, phone, email, staffId, postName, joinDate,
                education, extNo, ophNo, mpNo, address, avatar;
        List<String> buttons, commonApps;
    }

    private static class Button {
        String code, name;
    }

    private static class DictItem {
        String dictKey, dictValue;
    }

    private static class Menu {
        String id, code, title, workType, iconId, path, sort, link;
    }

    private static class Task {
        String id, category, menuCode, title;
        List<String> executors;
        boolean done;
    }

    private static class Notice {
        String id, title, time;
        int urgency;
        List<String> signedBy;
    }

    private static class Slot {
        String id, time;
    }

    private static class AppVersion {
        String code, versionName, content;
        int versionCode, apkSize;
    }

    private static class Station {
        String name, phone;
        double longitude, latitude;
    }

    private static class Trace {
        String id, userId, restId, restStartTime, restEndTime;
        boolean finished;
        List<JsonObject> points;
    }
}

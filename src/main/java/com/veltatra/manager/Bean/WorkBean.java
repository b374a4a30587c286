/*
 * Describes one entry in a work or app grid. Some fields are read from a JSON array, while local
 * state covers an icon resource, a pending count and an added flag. getWorkBeans turns each JSON
 * object into a bean, and getHomeWorkBeans keeps only the entries flagged for the home page. Two
 * factory methods build the local scan and more entries, which set only a title, icon and type.
 * The is* checks compare string fields with fixed values through Objects.equals, so a null field
 * gives false instead of throwing.
 */
package com.veltatra.manager.Bean;

import com.veltatra.manager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkBean {
    private String id;
    private String title;
    private String workType;// navigate, scan, more
    private String iconId;
    private String isHome;// 1：首页选项，0：非首页选项
    private String isDownload;// -- 0，下载；1，在线
    private String link;
    private String path;
    private String sort;
    /**
     * getWorkBeans never reads this field, isAdded or iconResId, so they start at 0 or false until
     * a caller sets them.
     */
    private int hasNotHandle;
    private boolean isAdded;
    private int iconResId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getIsHome() {
        return isHome;
    }

    public void setIsHome(String isHome) {
        this.isHome = isHome;
    }

    public String getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(String isDownload) {
        this.isDownload = isDownload;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getHasNotHandle() {
        return hasNotHandle;
    }

    public void setHasNotHandle(int hasNotHandle) {
        this.hasNotHandle = hasNotHandle;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Falls back to a placeholder when no icon was set, since 0 is the unset default for an int
     * and is never a valid Android resource id.
     */
    public int getIconResIdWithDefault() {
        if (0 == iconResId) {
            return R.mipmap.img_work_placeholder;
        } else {
            return iconResId;
        }
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public boolean isScan() {
        return Objects.equals(LOCAL_WORK_TYPE_SCAN, workType);
    }

    public boolean isMore() {
        return Objects.equals(LOCAL_WORK_TYPE_MORE, workType);
    }

    /**
     * Only the exact string "1" marks a home option. "0", an empty string or null all give false.
     */
    public boolean isHomeOption() {
        return Objects.equals("1", isHome);
    }

    public static final String LOCAL_WORK_TYPE_SCAN = "scan";
    public static final String LOCAL_WORK_TYPE_MORE = "more";

    /**
     * Leaves id, path and link null, so isHomeOption is false for this entry and it can be told
     * apart only by its workType.
     */
    public static WorkBean getScanWorkBean() {
        WorkBean workBean = new WorkBean();
        workBean.setTitle("扫一扫");
        workBean.setIconResId(R.mipmap.home_common_app_scan);
        workBean.setWorkType(LOCAL_WORK_TYPE_SCAN);
        return workBean;
    }

    public static WorkBean getMoreWorkBean() {
        WorkBean workBean = new WorkBean();
        workBean.setTitle("更多");
        workBean.setIconResId(R.mipmap.home_common_app_more);
        workBean.setWorkType(LOCAL_WORK_TYPE_MORE);
        return workBean;
    }

    /**
     * Requires an exact, case-sensitive match of the whole path. A null path gives false.
     */
    public boolean isPreventiveTrialScan() {
        return Objects.equals(path, "preventiveTrial/scan");
    }

    public boolean isWaterMarkCamera() {
        return Objects.equals(path, "watermarkCamera");
    }

    /**
     * array must not be null, because getWorkBeans calls array.length() on it. Entries keep their
     * JSON order, and those whose isHome is not "1" are dropped.
     */
    public static List<WorkBean> getHomeWorkBeans(JSONArray array) {
        List<WorkBean> list = getWorkBeans(array);

        List<WorkBean> homeWorkBeans = new ArrayList<>();
        if (null == list || list.isEmpty()) {
            return homeWorkBeans;
        }
        for (WorkBean workBean : list) {
            if (workBean.isHomeOption()) {
                homeWorkBeans.add(workBean);
            }
        }
        return homeWorkBeans;
    }

    public static List<WorkBean> getWorkBeans(JSONArray array) {
        // The capacity is the array length, which is the most entries that can be added.
        List<WorkBean> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // a bad entry is skipped, the rest are still read
            try {
                JSONObject object = array.getJSONObject(i);
                WorkBean workBean = new WorkBean();
                // optString with "" as the fallback turns a missing key into an empty string, so
                // each of these string fields is non-null. A non-string value is converted to its
                // text, so a sort of 3 becomes "3".
                workBean.setId(object.optString("id", ""));
                workBean.setTitle(object.optString("title", ""));
                workBean.setWorkType(object.optString("workType", ""));
                workBean.setIconId(object.optString("iconId", ""));
                workBean.setIsHome(object.optString("isHome", ""));
                workBean.setIsDownload(object.optString("isDownload", ""));
                workBean.setLink(object.optString("link", ""));
                workBean.setPath(object.optString("path", ""));
                workBean.setSort(object.optString("sort", ""));
                list.add(workBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}

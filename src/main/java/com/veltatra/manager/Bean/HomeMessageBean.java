/*
 * Builds the count tiles for a home screen, where each tile has a title string, an icon, a color
 * resource, a count and a type id. getHomeInitMessageBeans gives the eight home tiles with zero
 * counts. getHomeMessageBeans gives the same eight tiles in the same order, filled from a
 * DataHomeMessage.HomeMessage plus a to-do count from the caller. getWorkOrderMessageBeans splits
 * the fifth tile's total into four tiles. The type id is fixed when a tile is built and is read
 * only through the is* checks, so callers can tell tiles apart without relying on list position.
 */
package com.veltatra.manager.Bean;

import com.veltatra.manager.Bean.jsondata.DataHomeMessage;
import com.veltatra.manager.R;

import java.util.ArrayList;
import java.util.List;

public class HomeMessageBean {

    /**
     * Uses the same titles, icons, colors and order as getHomeMessageBeans but sets every count to
     * 0. Tiles 1 to 6 share color 1, while tiles 7 and 8 use colors 2 and 3.
     */
    public static List<HomeMessageBean> getHomeInitMessageBeans() {
        List<HomeMessageBean> data = new ArrayList<>(8);
        data.add(new HomeMessageBean(R.string.home_message_1, R.mipmap.icon_home_msg_1, R.color.home_message_color_1, 0, TYPE_TODO_TASKS));
        data.add(new HomeMessageBean(R.string.home_message_2, R.mipmap.icon_home_msg_2, R.color.home_message_color_1, 0, TYPE_PATROL_TASK));
        data.add(new HomeMessageBean(R.string.home_message_3, R.mipmap.icon_home_msg_3, R.color.home_message_color_1, 0, TYPE_ALARM));
        data.add(new HomeMessageBean(R.string.home_message_4, R.mipmap.icon_home_msg_4, R.color.home_message_color_1, 0, TYPE_REPAIR_ORDER));
        data.add(new HomeMessageBean(R.string.home_message_5, R.mipmap.icon_home_msg_5, R.color.home_message_color_1, 0, TYPE_TASK_ORDER));
        data.add(new HomeMessageBean(R.string.home_message_6, R.mipmap.icon_home_msg_6, R.color.home_message_color_1, 0, TYPE_OTHER));
        data.add(new HomeMessageBean(R.string.home_message_7, R.mipmap.icon_home_msg_7, R.color.home_message_color_2, 0, TYPE_TOBE_READ));
        data.add(new HomeMessageBean(R.string.home_message_8, R.mipmap.icon_home_msg_8, R.color.home_message_color_3, 0, TYPE_DONE_TASKS));
        return data;
    }

    public static List<HomeMessageBean> getHomeMessageBeans(DataHomeMessage.HomeMessage message, int todos) {
        // The task-order tile shows the sum of the four counts that getWorkOrderMessageBeans lists
        // one by one, so 2 + 1 + 0 + 3 gives 6. This is plain int addition, so a very large total
        // would wrap to a negative number.
        int taskOrder = message.getEverydayTask() + message.getOutTask()
                + message.getXyeMonitorTask() + message.getXyeMonitorTaskFeedback();
        // The capacity of 8 matches the eight tiles added below, and their order sets the display
        // order.
        List<HomeMessageBean> data = new ArrayList<>(8);
        data.add(new HomeMessageBean(R.string.home_message_1, R.mipmap.icon_home_msg_1, R.color.home_message_color_1, todos, TYPE_TODO_TASKS));
        data.add(new HomeMessageBean(R.string.home_message_2, R.mipmap.icon_home_msg_2, R.color.home_message_color_1, message.getCheckTask(), TYPE_PATROL_TASK));
        data.add(new HomeMessageBean(R.string.home_message_3, R.mipmap.icon_home_msg_3, R.color.home_message_color_1, message.getAlarmInfo(), TYPE_ALARM));
        data.add(new HomeMessageBean(R.string.home_message_4, R.mipmap.icon_home_msg_4, R.color.home_message_color_1, message.getMaintainWorkOrder(), TYPE_REPAIR_ORDER));
        data.add(new HomeMessageBean(R.string.home_message_5, R.mipmap.icon_home_msg_5, R.color.home_message_color_1, taskOrder, TYPE_TASK_ORDER));
        data.add(new HomeMessageBean(R.string.home_message_6, R.mipmap.icon_home_msg_6, R.color.home_message_color_1, message.getOther(), TYPE_OTHER));
        data.add(new HomeMessageBean(R.string.home_message_7, R.mipmap.icon_home_msg_7, R.color.home_message_color_2, message.getPendingReview(), TYPE_TOBE_READ));
        data.add(new HomeMessageBean(R.string.home_message_8, R.mipmap.icon_home_msg_8, R.color.home_message_color_3, message.getHaveFinished(), TYPE_DONE_TASKS));
        return data;
    }

    /**
     * The four terms of the task-order total, one tile each.
     */
    public static List<HomeMessageBean> getWorkOrderMessageBeans(DataHomeMessage.HomeMessage message) {
        // All four tiles use color 4. The list order places the monitor task (type 12) before its
        // feedback (type 11), which differs from the order of the type ids.
        List<HomeMessageBean> data = new ArrayList<>(4);
        data.add(new HomeMessageBean(R.string.home_message_everyday_task, R.mipmap.icon_home_msg_9, R.color.home_message_color_4, message.getEverydayTask(), TYPE_EVERYDAY_TASK));
        data.add(new HomeMessageBean(R.string.home_message_out_task, R.mipmap.icon_home_msg_10, R.color.home_message_color_4, message.getOutTask(), TYPE_OUT_TASK));
        data.add(new HomeMessageBean(R.string.home_message_xye_monitor_task, R.mipmap.icon_home_msg_12, R.color.home_message_color_4, message.getXyeMonitorTask(), TYPE_XYE_MONITOR_TASK));
        data.add(new HomeMessageBean(R.string.home_message_xye_monitor_task_feedback, R.mipmap.icon_home_msg_11, R.color.home_message_color_4, message.getXyeMonitorTaskFeedback(), TYPE_XYE_MONITOR_TASK_FEEDBACK));
        return data;
    }

    /**
     * Type ids tested by the is* methods; they must stay distinct. 1 to 8 are the home tiles and 9
     * to 12 the work-order tiles.
     */
    public static final int TYPE_TODO_TASKS = 1;
    public static final int TYPE_PATROL_TASK = 2;
    public static final int TYPE_ALARM = 3;
    public static final int TYPE_REPAIR_ORDER = 4;
    public static final int TYPE_TASK_ORDER = 5;
    public static final int TYPE_OTHER = 6;
    public static final int TYPE_TOBE_READ = 7;
    public static final int TYPE_DONE_TASKS = 8;
    public static final int TYPE_EVERYDAY_TASK = 9;
    public static final int TYPE_OUT_TASK = 10;
    public static final int TYPE_XYE_MONITOR_TASK_FEEDBACK = 11;
    public static final int TYPE_XYE_MONITOR_TASK = 12;

    private int titleResId;
    private int iconResId;
    private int colorResId;
    private int num;
    /**
     * There is no setter, so the type stays fixed after construction. An is* check matches only
     * when the type is one of the TYPE_ constants.
     */
    private int type;

    /**
     * Stores every argument as given, and resource ids are not checked.
     */
    public HomeMessageBean(int titleResId, int iconResId, int colorResId, int num, int type) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.colorResId = colorResId;
        this.num = num;
        this.type = type;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getColorResId() {
        return colorResId;
    }

    public void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }

    public int getNum() {
        return num;
    }

    /**
     * Updates a tile's count in place without rebuilding the list, and leaves its type and
     * position unchanged.
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Each is* check compares the stored type with a single constant. Type 6 (TYPE_OTHER) has no
     * check, so a tile of that type answers false to all of them.
     */
    public boolean isAlarm() {
        return TYPE_ALARM == type;
    }

    public boolean isRepairOrder() {
        return TYPE_REPAIR_ORDER == type;
    }

    public boolean isPatrolTask() {
        return TYPE_PATROL_TASK == type;
    }

    public boolean isTodoTasks() {
        return TYPE_TODO_TASKS == type;
    }

    public boolean isDoneTasks() {
        return TYPE_DONE_TASKS == type;
    }

    public boolean isToBeRead() {
        return TYPE_TOBE_READ == type;
    }

    public boolean isTaskOrder() {
        return TYPE_TASK_ORDER == type;
    }

    public boolean isEverydayTask() {
        return TYPE_EVERYDAY_TASK == type;
    }

    public boolean isOutTask() {
        return TYPE_OUT_TASK == type;
    }

    public boolean isMonitorTaskFeedback() {
        return TYPE_XYE_MONITOR_TASK_FEEDBACK == type;
    }

    public boolean isMonitorTask() {
        return TYPE_XYE_MONITOR_TASK == type;
    }
}

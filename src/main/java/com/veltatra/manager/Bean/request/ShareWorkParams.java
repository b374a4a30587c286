/*
 * Builds a request to share a task with another user at a given position; coordinates stay
 * strings. Two factories fill different id fields, and the fields they skip are left null.
 */
package com.veltatra.manager.Bean.request;

public class ShareWorkParams {
    private String checkTaskDetailId;
    private String taskDetailId;
    private String useId;
    private String userId;
    private String longitude;
    private String latitude;

    public ShareWorkParams(String checkTaskDetailId, String taskDetailId, String useId, String userId, String longitude, String latitude) {
        this.checkTaskDetailId = checkTaskDetailId;
        this.taskDetailId = taskDetailId;
        this.useId = useId;
        this.userId = userId;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Patrol variant: sets checkTaskDetailId and puts the target user in useId, leaving
     * taskDetailId and userId null.
     */
    public static ShareWorkParams getPatrolShareWorkParams(String checkTaskDetailId, String toUserId, String longitude, String latitude) {
        return new ShareWorkParams(checkTaskDetailId, null, toUserId, null, longitude, latitude);
    }

    /**
     * Maintenance variant: sets taskDetailId and puts the target user in userId, leaving
     * checkTaskDetailId and useId null.
     */
    public static ShareWorkParams getMaintenanceShareWorkParams(String taskDetailId, String toUserId, String longitude, String latitude) {
        return new ShareWorkParams(null, taskDetailId, null, toUserId, longitude, latitude);
    }
}

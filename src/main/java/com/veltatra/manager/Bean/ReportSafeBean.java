/*
 * Reads a safety-report record's reference time, state and reminder flag, and works out when to
 * hint and whether the report counts as done.
 */
package com.veltatra.manager.Bean;

import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTimeTool;

public class ReportSafeBean {

    private String id;
    private String standardTime;
    private String state;
    private String remind;// 0 - not; 1 - yes

    public String getId() {
        return id;
    }

    /**
     * Returns standardTime in milliseconds plus 30 minutes (30 × 60 × 1000 = 1,800,000 ms), or 0
     * when the time string is empty.
     */
    public long getReportSafeHintTime() {
        if (RxDataTool.isEmpty(standardTime)) {
            return 0;
        }
        long time = RxTimeTool.string2Milliseconds(standardTime);
        return time + 30 * 60 * 1000;
    }

    public boolean isReportedSafe() {
        // A non-numeric state counts as reported. A numeric state counts only when it equals 1, so
        // "0" gives false.
        if (!RxDataTool.isNumber(state)) {
            return true;
        }
        return 1 == Integer.parseInt(state);
    }

    public boolean isRemind() {
        return !RxDataTool.isEmpty(remind) && remind.equals("1");
    }

    /**
     * Marks the reminder as given, so isRemind returns true afterwards.
     */
    public void setHasRemind() {
        this.remind = "1";
    }

    @Override
    public String toString() {
        return "ReportSafeBean{" +
                "id='" + id + '\'' +
                ", standardTime='" + standardTime + '\'' +
                ", state='" + state + '\'' +
                ", remind='" + remind + '\'' +
                '}';
    }
}

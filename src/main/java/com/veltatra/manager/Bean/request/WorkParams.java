/*
 * Holds work list query filters and paging, and offers two factories for the common cases.
 */
package com.veltatra.manager.Bean.request;

public class WorkParams {
    private String title;
    //工作类型
    private String workType;
    private String isHome;

    private int pageNum;
    private int pageSize;

    public WorkParams(String title, String workType, String isHome) {
        this.title = title;
        this.workType = workType;
        this.isHome = isHome;
        // With the filter constructor, paging always starts at page 1 with up to 100 items.
        this.pageNum = 1;
        this.pageSize = 100;
    }

    public WorkParams(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    public static WorkParams getDefaultParams() {
        // All three filters are empty strings, which differ from the null filters that
        // getWorkParams leaves.
        return new WorkParams("", "", "");
    }

    public static WorkParams getWorkParams() {
        // A page size of Integer.MAX_VALUE asks for all items on page 1; title, workType and
        // isHome stay null.
        return new WorkParams(1, Integer.MAX_VALUE);
    }
}

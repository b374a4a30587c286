package com.veltatra.manager.Bean;

import java.util.List;

/**
 * 部门树节点 (getDeptTree), JSON: id, parentId, title, children. A root department has parentId "0".
 */
public class DeptBean {
    private String id;
    private String parentId;
    private String title;
    private List<DeptBean> children;

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public List<DeptBean> getChildren() {
        return children;
    }

    /**
     * 是否顶级部门
     */
    public boolean isTopDept() {
        return "0".equals(parentId);
    }
}

/*
 * Serializable dictionary entry with an id, a parent id, a code and a key–value pair. children
 * holds nested entries of the same type, so the entries can form a tree.
 */
package com.veltatra.manager.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 系统字典类
 */
public class SystemDictBean implements Serializable {

    private String id;

    private String parentId;

    private String code;

    private String dictKey;

    private String dictValue;

    private List<SystemDictBean> children;

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getCode() {
        return code;
    }

    public String getDictKey() {
        return dictKey;
    }

    public String getDictValue() {
        return dictValue;
    }

    /**
     * Returns the stored list itself, which is null if nothing was set.
     */
    public List<SystemDictBean> getChildren() {
        return children;
    }
}

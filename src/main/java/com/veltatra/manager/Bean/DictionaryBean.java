package com.veltatra.manager.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据字典项 (getDictionary), JSON: dictKey, dictValue
 */
public class DictionaryBean {
    private String dictKey;
    private String dictValue;
    /**
     * Filled locally by WorkFragment with the works of this type; transient, so Gson neither reads
     * nor writes it, and the default constructor Gson uses keeps it non-null.
     */
    private transient List<WorkBean> workBeans = new ArrayList<>();

    public String getDictKey() {
        return dictKey;
    }

    public String getDictValue() {
        return dictValue;
    }

    public List<WorkBean> getWorkBeans() {
        return workBeans;
    }
}

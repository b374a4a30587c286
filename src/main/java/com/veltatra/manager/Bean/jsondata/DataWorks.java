/*
 * BaseJsonData whose payload is a nested DataBean holding one pageData list of WorkBean, readable
 * through getPageData only.
 */
package com.veltatra.manager.Bean.jsondata;

import com.veltatra.manager.Bean.WorkBean;

import java.util.List;

public class DataWorks extends BaseJsonData<DataWorks.DataBean> {

    public static class DataBean {
        private List<WorkBean> pageData;

        public List<WorkBean> getPageData() {
            return pageData;
        }
    }
}

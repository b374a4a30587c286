/*
 * BaseJsonData whose payload is a nested DataBean holding a records list of BookBean items,
 * exposed only through getters.
 */
package com.veltatra.manager.Bean.jsondata;

import com.veltatra.manager.Bean.BookBean;

import java.util.List;

public class DataDeptBooks extends BaseJsonData<DataDeptBooks.DataBean> {
    public static class DataBean {
        private List<BookBean> records;

        public List<BookBean> getRecords() {
            return records;
        }

    }
}

/*
 * BaseJsonData whose payload holds two WorkBean lists, allList and homeList, each readable and
 * replaceable.
 */
package com.veltatra.manager.Bean.jsondata;

import com.veltatra.manager.Bean.WorkBean;

import java.util.List;

public class EditDataWorks extends BaseJsonData<EditDataWorks.DataBean> {

    public static class DataBean {
        private List<WorkBean> allList;
        private List<WorkBean> homeList;

        public List<WorkBean> getAllList() {
            return allList;
        }

        /**
         * The setters store the given list reference directly, so later changes to that list show
         * through the getters.
         */
        public void setAllList(List<WorkBean> allList) {
            this.allList = allList;
        }

        public List<WorkBean> getHomeList() {
            return homeList;
        }

        public void setHomeList(List<WorkBean> homeList) {
            this.homeList = homeList;
        }
    }
}

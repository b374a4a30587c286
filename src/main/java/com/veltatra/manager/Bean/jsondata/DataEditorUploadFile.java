/*
 * Upload response envelope whose data carries only the link of the stored image.
 */
package com.veltatra.manager.Bean.jsondata;

/**
 * 富文本编辑器上传图片的结果
 */
public class DataEditorUploadFile extends BaseJsonData<DataEditorUploadFile.DataBean> {

    public static class DataBean {
        //图片链接
        private String link;

        public String getLink() {
            return link;
        }
    }
}

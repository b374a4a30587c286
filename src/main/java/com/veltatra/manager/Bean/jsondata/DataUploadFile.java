package com.veltatra.manager.Bean.jsondata;

/**
 * 上传文件的结果, 整个对象转成json交给网页: id 为文件ID(下载时使用), name 文件名, link 下载链接, size 字节数
 */
public class DataUploadFile extends BaseJsonData<DataUploadFile> {
    private String id;
    private String name;
    private String link;
    private long size;
}

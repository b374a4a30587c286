package com.veltatra.manager.Bean.jsondata;

/**
 * 内容为字符串的对象
 */
public class DataBaseString extends BaseJsonData<String> {
}

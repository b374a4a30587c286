package com.veltatra.manager.Bean.jsondata;

/**
 * 内容为数字的对象
 */
public class DataBaseInt extends BaseJsonData<Integer> {
}

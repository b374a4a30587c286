package com.veltatra.manager.Bean.jsondata;

/**
 *  获取求助单位电话
 */
public class DataSeekHelp extends BaseJsonData<String>{
}

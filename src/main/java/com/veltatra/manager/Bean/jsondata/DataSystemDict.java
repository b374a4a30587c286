/*
 * BaseJsonData whose payload is a list of SystemDictBean items.
 */
package com.veltatra.manager.Bean.jsondata;

import com.veltatra.manager.Bean.SystemDictBean;

import java.util.List;

public class DataSystemDict extends BaseJsonData<List<SystemDictBean>> {
}

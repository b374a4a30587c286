/*
 * BaseJsonData whose payload is a list of DictionaryBean items.
 */
package com.veltatra.manager.Bean.jsondata;

import com.veltatra.manager.Bean.DictionaryBean;

import java.util.List;

public class DataWorkBenchDicts extends BaseJsonData<List<DictionaryBean>> {
}

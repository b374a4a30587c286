/*
 * BaseJsonData whose payload is a list of DeptBean items.
 */
package com.veltatra.manager.Bean.jsondata;

import com.veltatra.manager.Bean.DeptBean;

import java.util.List;

public class DataDeptTree extends BaseJsonData<List<DeptBean>> {
}

package com.veltatra.manager.Bean.jsondata;

import com.veltatra.manager.Bean.ButtonPermissionBean;

import java.util.List;

/**
 * 按钮权限的Data
 */
public class DataButtonPermission extends BaseJsonData<List<ButtonPermissionBean>> {
}

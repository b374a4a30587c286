/*
 * The data is kept as a raw JsonObject, so the token and the user fields can both be read from the
 * same object.
 */
package com.veltatra.manager.Bean.jsondata;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltatra.manager.Bean.UserBean;

/**
 * 登录返回: data 里是 access_token 和用户的字段 (user_id, real_name, account, avatar)
 */
public class DataLogin extends BaseJsonData<JsonObject> {

    public String getToken() {
        JsonElement token = getData() == null ? null : getData().get("access_token");
        // Yields null for missing data, a missing key or a JSON null, instead of throwing.
        return token == null || token.isJsonNull() ? null : token.getAsString();
    }

    public UserBean getUser() {
        // Gson fills the UserBean from matching keys; null data gives null.
        return new Gson().fromJson(getData(), UserBean.class);
    }
}

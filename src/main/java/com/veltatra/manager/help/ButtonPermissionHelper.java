/*
 * Keeps a flat set of button permission codes. syncButtonPermissions walks the returned tree into
 * a map, swaps it into memory, saves it as JSON and posts a GetButtonPermissionEvent with the
 * outcome. getButtonPermissions serves the in-memory map and loads it lazily from
 * SharedPreferences after a restart. A failed sync posts false and keeps the previous map.
 */
package com.veltatra.manager.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatra.manager.App;
import com.veltatra.manager.Bean.ButtonPermissionBean;
import com.veltatra.manager.Bean.event.GetButtonPermissionEvent;
import com.veltatra.manager.Bean.jsondata.DataButtonPermission;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按钮权限: 按钮 code -> true, 保存在内存和 SharedPreferences 里, 给网页读取
 */
public class ButtonPermissionHelper {

    private static final String SP_NAME = "button_permission";
    private static final String KEY_PERMISSIONS = "permissions";

    private static ButtonPermissionHelper instance;
    /**
     * Null until a sync succeeds or a read loads it from storage. Every value is true, so only the
     * presence of a key carries meaning.
     */
    private Map<String, Boolean> mPermissions;

    public static ButtonPermissionHelper getInstance() {
        if (instance == null) {
            instance = new ButtonPermissionHelper();
        }
        return instance;
    }

    public void syncButtonPermissions() {
        RetrofitClient.getInstance().getAsync(DataButtonPermission.class, HttpConfig.RequestUrl.getButtonPermissions())
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataButtonPermission>() {
                    @Override
                    public void onSucessed(DataButtonPermission data) {
                        // A null body or success=false is treated like a network failure: the
                        // event reports false, and the old map is kept.
                        if (data == null || !data.isSuccess()) {
                            EventBus.getDefault().post(new GetButtonPermissionEvent(false));
                            return;
                        }
                        Map<String, Boolean> map = new HashMap<>();
                        addPermissions(map, data.getData());
                        // The map is fully built before it is assigned, so readers never see a
                        // half-filled one.
                        mPermissions = map;
                        // Saved after the in-memory swap, so a later process start reads the same
                        // codes back.
                        getSp().edit().putString(KEY_PERMISSIONS, new Gson().toJson(map)).apply();
                        EventBus.getDefault().post(new GetButtonPermissionEvent(true));
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable e) {
                        EventBus.getDefault().post(new GetButtonPermissionEvent(false));
                    }
                }));
    }

    public Map<String, Boolean> getButtonPermissions() {
        if (mPermissions == null) {
            // Returns null when nothing has been saved yet, because Gson maps a null string to
            // null.
            mPermissions = new Gson().fromJson(getSp().getString(KEY_PERMISSIONS, null),
                    new TypeToken<Map<String, Boolean>>() {}.getType());
        }
        return mPermissions;
    }

    //权限是一棵树, 每一级的 code 都算
    private void addPermissions(Map<String, Boolean> map, List<ButtonPermissionBean> list) {
        // Null children end the recursion for that branch.
        if (list == null) return;
        for (ButtonPermissionBean bean : list) {
            // Nodes without a code are skipped but their children are still walked. A duplicate
            // code collapses into one key.
            if (bean.getCode() != null) {
                map.put(bean.getCode(), true);
            }
            addPermissions(map, bean.getChildren());
        }
    }

    private SharedPreferences getSp() {
        return App.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}

/*
 * Caches the system dictionary list. syncSystemDicts replaces the in-memory list with the
 * server's, saves it as JSON and posts GetSystemDictEvent with true or false. getSystemDictsByCode
 * lazily loads the saved list after a restart and scans the whole list for the code on every call.
 */
package com.veltatra.manager.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatra.manager.App;
import com.veltatra.manager.Bean.SystemDictBean;
import com.veltatra.manager.Bean.event.GetSystemDictEvent;
import com.veltatra.manager.Bean.jsondata.DataSystemDict;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 系统字典: 所有字典项在一个列表里, 按 code 区分字典; 保存在内存和 SharedPreferences 里
 */
public class DictHelper {

    private static final String SP_NAME = "system_dict";
    private static final String KEY_DICTS = "dicts";

    private static DictHelper instance;
    private List<SystemDictBean> mDicts;

    public static DictHelper getInstance() {
        if (instance == null) {
            instance = new DictHelper();
        }
        return instance;
    }

    public void syncSystemDicts() {
        RetrofitClient.getInstance().getAsync(DataSystemDict.class, HttpConfig.RequestUrl.getSystemDicts())
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataSystemDict>() {
                    @Override
                    public void onSucessed(DataSystemDict data) {
                        // Unlike the button permission sync, null data also counts as failure
                        // here. In every failure case the previous list is kept.
                        if (data == null || !data.isSuccess() || data.getData() == null) {
                            EventBus.getDefault().post(new GetSystemDictEvent(false));
                            return;
                        }
                        // Memory is updated before the JSON copy is saved, so lookups right after
                        // the event already see the new list.
                        mDicts = data.getData();
                        getSp().edit().putString(KEY_DICTS, new Gson().toJson(mDicts)).apply();
                        EventBus.getDefault().post(new GetSystemDictEvent(true));
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable e) {
                        EventBus.getDefault().post(new GetSystemDictEvent(false));
                    }
                }));
    }

    /**
     * 字典 code 的字典项, 没有这个字典时为 null
     */
    public List<SystemDictBean> getSystemDictsByCode(String code) {
        if (mDicts == null) {
            // Stays null if no sync has ever succeeded; the null check below then returns null.
            mDicts = new Gson().fromJson(getSp().getString(KEY_DICTS, null),
                    new TypeToken<List<SystemDictBean>>() {}.getType());
        }
        if (mDicts == null) return null;
        List<SystemDictBean> list = new ArrayList<>();
        for (SystemDictBean dict : mDicts) {
            // Objects.equals lets a null code match entries whose code is null instead of
            // throwing.
            if (Objects.equals(dict.getCode(), code)) {
                list.add(dict);
            }
        }
        // An empty match becomes null, so "no such dictionary" and "nothing cached" look the same
        // to callers. A fresh list is built on each call, so callers can change it without
        // touching the cache.
        return list.isEmpty() ? null : list;
    }

    private SharedPreferences getSp() {
        return App.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}

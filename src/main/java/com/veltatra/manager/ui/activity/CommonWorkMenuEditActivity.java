/*
 * Edits the user's common apps. It loads the workbench_type dictionary, then the works, and fills
 * two grids: the chosen common works, and all works grouped under one header per type. A common
 * item and its all-list item share one WorkBean, whose added flag drives the add/delete icon in
 * the all list. Each item keeps its all-list row, so a click in either grid can refresh the other.
 * Save posts the common works in grid order, posts RefreshCommonWorkEvent and closes the screen.
 */
package com.veltatra.manager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.vondear.rxtool.RxDataTool;
import com.veltatra.manager.Bean.DictionaryBean;
import com.veltatra.manager.Bean.WorkBean;
import com.veltatra.manager.Bean.event.RefreshCommonWorkEvent;
import com.veltatra.manager.Bean.jsondata.BaseJsonData;
import com.veltatra.manager.Bean.jsondata.DataWorkBenchDicts;
import com.veltatra.manager.Bean.jsondata.EditDataWorks;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;
import com.veltatra.manager.ui.adapter.AllWorkMenuEditAdapter;
import com.veltatra.manager.ui.adapter.CommonWorkMenuEditAdapter;
import com.veltatra.manager.ui.adapter.WorkListBean;
import com.veltatra.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑常用应用: 上方是已选的常用应用, 下方是按 workbench_type 分组的全部应用.
 * Every WorkListBean's inAllListPosition is its row in the all list, so a change in the common
 * list can refresh the matching add/delete icon there.
 */
public class CommonWorkMenuEditActivity extends BaseActivity {
    private CommonWorkMenuEditAdapter mCommonAdapter;
    private AllWorkMenuEditAdapter mAllAdapter;
    /**
     * Section keys and names from the dictionary; set before getWorksData runs and read by
     * setWorks.
     */
    private List<DictionaryBean> mDictionaryBeans;

    public static void launch(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, CommonWorkMenuEditActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_work_menu_edit;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleView = findViewById(R.id.tv_center_title);
        titleView.setText("编辑常用应用");
        toolbar.setNavigationOnClickListener(v -> finish());
        findViewById(R.id.tv_save).setOnClickListener(v -> saveWorks());

        RecyclerView commonRecyclerView = findViewById(R.id.recycler_view_common);
        commonRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        commonRecyclerView.setAdapter(mCommonAdapter = new CommonWorkMenuEditAdapter());
        //常用应用: 点击移除
        mCommonAdapter.setOnItemActionClickListener((pos, item) -> {
            // notifyDataSetChanged redraws the whole common grid. Clearing the shared WorkBean's
            // flag then lets the all-list row found through inAllListPosition show the add icon
            // again.
            mCommonAdapter.getData().remove(item);
            mCommonAdapter.notifyDataSetChanged();
            item.t.setAdded(false);
            mAllAdapter.notifyItemChanged(item.getInAllListPosition());
        });

        RecyclerView allRecyclerView = findViewById(R.id.recycler_view_all);
        allRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        allRecyclerView.setAdapter(mAllAdapter = new AllWorkMenuEditAdapter());
        //全部应用: 已添加的点击移除, 未添加的点击添加
        mAllAdapter.setOnItemActionClickListener((pos, item) -> {
            if (item.t.isAdded()) {
                for (Iterator<WorkListBean> it = mCommonAdapter.getData().iterator(); it.hasNext(); ) {
                    // Matches by WorkBean identity, because the common entry is a separate
                    // WorkListBean that shares the same WorkBean; any duplicates are removed as
                    // well.
                    if (it.next().t == item.t) it.remove();
                }
                mCommonAdapter.notifyDataSetChanged();
                item.t.setAdded(false);
            } else {
                // A new wrapper for the common grid, carrying the all-list row so that a later
                // removal there can refresh it.
                WorkListBean commonItem = new WorkListBean(item.t);
                commonItem.setInAllListPosition(item.getInAllListPosition());
                mCommonAdapter.addData(commonItem);
                item.t.setAdded(true);
            }
            // Headers are rows too, so inAllListPosition counts them: for example, header 0, works
            // 1 and 2, next header 3.
            mAllAdapter.notifyItemChanged(item.getInAllListPosition());
        });

        getDictsData();
    }

    /**
     * The workbench_type dictionary names the sections; the works are loaded after it.
     */
    private void getDictsData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", "workbench_type");
        RetrofitClient.getInstance()
                .getAsync(DataWorkBenchDicts.class, HttpConfig.RequestUrl.getDictionary(), params, null)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataWorkBenchDicts>() {
            @Override
            public void onSucessed(DataWorkBenchDicts data) {
                // RetrofitClient never delivers a null result, so data is used without a null
                // check.
                if (!data.isSuccess()) {
                    ToastUtil.show(data.getMsg());
                    return;
                }
                mDictionaryBeans = data.getData();
                // With no sections nothing can be shown, so the works are not requested.
                if (RxDataTool.isEmpty(mDictionaryBeans)) return;
                getWorksData();
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
                ToastUtil.show(throwable.getMessage());
            }
        }));
    }

    private void getWorksData() {
        RetrofitClient.getInstance()
                .getAsync(EditDataWorks.class, HttpConfig.RequestUrl.getEditWorks())
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<EditDataWorks>() {
            @Override
            public void onSucessed(EditDataWorks data) {
                if (!data.isSuccess()) {
                    ToastUtil.show(data.getMsg());
                    return;
                }
                if (data.getData() == null) return;
                setWorks(data.getData());
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
                ToastUtil.show(throwable.getMessage());
            }
        }));
    }

    private void setWorks(EditDataWorks.DataBean dataBean) {
        // A missing list becomes empty; for example, a reply without homeList shows no common
        // apps.
        List<WorkBean> allList = dataBean.getAllList() == null ? new ArrayList<>() : dataBean.getAllList();
        List<WorkBean> homeList = dataBean.getHomeList() == null ? new ArrayList<>() : dataBean.getHomeList();
        //全部应用, 按字典分组, 没有应用的分组不显示
        List<WorkListBean> allItems = new ArrayList<>();
        for (DictionaryBean dictionaryBean : mDictionaryBeans) {
            boolean hasHeader = false;
            for (WorkBean workBean : allList) {
                // A work whose type matches no dictionary key appears in no section.
                if (!Objects.equals(workBean.getWorkType(), dictionaryBean.getDictKey())) continue;
                if (!hasHeader) {
                    // The header is added only before the first matching work, so a type without
                    // works gets no header.
                    allItems.add(new WorkListBean(true, dictionaryBean.getDictValue()));
                    hasHeader = true;
                }
                // Every flag is reset here; the home loop below sets it only for the chosen works.
                workBean.setAdded(false);
                WorkListBean item = new WorkListBean(workBean);
                // The size before adding is the row this item takes, headers included.
                item.setInAllListPosition(allItems.size());
                allItems.add(item);
            }
        }
        //常用应用, 按返回的顺序, 与全部应用中的同一项共用 WorkBean
        List<WorkListBean> commonItems = new ArrayList<>();
        for (WorkBean homeBean : homeList) {
            for (WorkListBean item : allItems) {
                // A home work with no match in the all list is dropped, and break keeps only the
                // first match.
                if (!item.isHeader && Objects.equals(item.t.getId(), homeBean.getId())) {
                    item.t.setAdded(true);
                    WorkListBean commonItem = new WorkListBean(item.t);
                    commonItem.setInAllListPosition(item.getInAllListPosition());
                    commonItems.add(commonItem);
                    break;
                }
            }
        }
        // Both lists are replaced together, so the stored row positions match the new all list.
        mAllAdapter.setNewData(allItems);
        mCommonAdapter.setNewData(commonItems);
    }

    /**
     * Posts {"homeList": [the chosen works in order]}; on success both tabs reload.
     */
    private void saveWorks() {
        // nothing loaded yet: saving would clear the user's common apps
        if (RxDataTool.isEmpty(mAllAdapter.getData())) return;
        List<WorkBean> homeList = new ArrayList<>();
        for (WorkListBean item : mCommonAdapter.getData()) {
            // Sends the shared WorkBeans in the order of the common grid.
            homeList.add(item.t);
        }
        EditDataWorks.DataBean dataBean = new EditDataWorks.DataBean();
        dataBean.setHomeList(homeList);
        RequestBody body = RequestBody.create(HttpConfig.JsonMediaType, new Gson().toJson(dataBean));

        showLoadingView("保存中...");
        RetrofitClient.getInstance()
                .postAsync(BaseJsonData.class, HttpConfig.RequestUrl.saveEditWorks(), body)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<BaseJsonData>() {
            @Override
            public void onSucessed(BaseJsonData data) {
                hideLoadingView();
                if (!data.isSuccess()) {
                    ToastUtil.show(data.getMsg());
                    return;
                }
                ToastUtil.show("保存成功");
                // Posted before finish so that subscribers reload from the saved list.
                EventBus.getDefault().post(new RefreshCommonWorkEvent());
                finish();
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
                // The loading view is hidden on both paths, so a failure does not leave it
                // showing.
                hideLoadingView();
                ToastUtil.show(throwable.getMessage());
            }
        }));
    }
}

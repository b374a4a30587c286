/*
 * Shows the workbench as a four-column grid of entries grouped under dictionary headings, with a
 * search box that filters entries by title. Loading is a chain: getDictsData fetches the headings,
 * then getWorksData fetches the entries and calls onSearchTextChanged, which filters with
 * getFilterWorkBeans and regroups through notifyAdapter and getGroupWorks. The fields
 * mDictionaryBeans and mWorkBeans carry state between these steps. Grouping needs the headings, so
 * entries are requested only after the headings load. Pull-to-refresh and a RefreshCommonWorkEvent
 * both rerun the whole chain.
 */
package com.veltatra.manager.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.Bean.DictionaryBean;
import com.veltatra.manager.Bean.WorkBean;
import com.veltatra.manager.Bean.event.IEvent;
import com.veltatra.manager.Bean.event.RefreshCommonWorkEvent;
import com.veltatra.manager.Bean.jsondata.DataWorkBenchDicts;
import com.veltatra.manager.Bean.jsondata.EditDataWorks;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseFragment;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;
import com.veltatra.manager.ui.activity.CommonWorkMenuEditActivity;
import com.veltatra.manager.ui.activity.DWebViewActivity;
import com.veltatra.manager.ui.activity.ScanQRCodeActivity;
import com.veltatra.manager.ui.activity.WatermarkCameraActivity;
import com.veltatra.manager.ui.adapter.WorkAdapter;
import com.veltatra.manager.ui.adapter.WorkListBean;
import com.veltatra.manager.util.ClickUtil;
import com.veltatra.manager.util.ToastUtil;
import com.veltatra.manager.weigit.ClearableEditText;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkFragment extends BaseFragment {

    /**
     * Made visible by getWorksData once at least one work has loaded.
     */
    @BindView(R.id.rl_search)
    RelativeLayout mSearchLayout;
    @BindView(R.id.cet_search)
    ClearableEditText mSearchEditView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Headings in server order, which sets the section order. Each entry's work list is reused as
     * that heading's bucket and is refilled on every call to getGroupWorks.
     */
    private List<DictionaryBean> mDictionaryBeans;
    private WorkAdapter mWorkAdapter;
    /**
     * The full, unfiltered list from the last successful works response. Each search filters from
     * this list, not from the rows on screen.
     */
    private List<WorkBean> mWorkBeans;

    public static WorkFragment newInstance() {
        return new WorkFragment();
    }

    @OnTextChanged(R.id.cet_search)
    void onSearchTextChanged() {
        // Trimming means a key of only spaces shows every work. Before any works load, the filter
        // and the grouping both return null, and that null is handed to the adapter.
        String key = mSearchEditView.getText().toString().trim();
        List<WorkBean> filterWorkBeans = getFilterWorkBeans(key, mWorkBeans);
        notifyAdapter(filterWorkBeans);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // The whole list arrives in one response, so there is nothing to page.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            if (refreshLayout != null) {
                // The indicator closes at once, before the requests finish. Their failures appear
                // only as toasts.
                refreshLayout.finishRefresh();
            }
            getDictsData();
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRecyclerView.setAdapter(mWorkAdapter = new WorkAdapter());
        mWorkAdapter.setOnItemClickListener((adapter, view, position) -> {
            WorkListBean workListBean = mWorkAdapter.getItem(position);
            // Header rows ignore clicks. An item opens the scanner, the watermark camera or a web
            // page, depending on its type.
            if (!workListBean.isHeader) {
                WorkBean workBean = workListBean.t;
                if (workBean.isPreventiveTrialScan()) {
                    // The scanner opens only if the camera permission is granted. If it is denied,
                    // a toast explains that scanning will not work, and nothing opens.
                    AndPermission
                            .with(mContext)
                            .runtime()
                            .permission(Manifest.permission.CAMERA)
                            .onGranted(permissions -> {
                                ScanQRCodeActivity.launchForPreventivetrial(mContext);
                            })
                            .onDenied(permissions -> ToastUtil.show("拒绝该权限将导致二维码扫描功能无法正常使用"))
                            .start();
                } else if (workBean.isWaterMarkCamera()) {
                    WatermarkCameraActivity.launch(getActivity());
                } else {
                    DWebViewActivity.launch(getActivity(), workBean.getPath());
                }
            }
        });
        // The first load. Later loads come from pull-to-refresh or the event below.
        getDictsData();
    }

    @Subscribe
    public void onEvent(IEvent iEvent) {
        if (iEvent instanceof RefreshCommonWorkEvent) {
            getDictsData();
        }
    }

    @OnClick(R.id.tv_edit)
    void onEditClick() {
        // A tap that ClickUtil.isFastClick reports as too quick is dropped, so rapid taps do not
        // open the editor more than once.
        if (ClickUtil.isFastClick()) {
            return;
        }
        CommonWorkMenuEditActivity.launch(getActivity());
    }

    /**
     * Loads the workbench_type dictionary, then the works.
     */
    private void getDictsData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", "workbench_type");
        RetrofitClient.getInstance()
                .getAsync(DataWorkBenchDicts.class, HttpConfig.RequestUrl.getDictionary(), params, null)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataWorkBenchDicts>() {
            @Override
            public void onSucessed(DataWorkBenchDicts dataWorkBenchDicts) {
                // A null or unsuccessful response stops the chain. Whatever was shown before stays
                // on screen.
                if (dataWorkBenchDicts == null) return;
                if (!dataWorkBenchDicts.isSuccess()) {
                    RxToast.showToast(dataWorkBenchDicts.getMsg());
                    return;
                }
                // The headings are replaced before the works are requested. If the new list is
                // empty, the works are not fetched, and later searches group into null.
                mDictionaryBeans = dataWorkBenchDicts.getData();
                //获取数据失败
                if (RxDataTool.isEmpty(mDictionaryBeans)) return;

                getWorksData();
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
                // The works are not fetched after a failure here.
                RxToast.showToast(throwable.getMessage());
            }
        }));
    }

    /**
     * Loads the works and shows them grouped by dictionary.
     */
    private void getWorksData() {
        RetrofitClient.getInstance()
                .getAsync(EditDataWorks.class, HttpConfig.RequestUrl.getEditWorks())
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<EditDataWorks>() {
            @Override
            public void onSucessed(EditDataWorks editDataWorks) {
                // A null or empty payload leaves the previous works and rows in place.
                if (editDataWorks == null) return;
                // An unsuccessful response shows its message, as the dictionary request does.
                if (!editDataWorks.isSuccess()) {
                    RxToast.showToast(editDataWorks.getMsg());
                    return;
                }
                EditDataWorks.DataBean dataBean = editDataWorks.getData();
                if (dataBean == null) return;
                mWorkBeans = dataBean.getAllList();
                //获取数据失败
                if (RxDataTool.isEmpty(mWorkBeans)) return;

                // The search box appears only once at least one work has loaded. The works are
                // shown filtered by the key already in it.
                mSearchLayout.setVisibility(View.VISIBLE);
                onSearchTextChanged();
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
                RxToast.showToast(throwable.getMessage());
            }
        }));
    }

    /**
     * Regroups the filtered works and replaces the adapter's whole data set, with no per-item
     * diffing.
     */
    private void notifyAdapter(List<WorkBean> filterWorkBeans) {
        List<WorkListBean> filterWorkList = getGroupWorks(filterWorkBeans);
        mWorkAdapter.setNewData(filterWorkList);
    }

    /**
     * Returns null when there are no works, and the same list when the key is empty. Otherwise it
     * returns a new list of the works whose title contains the key. The match is case-sensitive:
     * with titles "Scan" and "Camera", the key "am" keeps only "Camera", and "cam" keeps none.
     */
    private List<WorkBean> getFilterWorkBeans(String key, List<WorkBean> workBeans) {
        if (RxDataTool.isEmpty(workBeans)) {
            return null;
        }
        if (RxDataTool.isEmpty(key)) {
            return workBeans;
        }
        List<WorkBean> filterWorkBeans = new ArrayList<>();
        for (WorkBean workBean : workBeans) {
            if (workBean.getTitle().contains(key)) {
                filterWorkBeans.add(workBean);
            }
        }
        return filterWorkBeans;
    }

    private List<WorkListBean> getGroupWorks(List<WorkBean> filterWorkBeans) {
        // Returns null when there are no headings or no filtered list. An empty filtered list
        // gives an empty row list.
        if (RxDataTool.isEmpty(mDictionaryBeans) || filterWorkBeans == null) {
            return null;
        }
        //clear
        for (DictionaryBean dictionaryBean : mDictionaryBeans) {
            if (!RxDataTool.isEmpty(dictionaryBean.getWorkBeans())) {
                dictionaryBean.getWorkBeans().clear();
            }
        }
        //add
        for (DictionaryBean dictionaryBean : mDictionaryBeans) {
            // A work joins every heading whose key equals its workType. Objects.equals lets a null
            // type match a null key. A work that matches no key is not shown. Within a bucket,
            // works keep the filtered list's order.
            for (WorkBean filterWorkBean : filterWorkBeans) {
                if (Objects.equals(filterWorkBean.getWorkType(), dictionaryBean.getDictKey())) {
                    dictionaryBean.getWorkBeans().add(filterWorkBean);
                }
            }
        }
        //map
        List<WorkListBean> workListBeans = new ArrayList<>();
        // Each non-empty bucket becomes a header row titled with its dict value, followed by one
        // row per work. For example, headings A (w1, w2), B (empty) and C (w3) give the rows:
        // header A, w1, w2, header C, w3.
        for (DictionaryBean dictionaryBean : mDictionaryBeans) {
            List<WorkBean> group = dictionaryBean.getWorkBeans();
            if (RxDataTool.isEmpty(group)) continue;
            workListBeans.add(new WorkListBean(true, dictionaryBean.getDictValue()));
            for (WorkBean workBean : group) {
                workListBeans.add(new WorkListBean(workBean));
            }
        }
        return workListBeans;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work;
    }
}

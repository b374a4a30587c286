/*
 * Drives the home screen, a three-row list of common works, notices and pending messages. Each row
 * is filled by its own network request and refreshed by pull-to-refresh, by refresh events on the
 * default EventBus and by a one-minute poll. initData registers for events, builds the adapter
 * with placeholder rows, fires getAllData and starts the poll; onDestroy unregisters and stops it.
 * Each fetch callback hands its list to setCommon, setNotice or setMessage, which replace the row
 * at fixed index 0, 1 or 2. The poll also runs getNotHintedNotices, which raises vibration, sound
 * and a dialog when the server returns unprompted notices.
 */
package com.veltatra.manager.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.App;
import com.veltatra.manager.Bean.HomeMessageBean;
import com.veltatra.manager.Bean.HomeNoticeBean;
import com.veltatra.manager.Bean.UserBean;
import com.veltatra.manager.Bean.WorkBean;
import com.veltatra.manager.Bean.event.HomeTabChangeEvent;
import com.veltatra.manager.Bean.event.IEvent;
import com.veltatra.manager.Bean.event.MenuMessageEvent;
import com.veltatra.manager.Bean.event.RefreshCommonWorkEvent;
import com.veltatra.manager.Bean.event.RefreshMyMessageEvent;
import com.veltatra.manager.Bean.event.RefreshNoticeEvent;
import com.veltatra.manager.Bean.event.ScanEvent;
import com.veltatra.manager.Bean.jsondata.BaseJsonData;
import com.veltatra.manager.Bean.jsondata.DataHomeMessage;
import com.veltatra.manager.Bean.jsondata.DataHomeNotHintedNotice;
import com.veltatra.manager.Bean.jsondata.DataHomeNotice;
import com.veltatra.manager.Bean.jsondata.EditDataWorks;
import com.veltatra.manager.Bean.request.UserIdParams;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseFragment;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;
import com.veltatra.manager.ui.activity.DWebViewActivity;
import com.veltatra.manager.ui.activity.HomeTaskOrderActivity;
import com.veltatra.manager.ui.activity.WatermarkCameraActivity;
import com.veltatra.manager.ui.adapter.HomeAdapter;
import com.veltatra.manager.util.SystemUtil;
import com.veltatra.manager.util.ToastUtil;
import com.veltatra.manager.util.badge.BadgeNumberManager;
import com.veltatra.manager.weigit.CommMessageDialog;
import com.veltatra.manager.weigit.NotHintedNoticeDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {

    /**
     * Filled by HomeFragment_ViewBinding from the inflated layout and set back to null by its
     * unbind.
     */
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Created only when null, so a later initData call reuses the same adapter and keeps its rows.
     */
    private HomeAdapter mHomeAdapter;
    /**
     * Timer subscription kept so that onDestroy can stop the poll.
     */
    private Disposable mDisposable;
    /**
     * Poll period in milliseconds: the first tick comes 60000 ms after initData, then one every
     * 60000 ms.
     */
    private static final int MESSAGE_DURATION = 60000;
    /**
     * Last home-page payload from getMyMessage. It is handed to HomeTaskOrderActivity on a
     * task-order click, so it stays null until a fetch succeeds, and a successful response with
     * null data sets it back to null.
     */
    private DataHomeMessage.HomeMessage mHomeMessage;

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registration lasts until onDestroy; onEvent receives events only while registered.
        EventBus.getDefault().register(this);
        mRefreshLayout.setEnableLoadMore(false);
        // The spinner is closed before the requests start, so it never waits for the network; the
        // rows update later when responses arrive.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            getAllData();
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The rows are created in the order COMMON, NOTICE, MESSAGE, which gives the indices 0, 1
        // and 2 that setCommon, setNotice and setMessage replace; the list must keep exactly this
        // order.
        if (mHomeAdapter == null) {
            List<HomeAdapter.MultipleItem> multipleItems = new ArrayList<>();
            //常用工作
            multipleItems.add(new HomeAdapter.MultipleItem(HomeAdapter.MultipleItem.COMMON));
            //通知
            multipleItems.add(new HomeAdapter.MultipleItem(HomeAdapter.MultipleItem.NOTICE));
            //未办事项
            multipleItems.add(new HomeAdapter.MultipleItem(HomeAdapter.MultipleItem.MESSAGE));

            mHomeAdapter = new HomeAdapter(multipleItems);
            mHomeAdapter.setOnHomeAdapterClickListener(new HomeAdapter.OnHomeAdapterClickListener() {
                @Override
                public void onWorkItemClick(WorkBean bean) {
                    // Scan and More are the synthetic entries added in getCommonWorks; they post
                    // events instead of opening a page. The watermark camera opens its own
                    // activity, and any other work opens the web view at its path.
                    if (bean.isScan()) {
                        EventBus.getDefault().post(new ScanEvent());
                    } else if (bean.isMore()) {
                        EventBus.getDefault().post(HomeTabChangeEvent.getWorkTabEvent());
                    } else {
                        if (bean.isWaterMarkCamera()) {
                            WatermarkCameraActivity.launch(getActivity());
                            return;
                        }
                        DWebViewActivity.launch(getActivity(), bean.getPath());
                    }
                }

                @Override
                public void onNoticeMoreClick() {
                    DWebViewActivity.launch(mContext, DWebViewActivity.PATH_NOTICE);
                }

                @Override
                public void onNoticeItemClick(HomeNoticeBean bean) {
                    DWebViewActivity.launch(mContext, DWebViewActivity.PATH_NOTICE_DETAIL, bean.getId());
                }

                @Override
                public void onMessageMoreClick() {
                    ToastUtil.show("我的消息-更多");
                }

                @Override
                public void onMessageItemClick(HomeMessageBean bean) {
                    // The first matching type wins in this order. A message of any other type only
                    // shows a toast with its title resource.
                    if (bean.isAlarm()) {
                        DWebViewActivity.launchOfMine(mContext, "alarm");
                    } else if (bean.isPatrolTask()) {
                        DWebViewActivity.launchOfMine(mContext, "patrolTask");
                    } else if (bean.isRepairOrder()) {
                        DWebViewActivity.launchOfMine(mContext, "repairOrder");
                    } else if (bean.isTodoTasks()) {
                        DWebViewActivity.launch(mContext, "todoTasks");
                    } else if (bean.isDoneTasks()) {
                        DWebViewActivity.launch(mContext, "doneTasks");
                    } else if (bean.isTaskOrder()) {
                        // Passes the latest mHomeMessage, which is null if no home-page fetch has
                        // succeeded yet.
                        HomeTaskOrderActivity.launch(mContext, mHomeMessage);
                    } else if (bean.isToBeRead()) {
                        DWebViewActivity.launch(mContext, "tobeRead");
                    } else {
                        RxToast.showToast(bean.getTitleResId());
                    }
                }
            });
        }
        mRecyclerView.setAdapter(mHomeAdapter);

        // Loads all three rows once at start; the timer below refreshes only messages and notices.
        getAllData();
        //轮询数据
        mDisposable = Observable.interval(MESSAGE_DURATION, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(aLong -> {
                    // Ticks are observed on the main thread, so the requests and the notice dialog
                    // start from there. Works and the notice row are not polled.
                    getMyMessage();
                    getNotHintedNotices();
                });

        // Fills row 2 with the initial message beans; a later successful getMyMessage response
        // replaces them.
        setMessage(HomeMessageBean.getHomeInitMessageBeans());
    }

    /**
     * Receives every IEvent on the default bus, but only the three refresh types act, each
     * rerunning one fetch. The null check skips the fetch once unbind has cleared the view fields.
     */
    @Subscribe
    public void onEvent(IEvent event) {
        if (event instanceof RefreshMyMessageEvent) {
            if (mRefreshLayout != null) {
                getMyMessage();
            }
        } else if (event instanceof RefreshNoticeEvent) {
            if (mRefreshLayout != null) {
                getNotices();
            }
        } else if (event instanceof RefreshCommonWorkEvent) {
            if (mRefreshLayout != null) {
                getCommonWorks();
            }
        }
    }

    /**
     * Both steps are needed: without them the bus keeps delivering events and the timer keeps
     * firing requests for a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * The three requests are independent and each writes only its own row, so the order they
     * complete in does not matter.
     */
    private void getAllData() {
        getCommonWorks();
        getNotices();
        getMyMessage();
    }

    /**
     * 获取数据源
     */
    private void getCommonWorks() {
        // Gives up quietly on a null response, a failed status or missing data, and failures are
        // ignored, so the row keeps its previous content.
        RetrofitClient.getInstance().getAsync(EditDataWorks.class, HttpConfig.RequestUrl.getEditWorks()).subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<EditDataWorks>() {
            @Override
            public void onSucessed(EditDataWorks dataEditWorks) {
                if (dataEditWorks == null) {
                    return;
                }
                if (!dataEditWorks.isSuccess()) {
                    return;
                }
                EditDataWorks.DataBean data = dataEditWorks.getData();
                if (data == null) {
                    return;
                }
                // Scan is inserted first and More last, so a server list [A, B] becomes [Scan, A,
                // B, More]. The list is therefore never empty here, even when the server sends no
                // home list. doMenuMsg then receives the full menu list, not this home subset.
                List<WorkBean> dataCommonWorks = data.getHomeList();
                if (dataCommonWorks == null) {
                    dataCommonWorks = new ArrayList<>();
                }
                //扫码
                dataCommonWorks.add(0, WorkBean.getScanWorkBean());
                dataCommonWorks.add(WorkBean.getMoreWorkBean());
                setCommon(dataCommonWorks);

                //获取全部菜单后 操作菜单消息
                doMenuMsg(data.getAllList());
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
            }
        }));
    }

    private void getNotices() {
        // The notice endpoint is posted an empty JSON object as its body.
        RequestBody body = RequestBody.create(HttpConfig.JsonMediaType, "{}");
        RetrofitClient.getInstance().postAsync(DataHomeNotice.class, HttpConfig.RequestUrl.getHomeNotice(), body).subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataHomeNotice>() {
            @Override
            public void onSucessed(DataHomeNotice dataNotice) {
                if (dataNotice == null) {
                    return;
                }
                if (!dataNotice.isSuccess()) {
                    return;
                }
                List<HomeNoticeBean> dataNotices = dataNotice.getData();
                // setNotice ignores a null or empty list, so an empty response leaves the old
                // notices on screen.
                setNotice(dataNotices);
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
            }
        }));
    }


    private void getMyMessage() {
        // Without a logged-in user or with an empty user id, no request is made.
        UserBean user = App.getInstance().getLoginUser();
        if (user == null) {
            return;
        }
        String userId = user.getUser_id();
        if (RxDataTool.isEmpty(userId)) {
            return;
        }
        UserIdParams userIdParams = UserIdParams.getUserIdParams(userId);
        RequestBody body = RequestBody.create(HttpConfig.JsonMediaType, new Gson().toJson(userIdParams));

        RetrofitClient.getInstance().postAsync(DataHomeMessage.class, HttpConfig.RequestUrl.getHomePage(), body).subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataHomeMessage>() {
            @Override
            public void onSucessed(DataHomeMessage dataMessage) {
                if (dataMessage == null) {
                    return;
                }
                if (!dataMessage.isSuccess()) {
                    return;
                }
                mHomeMessage = dataMessage.getData();
                if (mHomeMessage == null) {
                    return;
                }
                // The same backlog count drives both the app icon badge and the message beans.
                int backlog = mHomeMessage.getBacklog();
                //设置应用图标右上角角标
                BadgeNumberManager.from(mContext).setBadgeNumber(backlog);

                List<HomeMessageBean> messageBeans = HomeMessageBean.getHomeMessageBeans(mHomeMessage, backlog);
                setMessage(messageBeans);
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
            }
        }));
    }

    /**
     * Sets the menu flag when any item has a positive pending count; for example, counts [0, 3, 0]
     * store 1. The value is a 0/1 flag, not a total. The jkWorkLog item also posts its own count
     * under "jk_work_log". The "all" event is posted after the flag is stored, and it is posted
     * even for a null or empty list, which stores 0.
     */
    private void doMenuMsg(List<WorkBean> all) {
        //菜单消息提示
        boolean hasMenuMessage = false;
        if (!RxDataTool.isEmpty(all)) {
            for (WorkBean workBean : all) {
                if (workBean.getHasNotHandle() > 0) {
                    hasMenuMessage = true;
                }

                if ("jkWorkLog".equals(workBean.getPath())) {
                    MenuMessageEvent msgEvent = new MenuMessageEvent("jk_work_log", workBean.getHasNotHandle());
                    EventBus.getDefault().post(msgEvent);
                }
            }
        }
        App.getInstance().setMenuMessageNumber(hasMenuMessage ? 1 : 0);
        EventBus.getDefault().post(new MenuMessageEvent("all"));
    }

    /**
     * Dialog from the latest notice alert; each new alert replaces it.
     */
    private Dialog mNoticeDialog;

    /**
     * 获取未提示和重要消息
     */
    public void getNotHintedNotices() {
        // Flow on a non-empty result: post the sign request, pick the most urgent notice, choose
        // the alert length from its level, close any open dialog, start vibration and sound with a
        // delayed stop, then show a new dialog.
        RequestBody body = RequestBody.create(HttpConfig.JsonMediaType, "{}");
        RetrofitClient.getInstance().postAsync(DataHomeNotHintedNotice.class, HttpConfig.RequestUrl.getNotHintedNotices(), body).subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataHomeNotHintedNotice>() {
            @Override
            public void onSucessed(DataHomeNotHintedNotice data) {
                if (data == null || !data.isSuccess()) {
                    return;
                }
                List<DataHomeNotHintedNotice.Notice> notices = data.getData();
                // A null or empty list ends here, with no sign request, alert or dialog. Otherwise
                // the sign request reuses the same "{}" body, and its result is ignored, so the
                // alert goes ahead whether or not signing succeeds.
                if (RxDataTool.isEmpty(notices)) {
                    return;
                }
                // 公告签收
                RetrofitClient.getInstance().postAsync(BaseJsonData.class, HttpConfig.RequestUrl.noticeSign(), body).subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<BaseJsonData>() {
                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {

                    }

                    @Override
                    public void onSucessed(BaseJsonData data) {

                    }
                }));
                // Collects the very important notices and keeps the notice with the highest
                // urgency. The comparison is strict, so ties keep the earliest: urgencies 2, 5, 5
                // pick the first 5.
                List<DataHomeNotHintedNotice.Notice> importantNotices = new ArrayList<>();
                DataHomeNotHintedNotice.Notice targetNotice = null;
                for (DataHomeNotHintedNotice.Notice notice : notices) {
                    if (notice.isVeryImportant()) {
                        importantNotices.add(notice);
                    }
                    if (targetNotice == null || notice.getUrgency() > targetNotice.getUrgency()) {
                        targetNotice = notice;
                    }
                }
                int shakeTime;
                // targetNotice is non-null because the list is non-empty. A level that is neither
                // light nor common gets the important duration.
                if (targetNotice.isLight()) {
                    shakeTime = App.getInstance().getShakeTimeLight();
                } else if (targetNotice.isCommon()) {
                    shakeTime = App.getInstance().getShakeTimeComm();
                } else {
                    shakeTime = App.getInstance().getShakeTimeImportant();
                }

                Dialog noticeDialog = mNoticeDialog;
                if (noticeDialog != null && noticeDialog.isShowing()) {
                    // its dismiss listener runs later and would stop the new alert
                    noticeDialog.setOnDismissListener(null);
                    noticeDialog.dismiss();
                }
                // Vibration and sound stop after shakeTime milliseconds, or earlier if the dialog
                // is dismissed first.
                SystemUtil.playVibrate(App.getInstance(), false);
                SystemUtil.startDefaultMediaPlayer(App.getInstance());
                App.mMainThreadHandler.postDelayed(() -> {
                    SystemUtil.closeVibrate();
                    SystemUtil.stopDefaultMediaPlayer();
                }, shakeTime);
                //弹框
                if (RxDataTool.isEmpty(importantNotices)) {
                    // With no very important notices, a plain dialog shows only the count (3
                    // notices give "有3条…"). Otherwise a list dialog shows just the important
                    // notices, and each item opens its detail page.
                    mNoticeDialog = new CommMessageDialog(mContext).setTitle("新公告").setMessage("有" + notices.size() + "条新通知公告，请知晓！").setPositiveText("我知道了");
                } else {
                    mNoticeDialog = new NotHintedNoticeDialog(mContext, importantNotices).setOnItemClickListener(item -> DWebViewActivity.launch(mContext, DWebViewActivity.PATH_NOTICE_DETAIL, item.getId()));
                }
                // Dismissing the dialog stops vibration and sound before the delayed stop runs.
                mNoticeDialog.setOnDismissListener(dialog -> {
                    SystemUtil.closeVibrate();
                    SystemUtil.stopDefaultMediaPlayer();
                });
                mNoticeDialog.show();
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
            }
        }));
    }

    /**
     * A null or empty list keeps the current row. Otherwise row 0 is replaced by a new COMMON item
     * and only position 0 is redrawn. The list must already hold a row at index 0.
     */
    private void setCommon(List<WorkBean> beans) {
        if (RxDataTool.isEmpty(beans)) {
            return;
        }
        List<HomeAdapter.MultipleItem> multipleItems = mHomeAdapter.getData();

        HomeAdapter.MultipleItem item = new HomeAdapter.MultipleItem(HomeAdapter.MultipleItem.COMMON);
        if (multipleItems.get(0) != null) {
            multipleItems.remove(0);
        }
        item.setDataWorks(beans);
        multipleItems.add(0, item);
        mHomeAdapter.notifyItemChanged(0);
    }

    /**
     * Same replacement as setCommon, but for row 1 with a NOTICE item; an empty list keeps the old
     * notices.
     */
    private void setNotice(List<HomeNoticeBean> beans) {
        if (RxDataTool.isEmpty(beans)) {
            return;
        }
        List<HomeAdapter.MultipleItem> multipleItems = mHomeAdapter.getData();

        HomeAdapter.MultipleItem item = new HomeAdapter.MultipleItem(HomeAdapter.MultipleItem.NOTICE);
        if (multipleItems.get(1) != null) {
            multipleItems.remove(1);
        }
        item.setDataNotices(beans);
        multipleItems.add(1, item);
        mHomeAdapter.notifyItemChanged(1);
    }

    /**
     * Same replacement for row 2 with a MESSAGE item. It serves both the initial beans and each
     * getMyMessage result.
     */
    private void setMessage(List<HomeMessageBean> messageBeans) {
        if (RxDataTool.isEmpty(messageBeans)) {
            return;
        }
        List<HomeAdapter.MultipleItem> multipleItems = mHomeAdapter.getData();

        HomeAdapter.MultipleItem item = new HomeAdapter.MultipleItem(HomeAdapter.MultipleItem.MESSAGE);
        if (multipleItems.get(2) != null) {
            multipleItems.remove(2);
        }
        item.setDataMessages(messageBeans);
        multipleItems.add(2, item);
        mHomeAdapter.notifyItemChanged(2);
    }
}

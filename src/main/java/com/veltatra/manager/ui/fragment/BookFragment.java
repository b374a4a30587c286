/*
 * Browses a department tree and pages through the people in the chosen department. The tree is
 * fetched once and shown as it arrives. Top departments and their descendants are also flattened,
 * in depth-first order, into mSortDeptBeans, which back navigation and search use. Choosing a
 * department through updateInfoView clears the people list, enables the refresh layout and starts
 * a refresh, which loads page 1 with getBooksData; load-more then appends later pages. isLoading
 * blocks department navigation from the start of a request until 500 ms after the request
 * finishes.
 */
package com.veltatra.manager.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.Bean.BookBean;
import com.veltatra.manager.Bean.DeptBean;
import com.veltatra.manager.Bean.jsondata.DataDeptBooks;
import com.veltatra.manager.Bean.jsondata.DataDeptTree;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseFragment;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;
import com.veltatra.manager.ui.activity.UserDetailActivity;
import com.veltatra.manager.util.ClickUtil;
import com.veltatra.manager.weigit.BookSearchDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class BookFragment extends BaseFragment {
    @BindView(R.id.iv_back)
    ImageView mBackView;
    @BindView(R.id.tv_return_home)
    TextView mReturnHomeView;
    @BindView(R.id.tv_current_dept_title)
    TextView mCurrentDeptTitleView;
    @BindView(R.id.recycler_view_dept)
    RecyclerView mRecyclerViewDept;
    @BindView(R.id.recycler_view_user)
    RecyclerView mRecyclerViewUser;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;

    /**
     * Rows for the departments at the current level; a tap descends one level.
     */
    private BaseQuickAdapter<DeptBean, BaseViewHolder> mDeptAdapter;
    /**
     * People in the current department, filled page by page.
     */
    private BaseQuickAdapter<BookBean, BaseViewHolder> mUserAdapter;
    private List<DeptBean> mDeptBeans;//顶级列表数据
    private List<DeptBean> mSortDeptBeans;//排序列表数据
    private DeptBean mCurrentDeptBean;//当前选中deptBean

    /**
     * 1-based page number, sent as "current"; it is reset on refresh and moved back when a
     * load-more fails.
     */
    private int mPageNum = 1;
    /**
     * Also the full-page size: a page with exactly this many records means another page may
     * follow.
     */
    private int PAGE_SIZE = 10;
    private boolean isLoading = false;
    /**
     * Decides whether a response is appended or replaces the list, and which finish call ends the
     * spinner.
     */
    private boolean isLoadMore = false;

    public static BookFragment newInstance() {
        return new BookFragment();
    }

    @OnClick(R.id.iv_back)
    void onBackClick() {
        // Ignored while a page is loading or on a fast repeat tap, so navigation does not change
        // mCurrentDeptBean under a request in flight.
        if (isLoading || ClickUtil.isFastClick()){
            return;
        }
        // Nothing to walk back through until the tree has loaded and contains top departments.
        if (RxDataTool.isEmpty(mSortDeptBeans)) {
            return;
        }
        // From a top department, going back returns to the root list and turns the refresh layout
        // off.
        if (mCurrentDeptBean.isTopDept()) {
            updateInfoView(null);
            notifyDeptAdapter(mDeptBeans);
        } else {
            // The parent is looked up by id in the flattened list. If no entry matches,
            // mCurrentDeptBean stays the same and that department is simply shown and reloaded
            // again.
            for (DeptBean deptBean : mSortDeptBeans) {
                if (Objects.equals(deptBean.getId(), mCurrentDeptBean.getParentId())) {
                    mCurrentDeptBean = deptBean;
                    break;
                }
            }
            updateInfoView(mCurrentDeptBean);
            notifyDeptAdapter(mCurrentDeptBean.getChildren());
        }
    }

    @OnClick(R.id.tv_return_home)
    void onReturnHomeClick() {
        if (isLoading || ClickUtil.isFastClick()){
            return;
        }

        // Cleared before updateInfoView, which sets it to null as well, so the root list shows and
        // no page is requested.
        mCurrentDeptBean = null;
        updateInfoView(null);
        notifyDeptAdapter(mDeptBeans);
    }

    @OnClick(R.id.tv_search)
    void onSearchClick() {
        // Searches the flattened list. A department result navigates into it, unless users are
        // still loading (as the other navigation clicks), and a person result opens their detail.
        new BookSearchDialog(getActivity(), mSortDeptBeans)
                .setOnItemClickListener(result -> {
                    if (result instanceof DeptBean) {
                        if (isLoading) return;
                        mCurrentDeptBean = (DeptBean) result;
                        updateInfoView(mCurrentDeptBean);
                        notifyDeptAdapter(mCurrentDeptBean.getChildren());
                    } else if (result instanceof BookBean) {
                        String id = ((BookBean) result).getId();
                        UserDetailActivity.launch(getActivity(), id);
                    }
                }).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both gestures stay off until a department is chosen, because the listeners have no
        // department id to load.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (mCurrentDeptBean != null) {
                    // A refresh always starts again from page 1 and replaces the list.
                    isLoadMore = false;
                    mPageNum = 1;
                    getBooksData(mCurrentDeptBean.getId());
                }
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (mCurrentDeptBean != null) {
                    isLoadMore = true;
                    // The page is advanced before the request; onLoadFail moves it back if the
                    // request fails.
                    mPageNum++;
                    getBooksData(mCurrentDeptBean.getId());
                }
            }
        });

        mRecyclerViewDept.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewDept.setAdapter(mDeptAdapter = new BaseQuickAdapter<DeptBean, BaseViewHolder>(R.layout.item_book) {
            @Override
            protected void convert(BaseViewHolder helper, DeptBean item) {
                helper.setImageResource(R.id.sdv_icon, R.mipmap.book_dept_icon);
                helper.setText(R.id.tv_title, item.getTitle());
                helper.getView(R.id.iv_arrow_right).setVisibility(View.VISIBLE);
            }
        });
        // Descending passes the tapped department to updateInfoView, so its people load as well as
        // its children.
        mDeptAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (isLoading|| ClickUtil.isFastClick()){
                return;
            }
            DeptBean deptBean = mDeptAdapter.getItem(position);
            updateInfoView(deptBean);
            notifyDeptAdapter(deptBean.getChildren());
        });

        mRecyclerViewUser.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewUser.setAdapter(mUserAdapter = new BaseQuickAdapter<BookBean, BaseViewHolder>(R.layout.item_book) {
            @Override
            protected void convert(BaseViewHolder helper, BookBean item) {
                SimpleDraweeView iconView = helper.getView(R.id.sdv_icon);
                iconView.setImageResource(R.mipmap.comm_avatar_male);
                helper.setText(R.id.tv_title, item.getRealName());
                helper.getView(R.id.iv_arrow_right).setVisibility(View.GONE);
            }
        });
        mUserAdapter.setOnItemClickListener((adapter, view, position) -> {
            String id = mUserAdapter.getItem(position).getId();
            UserDetailActivity.launch(mContext, id);
        });

        // Starts the tree fetch; until it succeeds, back and search have no flattened list to work
        // with.
        getDeptTreeData();
    }

    private void getDeptTreeData() {
        RetrofitClient.getInstance()
                .getAsync(DataDeptTree.class, HttpConfig.RequestUrl.getDeptTree())
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataDeptTree>() {
                    @Override
                    public void onSucessed(DataDeptTree result) {
                        // A null or unsuccessful result, and the empty onFailed below, leave the
                        // previous lists and views as they were.
                        if (result == null) {
                            return;
                        }
                        if (!result.isSuccess()) {
                            return;
                        }

                        mDeptBeans = result.getData();
                        // Only top departments seed the flattened list, and each is followed at
                        // once by its descendants. An empty result leaves mSortDeptBeans at its
                        // previous value.
                        if (!RxDataTool.isEmpty(mDeptBeans)) {
                            mSortDeptBeans = new ArrayList<>();
                            for (DeptBean deptBean : mDeptBeans) {
                                if (deptBean.isTopDept()) {
                                    mSortDeptBeans.add(deptBean);
                                    findDeptBeanChildren(deptBean, deptBean.getChildren());
                                }
                            }
                        }

                        // The full response is shown, not only the top departments.
                        notifyDeptAdapter(mDeptBeans);
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable responseThrowable) {
                    }
                }));
    }

    //根据父级deptBean,递归查找所有子级deptBean,并保存在排序List中
    private void findDeptBeanChildren(DeptBean parentBean, List<DeptBean> beanList) {
        // Adds the descendants in pre-order. A child is kept only if its parentId equals the
        // parent's id, so a stray entry in the children list is skipped with its subtree. Example:
        // top A with children B and C, where B has child D, gives A, B, D, C.
        if (beanList == null || beanList.isEmpty()) {
            return;
        }
        List<DeptBean> tmpBeanList = new ArrayList<>();
        for (DeptBean childBean : beanList) {
            if (Objects.equals(parentBean.getId(), childBean.getParentId())) {
                tmpBeanList.add(childBean);
            }
        }

        if (tmpBeanList.isEmpty()) {
            return;
        }

        for (DeptBean tmpBean : tmpBeanList) {
            mSortDeptBeans.add(tmpBean);
            findDeptBeanChildren(tmpBean, tmpBean.getChildren());
        }
    }

    private void updateInfoView(DeptBean currentDeptBean) {
        // Every navigation path goes through here, so the current department, header visibility,
        // title and refresh state always change together.
        mCurrentDeptBean = currentDeptBean;
        mBackView.setVisibility(currentDeptBean == null ? View.GONE : View.VISIBLE);
        mReturnHomeView.setVisibility(currentDeptBean == null ? View.GONE : View.VISIBLE);
        mCurrentDeptTitleView.setText(currentDeptBean == null ? "组织列表" : currentDeptBean.getTitle());
        // Old people are cleared first, so the previous department's list is not shown while the
        // new one loads.
        mUserAdapter.setNewData(null);
        if (currentDeptBean != null) {
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setEnableLoadMore(true);
            // Fires the refresh listener, which loads page 1 for the department that was just set.
            mRefreshLayout.autoRefresh();
        } else {
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setEnableLoadMore(false);
        }
    }

    private void notifyDeptAdapter(List<DeptBean> dataList) {
        mDeptAdapter.setNewData(dataList);
    }

    public void getBooksData(String currentDeptId) {
        // Set before sending; it is cleared only by finishRefresh, after a delay.
        isLoading = true;
        HashMap<String, String> param = new HashMap<>();
        param.put("current", String.valueOf(mPageNum));
        param.put("size", String.valueOf(PAGE_SIZE));
        param.put("deptId", currentDeptId);

        RetrofitClient.getInstance()
                .getAsync(DataDeptBooks.class, HttpConfig.RequestUrl.getDeptBooks(), param, null)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataDeptBooks>() {
                    @Override
                    public void onSucessed(DataDeptBooks result) {
                        // A null or unsuccessful result is treated like a network failure, so a
                        // load-more still moves its page number back.
                        if (result == null || !result.isSuccess()) {
                            onLoadFail();
                            return;
                        }

                        List<BookBean> records = result.getData().getRecords();
                        if (isLoadMore) {
                            // An empty load-more page adds nothing, while a refresh replaces the
                            // list even when it has no records.
                            if (records != null && records.size() > 0) {
                                mUserAdapter.addData(records);
                            }
                        } else {
                            mUserAdapter.setNewData(records);
                        }

                        // For example, 10 records means another page may follow, while 7 records
                        // or a null list ends paging with the "no more data" state.
                        boolean hasNextPage = records != null && (records.size() == PAGE_SIZE);
                        finishRefresh(hasNextPage);
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable responseThrowable) {
                        onLoadFail();
                        RxToast.showToast(responseThrowable.getMessage());
                    }
                }));
    }

    private void onLoadFail() {
        if (isLoadMore) {
            // Undoes the advance from onLoadMore, so the next pull asks for the same page again.
            // For example, a failed page 3 sets the page back to 2, and the next pull requests 3.
            mPageNum--;
        }
        // Treats the failure as "more pages may follow", so load-more stays available for a retry.
        finishRefresh(true);
    }

    private void finishRefresh(boolean hasNextPage) {
        if (hasNextPage) {
            if (isLoadMore) {
                mRefreshLayout.finishLoadMore();
            } else {
                mRefreshLayout.finishRefresh();
            }
        } else {
            if (isLoadMore) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishRefreshWithNoMoreData();
            }
        }

        // Keeps navigation blocked for 500 ms after the spinner stops, which also absorbs taps
        // made during the finish animation.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
            }
        }, 500);
    }
}

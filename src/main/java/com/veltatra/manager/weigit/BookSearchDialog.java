/*
 * Full-screen search dialog that, as the user types, filters the caller's department list locally
 * by title and asks the server for people whose real name matches, showing both kinds in one list.
 * Every text change calls doSearch, which records the keyword in mKeyword; an async reply is
 * applied only when its keyword still equals mKeyword, so a late reply for older text cannot
 * overwrite newer results. Tapping a row hands that item, a DeptBean or a BookBean, to the
 * listener and closes the dialog. The keyboard is raised shortly after construction so typing can
 * start at once.
 */
package com.veltatra.manager.weigit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.Bean.BookBean;
import com.veltatra.manager.Bean.DeptBean;
import com.veltatra.manager.Bean.jsondata.DataDeptBooks;
import com.veltatra.manager.R;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookSearchDialog extends Dialog {

    private Activity mContext;

    private RecyclerView mRecyclerView;
    /**
     * The item type is Object because rows hold either DeptBean or BookBean; convert picks the
     * layout by runtime type.
     */
    private BaseQuickAdapter<Object, BaseViewHolder> mAdapter;

    /**
     * Kept as passed in and scanned on every non-empty search, so it must not be null.
     */
    private List<DeptBean> mDeptBeans;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The field's latest text; a reply for any other keyword is stale.
     */
    private String mKeyword;

    /**
     * Returns this so it can be chained right after the constructor.
     */
    public BookSearchDialog setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    public BookSearchDialog(Activity context, List<DeptBean> deptBeans) {
        super(context, R.style.CustomDialog);
        mContext = context;
        mDeptBeans = deptBeans;
        //查找布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_book_search, null);
        //将布局设置给Dialog
        setContentView(view);

        ClearableEditText searchView = view.findViewById(R.id.cet_search);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new BaseQuickAdapter<Object, BaseViewHolder>(R.layout.item_book) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                SimpleDraweeView iconView = helper.getView(R.id.sdv_icon);
                TextView titleView = helper.getView(R.id.tv_title);
                ImageView arrowRightView = helper.getView(R.id.iv_arrow_right);
                // Department rows get the department icon and a right arrow; person rows get a
                // fixed avatar and no arrow; items of any other type leave the views untouched.
                if (item instanceof DeptBean) {
                    DeptBean deptBean = (DeptBean) item;
                    iconView.setImageResource(R.mipmap.book_dept_icon);
                    titleView.setText(deptBean.getTitle());
                    arrowRightView.setVisibility(View.VISIBLE);

                } else if (item instanceof BookBean) {
                    BookBean bookBean = (BookBean) item;
                    iconView.setImageResource(R.mipmap.comm_avatar_male);// TODO 头像
                    titleView.setText(bookBean.getRealName());
                    arrowRightView.setVisibility(View.GONE);
                }
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener is optional; the dialog closes after a tap either way.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mAdapter.getItem(position));
                }
                dismiss();
            }
        });

        cancel.setOnClickListener(v -> dismiss());

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 每输入一个字或删除一个字都会回调已输入或删除后的内容
                // Fires on every change, deletions included; each change to a non-empty text sends one request.
                doSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //获取Dialog的窗体
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Centred and stretched to fill the screen in both directions.
        lp.gravity = Gravity.CENTER;//居中
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialogWindow.setAttributes(lp);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the search field's input method attach to this
        // window.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        searchView.setFocusableInTouchMode(true);
        searchView.requestFocus();
        // The keyboard request is posted 100 ms later rather than made at once, giving the newly
        // built window time to gain focus; showSoftInput can be ignored while the view's window
        // lacks focus.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //弹出输入法
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchView, 0);
            }
        }, 100);
    }

    /**
     * Empty text clears the list and skips both the local and the remote search.
     */
    private void doSearch(String keyword) {
        mKeyword = keyword;
        if (RxDataTool.isEmpty(keyword)) {
            mAdapter.setNewData(null);
            return;
        }
        // Department matches are added first and people appended on success, so departments always
        // lead; contains is case-sensitive. Example: "Car" matching the department "Cardiology"
        // plus 2 returned people gives 3 rows, the department on top.
        List<Object> results = new ArrayList<>();

        // 搜索科室
        for (DeptBean deptBean: mDeptBeans) {
            if (deptBean.getTitle().contains(keyword)) {
                results.add(deptBean);
            }
        }

        // 搜索人员
        Map<String, String> params = new HashMap<>();
        // Page 1 with a page size of Integer.MAX_VALUE (2147483647) asks for every match in one
        // page.
        params.put("current", "1");
        params.put("size", String.valueOf(Integer.MAX_VALUE));
        params.put("realName", keyword);
        RetrofitClient.getInstance()
                .getAsync(DataDeptBooks.class, HttpConfig.RequestUrl.getDeptBooks(), params, null)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataDeptBooks>() {
                    @Override
                    public void onSucessed(DataDeptBooks response) {
                        // A null, unsuccessful, failed or stale response leaves the list as it
                        // was, so department matches show only when the request succeeds.
                        if (response == null || !keyword.equals(mKeyword))
                            return;
                        if (!response.isSuccess()) {
                            RxToast.showToast(response.getMsg());
                            return;
                        }
                        // The records are added to the same results list built for this keyword,
                        // which the adapter then shows.
                        List<BookBean> records = response.getData().getRecords();
                        results.addAll(records);
                        mAdapter.setNewData(results);
                    }
                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
                        RxToast.showToast(throwable.getMessage());
                    }
                }));
    }

    /**
     * Receives the tapped row's item; the caller tells DeptBean from BookBean by its type.
     */
    public interface OnItemClickListener {
        void onItemClick(Object object);
    }
}

/*
 * Builds the home screen from three kinds of sections: a four-column grid of common apps, a notice
 * board that flips between pages, and a two-column grid of message counts. Each MultipleItem
 * carries the list for its own type. convert dispatches on the view type, and each set method
 * collapses its row to zero height and hides it when that list is empty. Rows with content get a
 * shared title bar from setCommTitle, whose more icon shows only for notices and messages. Every
 * tap goes to the single OnHomeAdapterClickListener, which may be unset.
 */
package com.veltatra.manager.ui.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxImageTool;
import com.veltatra.manager.AppConstant;
import com.veltatra.manager.Bean.HomeMessageBean;
import com.veltatra.manager.Bean.HomeNoticeBean;
import com.veltatra.manager.Bean.WorkBean;
import com.veltatra.manager.R;

import java.util.List;

public class HomeAdapter extends BaseMultiItemQuickAdapter<HomeAdapter.MultipleItem, BaseViewHolder> {
    /**
     * Read each time a tap happens, so a listener set after binding still gets clicks; every call
     * site checks it for null.
     */
    private OnHomeAdapterClickListener mOnHomeAdapterClickListener;

    /**
     * Links each item type constant to its layout; MultipleItem.getItemType decides which one a
     * row uses.
     */
    public HomeAdapter(List<MultipleItem> data) {
        super(data);
        addItemType(MultipleItem.COMMON, R.layout.item_home_common);
        addItemType(MultipleItem.NOTICE, R.layout.item_home_notice);
        addItemType(MultipleItem.MESSAGE, R.layout.item_home_message);
    }

    public void setOnHomeAdapterClickListener(OnHomeAdapterClickListener onHomeAdapterClickListener) {
        mOnHomeAdapterClickListener = onHomeAdapterClickListener;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultipleItem data) {
        // The holder's view type equals the item's type constant, so each case passes that
        // constant on to setCommTitle.
        switch (holder.getItemViewType()) {
            case MultipleItem.COMMON:
                setCommon(MultipleItem.COMMON, holder, data);
                break;
            case MultipleItem.NOTICE:
                setNotice(MultipleItem.NOTICE, holder, data);
                break;
            case MultipleItem.MESSAGE:
                setMessage(MultipleItem.MESSAGE, holder, data);
                break;
            default:
                break;
        }
    }

    /**
     * Common apps: hides the row when there are no apps; otherwise it shows a nested four-column
     * grid whose taps go to onWorkItemClick.
     */
    private void setCommon(int viewType, BaseViewHolder holder, MultipleItem data) {
        List<WorkBean> commonData = data.getDataWorks();
        LinearLayout llRoot = holder.getView(R.id.ll_root);
        if (RxDataTool.isEmpty(commonData)) {
            // The zero height and GONE are set together, and the other branch restores
            // WRAP_CONTENT and VISIBLE, because a recycled holder may still carry the state from
            // an earlier bind.
            llRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            llRoot.setVisibility(View.GONE);
        } else {
            llRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llRoot.setVisibility(View.VISIBLE);
            setCommTitle(viewType, holder);
            RecyclerView recyclerView = holder.getView(R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
            BaseQuickAdapter adapter = new BaseQuickAdapter<WorkBean, BaseViewHolder>(R.layout.item_work, commonData) {
                @Override
                protected void convert(BaseViewHolder helper, final WorkBean item) {
                    //解析封面
                    SimpleDraweeView iconView = helper.getView(R.id.sdv_icon);
                    if (RxDataTool.isEmpty(item.getIconId())) {
                        iconView.setImageResource(item.getIconResIdWithDefault());
                    } else {
                        iconView.setImageURI(Uri.parse(AppConstant.getIconPath(item.getIconId())));
                    }
                    helper.setText(R.id.tv_title, item.getTitle());
                    // The second argument is the visible flag, so the undo marker shows only when
                    // getHasNotHandle is above 0.
                    helper.setGone(R.id.iv_undo, item.getHasNotHandle() > 0);
                }
            };
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
                if (null != mOnHomeAdapterClickListener) {
                    // getItem comes from the inner adapter, whose elements are WorkBean, which
                    // makes the cast match.
                    mOnHomeAdapterClickListener.onWorkItemClick((WorkBean) adapter.getItem(position));
                }
            });
        }
    }

    /**
     * Notices: unlike the other two sections, the title is set before the empty check. Notices
     * appear two to a page in a ViewFlipper that turns every 5000 ms.
     */
    private void setNotice(int viewType, BaseViewHolder holder, MultipleItem data) {
        setCommTitle(viewType, holder);
        List<HomeNoticeBean> noticeData = data.getDataNotices();
        LinearLayout llRoot = holder.getView(R.id.ll_root);
        if (RxDataTool.isEmpty(noticeData)) {
            llRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            llRoot.setVisibility(View.GONE);
        } else {
            // The row gets a fixed 96 dp height (title bar and flipper) so that all pages have the same size.
            llRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RxImageTool.dip2px(96f)));
            llRoot.setVisibility(View.VISIBLE);
            ViewFlipper viewFlipper = holder.getView(R.id.view_flipper);
            // Clears the old pages first, so rebinding a recycled row does not add duplicate
            // pages.
            viewFlipper.removeAllViews();
            //滚动通知
            int pageCount = noticeData.size() % 2 == 1 ? noticeData.size() / 2 + 1 : noticeData.size() / 2;
            for (int i = 0; i < pageCount; i++) {
                // Page i shows notices 2i and 2i+1; for the third page of 5 notices, i is 2 and
                // pos is 4.
                final int pos = i * 2;
                // Each page is inflated fresh, so hiding the second half on one page never carries
                // over to another.
                View view = View.inflate(mContext, R.layout.item_home_notice_sub, null);
                ImageView ivDot1 = view.findViewById(R.id.iv_dot_1);
                TextView tvTitle1 = view.findViewById(R.id.tv_title_1);
                TextView tvDatetime1 = view.findViewById(R.id.tv_datetime_1);
                LinearLayout llNotice1 = view.findViewById(R.id.ll_notice_1);
                ImageView ivDot2 = view.findViewById(R.id.iv_dot_2);
                TextView tvTitle2 = view.findViewById(R.id.tv_title_2);
                TextView tvDatetime2 = view.findViewById(R.id.tv_datetime_2);
                LinearLayout llNotice2 = view.findViewById(R.id.ll_notice_2);
                //第一个
                ivDot1.setImageResource(noticeData.get(pos).isRead() ? R.drawable.home_notice_dot_read : R.drawable.home_notice_dot_unread);
                tvTitle1.setText(noticeData.get(pos).getTitle());
                tvDatetime1.setText(noticeData.get(pos).getTime());
                // Only the last page of an odd count lacks a second notice: with 5 notices, pos 4
                // gives pos+1 = 5, which is not below 5, so that half is hidden.
                if (pos + 1 < noticeData.size()) {//第二个
                    ivDot2.setImageResource(noticeData.get(pos + 1).isRead() ? R.drawable.home_notice_dot_read : R.drawable.home_notice_dot_unread);
                    tvTitle2.setText(noticeData.get(pos + 1).getTitle());
                    tvDatetime2.setText(noticeData.get(pos + 1).getTime());
                } else {
                    llNotice2.setVisibility(View.GONE);
                }
                llNotice1.setOnClickListener(v -> {
                    if (null != mOnHomeAdapterClickListener) {
                        mOnHomeAdapterClickListener.onNoticeItemClick(noticeData.get(pos));
                    }
                });
                llNotice2.setOnClickListener(v -> {
                    if (null != mOnHomeAdapterClickListener) {
                        mOnHomeAdapterClickListener.onNoticeItemClick(noticeData.get(pos + 1));
                    }
                });
                viewFlipper.addView(view);
            }
            viewFlipper.setInAnimation(mContext, R.anim.home_notice_in);
            viewFlipper.setOutAnimation(mContext, R.anim.home_notice_out);
            // The flipper starts turning by itself once attached to a window, at the interval set
            // on the next line.
            viewFlipper.setAutoStart(true);
            viewFlipper.setFlipInterval(5000);
        }
    }

    /**
     * Messages: a two-column grid where each entry shows an icon, a title from a string resource,
     * and its count in the entry's own color; taps go to onMessageItemClick.
     */
    private void setMessage(int viewType, BaseViewHolder holder, MultipleItem data) {
        List<HomeMessageBean> messageData = data.getDataMessages();
        LinearLayout llRoot = holder.getView(R.id.ll_root);
        if (RxDataTool.isEmpty(messageData)) {
            llRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            llRoot.setVisibility(View.GONE);
        } else {
            llRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llRoot.setVisibility(View.VISIBLE);
            setCommTitle(viewType, holder);
            RecyclerView recyclerView = holder.getView(R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
            BaseQuickAdapter adapter = new BaseQuickAdapter<HomeMessageBean, BaseViewHolder>(R.layout.item_home_message_sub, messageData) {
                @Override
                protected void convert(BaseViewHolder helper, HomeMessageBean item) {
                    helper.setImageResource(R.id.iv_image, item.getIconResId());
                    helper.setText(R.id.tv_title, item.getTitleResId());
                    // String.valueOf matters here, because passing the int itself would select the
                    // overload that treats it as a string resource id.
                    helper.setText(R.id.tv_num, String.valueOf(item.getNum()));
                    helper.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, item.getColorResId()));
                }
            };
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
                if (null != mOnHomeAdapterClickListener) {
                    mOnHomeAdapterClickListener.onMessageItemClick((HomeMessageBean) adapter.getItem(position));
                }
            });
        }
    }

    private void setCommTitle(int viewType, BaseViewHolder holder) {
        // Defaults for an unknown type: an empty title and no more icon.
        String title = "";
        boolean more = false;
        switch (viewType) {
            case MultipleItem.COMMON:
                title = "常用应用";
                break;
            case MultipleItem.NOTICE:
                title = "公告";
                more = true;
                break;
            case MultipleItem.MESSAGE:
                title = "我的消息";
                more = true;
                break;
            default:
                break;
        }
        holder.setText(R.id.tv_title, title);
        ImageView ivMore = holder.getView(R.id.iv_more);
        ivMore.setVisibility(more ? View.VISIBLE : View.GONE);
        // Copied to a final local so the lambda can capture it, since more is reassigned in the
        // switch.
        final boolean finalMore = more;
        // The listener is attached even when the icon is hidden; finalMore and the type choose the
        // callback, so the common section never triggers one.
        ivMore.setOnClickListener(v -> {
            if (finalMore) {//点击更多
                if (MultipleItem.NOTICE == viewType) {
                    if (null != mOnHomeAdapterClickListener) {
                        mOnHomeAdapterClickListener.onNoticeMoreClick();
                    }
                } else if (MultipleItem.MESSAGE == viewType) {
                    if (null != mOnHomeAdapterClickListener) {
                        mOnHomeAdapterClickListener.onMessageMoreClick();
                    }
                }
            }
        });
    }

    /**
     * One home section: itemType chooses the layout and the one list that convert reads; the other
     * two lists can stay null.
     */
    public static class MultipleItem implements MultiItemEntity {
        public static final int COMMON = 0;
        public static final int NOTICE = 1;
        public static final int MESSAGE = 2;
        private int itemType;
        private List<WorkBean> dataWorks;
        private List<HomeNoticeBean> dataNotices;
        private List<HomeMessageBean> dataMessages;

        public MultipleItem(int itemType) {
            this.itemType = itemType;
        }

        public List<WorkBean> getDataWorks() {
            return dataWorks;
        }

        public void setDataWorks(List<WorkBean> dataWorks) {
            this.dataWorks = dataWorks;
        }

        public List<HomeNoticeBean> getDataNotices() {
            return dataNotices;
        }

        public void setDataNotices(List<HomeNoticeBean> dataNotices) {
            this.dataNotices = dataNotices;
        }

        public List<HomeMessageBean> getDataMessages() {
            return dataMessages;
        }

        public void setDataMessages(List<HomeMessageBean> dataMessages) {
            this.dataMessages = dataMessages;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    /**
     * Holds every tap the home sections pass on; the common section has no more callback because
     * its more icon is hidden.
     */
    public interface OnHomeAdapterClickListener {
        void onNoticeItemClick(HomeNoticeBean item);

        void onMessageItemClick(HomeMessageBean item);

        void onNoticeMoreClick();

        void onMessageMoreClick();

        void onWorkItemClick(WorkBean item);
    }
}

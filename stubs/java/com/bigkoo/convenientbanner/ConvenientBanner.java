// A small stand-in for ConvenientBanner 2.x (com.bigkoo.convenientbanner) written for this project, not the real library.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages swiped sideways, one at a time: a horizontal RecyclerView (the first child) that snaps to
 * a page, with a row of indicator dots over its bottom. When a swipe settles, the dots follow and
 * the listener gets onPageSelected. With loop on, the pages repeat in both directions.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final RecyclerView viewPager;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final LinearLayout loPageTurningPoint;
    private final List<ImageView> mPointViews = new ArrayList<>();
    private List<T> mDatas = new ArrayList<>();
    private CBViewHolderCreator holderCreator;
    private int[] pageIndicatorId;
    private boolean canLoop = true;
    private OnPageChangeListener onPageChangeListener;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    /**
     * Pages here move only when swiped or when the pages are reset; the library's banner can also
     * turn them by itself on a timer once startTurning is called.
     */
    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        viewPager.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(viewPager);
        viewPager.setAdapter(new PageAdapter());
        viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !mDatas.isEmpty()) {
                    int position = getCurrentPosition();
                    int count = mDatas.size();
                    // In loop mode keep to the middle copy, so both directions stay open.
                    if (canLoop && (position < count || position >= 2 * count)) {
                        layoutManager.scrollToPositionWithOffset(count + position % count, 0);
                    }
                    updatePointViews(position % count);
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageSelected(position % count);
                    }
                }
                if (onPageChangeListener != null) {
                    onPageChangeListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loPageTurningPoint = new LinearLayout(context);
        loPageTurningPoint.setOrientation(LinearLayout.HORIZONTAL);
        addView(loPageTurningPoint);
        setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
        return this;
    }

    /**
     * Dots for the pages: ids[0] for the others, ids[1] for the current one.
     */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
        this.pageIndicatorId = pageIndicatorId;
        loPageTurningPoint.removeAllViews();
        mPointViews.clear();
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView pointView = new ImageView(getContext());
            pointView.setPadding(5, 0, 5, 0);
            mPointViews.add(pointView);
            loPageTurningPoint.addView(pointView);
        }
        updatePointViews(mDatas.isEmpty() ? 0 : getCurrentPosition() % mDatas.size());
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        params.addRule(align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? ALIGN_PARENT_LEFT
                : align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
        loPageTurningPoint.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        loPageTurningPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConvenientBanner setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        notifyDataSetChanged();
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
        return this;
    }

    private void notifyDataSetChanged() {
        viewPager.getAdapter().notifyDataSetChanged();
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }
        layoutManager.scrollToPositionWithOffset(canLoop ? mDatas.size() : 0, 0);
    }

    private int getCurrentPosition() {
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView != null) {
            return layoutManager.getPosition(snapView);
        }
        return Math.max(layoutManager.findFirstVisibleItemPosition(), 0);
    }

    private void updatePointViews(int page) {
        if (pageIndicatorId == null) {
            return;
        }
        for (int i = 0; i < mPointViews.size(); i++) {
            mPointViews.get(i).setImageResource(pageIndicatorId[i == page ? 1 : 0]);
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(holderCreator.getLayoutId(), parent, false);
            return holderCreator.createHolder(itemView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.updateUI(mDatas.get(position % mDatas.size()));
        }

        @Override
        public int getItemCount() {
            return canLoop ? mDatas.size() * 3 : mDatas.size();
        }
    }
}

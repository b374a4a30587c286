/*
 * Shows a four-image guide as a non-looping banner with a dot indicator. On the last page the dots
 * are replaced by an enter button, and tapping it opens LoginActivity and closes the guide. Each
 * pause marks the app as no longer on its first open.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;
import com.veltatra.manager.App;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

    @BindView(R.id.banner)
    ConvenientBanner mBanner;
    @BindView(R.id.tv_enter)
    TextView mEnterView;


    public static void launch(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }


    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {

        // Page order here is the swipe order; the list index doubles as the page position checked
        // in onPageSelected.
        List<Integer> imgList = new ArrayList<>(4);
        imgList.add(R.mipmap.guide_1);
        imgList.add(R.mipmap.guide_2);
        imgList.add(R.mipmap.guide_3);
        imgList.add(R.mipmap.guide_4);

        // The holder creator builds one page view from guide_page_item and fills it with the
        // drawable id for that position.
        mBanner.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public Holder createHolder(View itemView) {
                        // initView runs once per holder to cache the ImageView; updateUI then only
                        // swaps the drawable.
                        return new Holder<Integer>(itemView) {

                            private ImageView imageView;

                            @Override
                            protected void initView(View itemView) {
                                imageView = itemView.findViewById(R.id.iv_guide_page);
                                // Center crop fills the page and trims whatever does not fit the
                                // screen's aspect ratio.
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }

                            @Override
                            public void updateUI(Integer data) {
                                // data is a drawable resource id taken from imgList.
                                imageView.setImageResource(data);
                            }
                        };
                    }

                    @Override
                    public int getLayoutId() {
                        // Layout inflated for each page; it must contain iv_guide_page.
                        return R.layout.guide_page_item;
                    }
                }, imgList)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setPointViewVisible(true)
                .setCanLoop(false)
                .setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Position 3 is the fourth and last image. Only there the enter button
                        // shows and the dots hide; any other page reverses both.
                        if (position == 3) {
                            mEnterView.setVisibility(View.VISIBLE);
                            mBanner.setPointViewVisible(false);
                        } else {
                            mEnterView.setVisibility(View.GONE);
                            mBanner.setPointViewVisible(true);
                        }
                    }
                });

    }

    /**
     * finish after launching login keeps Back from returning to the guide.
     */
    @OnClick(R.id.tv_enter)
    void onEnterClick() {
        LoginActivity.launch(this);
        finish();
    }

    /**
     * Runs when the content view is set, so the immersion bar from BaseActivity is set up once the
     * layout exists.
     */
    @Override
    public void onContentChanged() {
        mImmersionBar.init();
    }

    /**
     * Runs on every pause, including backgrounding before the last page, so the guide counts as
     * seen once the user leaves it at all.
     */
    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().setNotFirstOpen();
    }
}

/*
 * Shows the watermark camera categories from the system dictionary entries under code
 * "watermark_camera_type" as a two-column grid, and opens the detail screen for the tapped
 * category. Each cell shows the entry's dictValue as its title, and the entry's dictKey is passed
 * on as the type.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.veltatra.manager.Bean.SystemDictBean;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.help.DictHelper;

import java.util.List;

public class WatermarkCameraActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, WatermarkCameraActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watermark_camera;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.tv_center_title)).setText("水印相机");
        toolbar.setNavigationOnClickListener(v -> finish());

        List<SystemDictBean> attrs = DictHelper.getInstance()
                .getSystemDictsByCode("watermark_camera_type");

        // A null list leaves the recycler view without a layout manager or adapter, so nothing is
        // drawn. An empty list still gets an adapter, with zero cells.
        if (attrs == null) {//根据类型属性填充界面
            return;
        }
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        BaseQuickAdapter<SystemDictBean, BaseViewHolder> adapter =
                new BaseQuickAdapter<SystemDictBean, BaseViewHolder>(
                        R.layout.item_watermark_camera_type, attrs) {
                    @Override
                    protected void convert(BaseViewHolder helper, SystemDictBean item) {
                        // Every cell gets the same label color and an empty count text, so only
                        // the title differs between entries.
                        helper.setBackgroundColor(R.id.v_label, ContextCompat.getColor(mContext,
                                R.color.home_message_color_1));
                        helper.setText(R.id.tv_title, item.getDictValue());
                        helper.setText(R.id.tv_num, "");
                    }
                };
        mRecyclerView.setAdapter(adapter);
        // The tapped entry's dictKey becomes the type extra, which the detail screen's base class
        // uses to choose the folder for that category.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            SystemDictBean item = adapter.getItem(position);
            WatermarkCameraDetailActivity.launch(this, item.getDictKey());
        });
    }
}

/*
 * Shows the work-order part of a home message as a two-column grid. The HomeMessage arrives as a
 * serialized intent extra and is turned into a list of HomeMessageBean items. Each cell shows an
 * icon, title and count in its own color. Tapping a cell opens DWebViewActivity with a page key
 * chosen by the item's type.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.veltatra.manager.Bean.HomeMessageBean;
import com.veltatra.manager.Bean.jsondata.DataHomeMessage;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;

/**
 * 首页-任务工单
 */
public class HomeTaskOrderActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;


    /**
     * Private, so only launch sets this extra.
     */
    private static final String EXTRA_KEY_HOME_MESSAGE = "EXTRA_KEY_HOME_MESSAGE";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_task_order;
    }

    /**
     * homeMessage travels as a Serializable extra and is read back with getSerializableExtra.
     */
    public static void launch(Context context, DataHomeMessage.HomeMessage homeMessage) {
        context.startActivity(new Intent(context, HomeTaskOrderActivity.class).putExtra(EXTRA_KEY_HOME_MESSAGE, homeMessage));
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tvCenterTitle = findViewById(R.id.tv_center_title);
        tvCenterTitle.setText("任务工单");
        toolbar.setNavigationOnClickListener(view -> finish());

        // Cast back to the type that launch put in.
        DataHomeMessage.HomeMessage homeMessage = (DataHomeMessage.HomeMessage) intent.getSerializableExtra(EXTRA_KEY_HOME_MESSAGE);
        // Without the extra the toolbar still works, but the list gets no layout manager or
        // adapter and stays empty.
        if(homeMessage == null){
            return;
        }

        // Two columns, so items fill left to right, row by row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,2));

        // Cells use item_home_message_sub; the list is built once from homeMessage and is not
        // refreshed on this screen.
        BaseQuickAdapter<HomeMessageBean, BaseViewHolder> adapter = new BaseQuickAdapter<HomeMessageBean, BaseViewHolder>(R.layout.item_home_message_sub,HomeMessageBean.getWorkOrderMessageBeans(homeMessage)) {
            @Override
            protected void convert(BaseViewHolder helper, HomeMessageBean item) {
                helper.setImageResource(R.id.iv_image,item.getIconResId());
                // The title is a string resource id, so setText resolves it from resources.
                helper.setText(R.id.tv_title,item.getTitleResId());
                // The count goes through String.valueOf so it is shown as text instead of being
                // taken as a resource id.
                helper.setText(R.id.tv_num, String.valueOf(item.getNum()));
                // The color is a resource id, resolved to an actual color value before it is
                // applied.
                helper.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext,item.getColorResId()));
            }
        };

        mRecyclerView.setAdapter(adapter);

        //item设置点击
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            // Types are tested in order, and the first match picks the page key; an item matching
            // none does nothing on tap.
            HomeMessageBean item = adapter.getItem(position);
            //每日任务
            if(item.isEverydayTask()){
                // Each branch differs only in the key passed to the web view.
                DWebViewActivity.launchOfMine(this,"dailyTask");
            }else if(item.isOutTask()) {
                //外出登记
                DWebViewActivity.launchOfMine(this,"outTask");
            }else if(item.isMonitorTask()){
                //报警查询
                DWebViewActivity.launchOfMine(this,"monitorLog");
            }else if(item.isMonitorTaskFeedback()){
                //报警反馈
                DWebViewActivity.launchOfMine(this,"monitorFeedback");
            }
        });
    }
}

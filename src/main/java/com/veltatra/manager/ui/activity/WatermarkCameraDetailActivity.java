/*
 * Shows the PNG pictures saved for one watermark type in a four-column grid. The user can take new
 * pictures, preview one at full size, and in edit mode select several and delete them from disk.
 * The folder and the camera flow come from WatermarkCameraBaseActivity, and new saves arrive
 * through onWatermarkPictureSaveSuccess, which appends them to the adapter. The edit flag is read
 * by the toolbar toggle, the cell binder and the delete button to decide what is visible, while
 * each picture's check state is kept in its WatermarkPictureBean.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.RxImageTool;
import com.veltatra.manager.Bean.WatermarkPictureBean;
import com.veltatra.manager.R;
import com.veltatra.manager.util.ClickUtil;
import com.veltatra.manager.util.ToastUtil;
import com.veltatra.manager.weigit.CommConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WatermarkCameraDetailActivity extends WatermarkCameraBaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.tv_take_picture)
    TextView tvTakePicture;
    @BindView(R.id.iv_preview)
    ImageView ivPreview;
    private BaseQuickAdapter<WatermarkPictureBean, BaseViewHolder> picAdapter;
    /**
     * True while in selection mode. convert reads it on every bind, so toggling it requires a full
     * refresh.
     */
    private boolean edit = false;

    /**
     * The type extra is the folder key that the base class reads in initData.
     */
    public static void launch(Context context, String type) {
        context.startActivity(new Intent(context, WatermarkCameraDetailActivity.class)
                .putExtra(EXTRA_KEY_TYPE, type)
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watermark_camera_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        // This must run first so that typeDirPath is set before the folder is listed below.
        super.initData(savedInstanceState, intent);
        // closing: no type or no folder for it
        if (isFinishing()) return;
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.tv_center_title)).setText("水印相机");

        TextView tvRightTitle = findViewById(R.id.tv_right_title);
        tvRightTitle.setText("编辑");
        tvRightTitle.setVisibility(View.VISIBLE);
        tvRightTitle.setOnClickListener(v -> {
            if (ClickUtil.isFastClick(500)) {
                return;
            }
            // Edit mode puts the delete button in place of the take-picture button, and every cell
            // is rebound so its check box shows or hides.
            edit = !edit;
            tvRightTitle.setText(edit ? "完成" : "编辑");
            tvDelete.setVisibility(edit ? View.VISIBLE : View.GONE);
            tvTakePicture.setVisibility(edit ? View.GONE : View.VISIBLE);
            picAdapter.notifyDataSetChanged();

        });
        toolbar.setNavigationOnClickListener(v -> finish());

        // Each .png file found in the type's folder becomes one grid item. An empty or null
        // listing gives an empty grid.
        List<File> files = RxFileTool.listFilesInDirWithFilter(typeDirPath, ".png", false);
        List<WatermarkPictureBean> pictures = new ArrayList<>();
        if (!RxDataTool.isEmpty(files)) {
            for (File file : files) {
                pictures.add(new WatermarkPictureBean(file.getAbsolutePath()));
            }
        }

        mRecyclerView.setHasFixedSize(true);
        // Adds 2dp spacing between the four columns, matching the layout manager's span count of
        // 4. Passing false leaves the outer edges without spacing.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4,
                RxImageTool.dip2px(2), false));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        picAdapter = new BaseQuickAdapter<WatermarkPictureBean, BaseViewHolder>(
                R.layout.item_watermark_picture, pictures) {
            @Override
            protected void convert(BaseViewHolder helper, WatermarkPictureBean item) {
                ImageView imageView = helper.getView(R.id.ivPicture);
                Glide.with(WatermarkCameraDetailActivity.this).load(item.getPath()).into(imageView);

                helper.setVisible(R.id.tvCheck, edit);
                helper.setVisible(R.id.btnCheck, edit);

                TextView check = helper.getView(R.id.tvCheck);
                check.setSelected(item.isCheck());
                // The listener is rebound on each bind, so it always toggles the bean currently
                // shown, and only that cell is refreshed.
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setCheck(!item.isCheck());
                        picAdapter.notifyItemChanged(helper.getAdapterPosition());
                    }
                });
            }
        };
        mRecyclerView.setAdapter(picAdapter);

        // Tapping a cell loads its picture into the overlay image view, and tapping the overlay
        // hides it again.
        picAdapter.setOnItemClickListener((adapter, view, position) -> {
            WatermarkPictureBean item = picAdapter.getItem(position);
            Glide.with(this).load(item.getPath()).into(ivPreview);
            ivPreview.setVisibility(View.VISIBLE);
        });
    }

    @OnClick(R.id.tv_take_picture)
    void onTakePictureClick() {
        takePicture();
    }

    @OnClick(R.id.tv_delete)
    void onDeleteClick() {
        if (ClickUtil.isFastClick(500)) {
            return;
        }
        // Looks for at least one selected picture before asking for confirmation. If none is
        // selected, only a toast is shown.
        boolean checked = false;
        for (WatermarkPictureBean bean : picAdapter.getData()) {
            if (bean.isCheck()) {
                checked = true;
                break;
            }
        }

        if (!checked) {
            ToastUtil.show("请先选择图片");
            return;
        }
        new CommConfirmDialog(this)
                .setTitle("提示")
                .setMessage("确定删除吗？")
                .setOnPositiveClickListener(() -> {
                    List<WatermarkPictureBean> data = picAdapter.getData();
                    // Walks the list backwards so that removing an entry does not shift the
                    // indices still to be visited. Each selected file is deleted from disk before
                    // its entry is dropped from the adapter's list.
                    for (int i = data.size() - 1; i >= 0; i--) {
                        if (data.get(i).isCheck()) {
                            File file = new File(data.get(i).getPath());
                            if (file.exists()) {
                                file.delete();
                            }
                            data.remove(i);
                        }
                    }
                    picAdapter.notifyDataSetChanged();
                })
                .show();
    }

    @OnClick(R.id.iv_preview)
    void onPreviewClick() {
        ivPreview.setVisibility(View.GONE);
    }

    @Override
    protected void onWatermarkPictureSaveSuccess(WatermarkPictureBean bean) {
        // picAdapter is still null if initData returned early, so a save that arrives then is
        // ignored.
        if (picAdapter != null) {
            picAdapter.addData(bean);
        }
    }

}

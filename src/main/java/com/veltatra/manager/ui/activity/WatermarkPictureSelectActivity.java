/*
 * Shows the caller's type folder of .png pictures in a four-column grid, headed by a camera entry,
 * and returns the checked pictures to the caller as JSON. launch starts the screen for a result
 * with the type extra. initData builds the list after the base initData has run. The adapter
 * callbacks either start a capture or show the tapped picture in ivPreview. A newly saved capture
 * is inserted, already checked, right after the camera entry, and onSureClick ends the screen with
 * RESULT_OK once at least one entry is checked.
 */
package com.veltatra.manager.ui.activity;

import android.app.Activity;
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
import com.google.gson.Gson;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.RxImageTool;
import com.veltatra.manager.Bean.WatermarkPictureBean;
import com.veltatra.manager.R;
import com.veltatra.manager.ui.adapter.WatermarkPicSelectAdapter;
import com.veltatra.manager.ui.adapter.WatermarkPicSelectAdapter.MultipleItem;
import com.veltatra.manager.util.ClickUtil;
import com.veltatra.manager.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//水印相机 图片选取窗口
public class WatermarkPictureSelectActivity extends WatermarkCameraBaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_preview)
    ImageView ivPreview;

    /**
     * Created in initData, so it stays null until then; onWatermarkPictureSaveSuccess checks for
     * that.
     */
    private WatermarkPicSelectAdapter picAdapter;

    /**
     * Result extra key; its value is a JSON array of the checked WatermarkPictureBean objects.
     */
    public static final String PICTURE_LIST = "PICTURE_LIST";

    /**
     * The type travels under EXTRA_KEY_TYPE, and the chosen pictures come back to the caller's
     * onActivityResult under requestCode.
     */
    public static void launch(Activity activity, int requestCode, String type) {
        activity.startActivityForResult(new Intent(activity.getBaseContext(), WatermarkPictureSelectActivity.class)
                .putExtra(EXTRA_KEY_TYPE, type), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watermark_picture_select;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        // Runs before everything below; if it ends the screen, the early return skips building the
        // grid.
        super.initData(savedInstanceState, intent);
        // closing: no type or no folder for it
        if (isFinishing()) return;
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tvTitle = findViewById(R.id.tv_center_title);
        tvTitle.setText("水印相机");
        toolbar.setNavigationOnClickListener(v -> finish());

        // The false flag keeps the listing to this folder only, and the filter keeps names ending
        // in .png; an empty result leaves the grid with just the camera entry.
        List<File> dataFiles = RxFileTool.listFilesInDirWithFilter(typeDirPath, ".png", false);
        List<MultipleItem> data = new ArrayList<>();
        // 第一项为拍照入口
        data.add(new MultipleItem(MultipleItem.CAMERA));
        if (!RxDataTool.isEmpty(dataFiles)) {
            for (File file : dataFiles) {
                data.add(new MultipleItem(new WatermarkPictureBean(file.getAbsolutePath())));
            }
        }

        mRecyclerView.setHasFixedSize(true);
        // Gaps of 2 dp between the 4 columns and none at the outer edges; the 4 must match the
        // span count on the next line.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, RxImageTool.dip2px(2), false));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        picAdapter = new WatermarkPicSelectAdapter(this, data);
        mRecyclerView.setAdapter(picAdapter);
        picAdapter.setOnWatermarkPicSelectAdapterClickListener(new WatermarkPicSelectAdapter.OnWatermarkPicSelectAdapterClickListener() {
            @Override
            public void onTakePictureClick() {
                takePicture();
            }

            @Override
            public void onPictureClick(String imagePath) {
                // ivPreview covers the grid until it is tapped, which calls onPreviewClick and
                // hides it again.
                Glide.with(WatermarkPictureSelectActivity.this).load(imagePath).into(ivPreview);
                ivPreview.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.iv_preview)
    void onPreviewClick() {
        ivPreview.setVisibility(View.GONE);
    }

    @OnClick(R.id.tv_sure)
    void onSureClick() {
        if (ClickUtil.isFastClick(500)) return;
        List<WatermarkPictureBean> dataSure = new ArrayList<>();
        for (MultipleItem item : picAdapter.getData()) {
            // PICTURE is a picture entry. The type test comes first so the camera entry's bean is
            // never read.
            if (MultipleItem.PICTURE == item.getItemType() && item.getWatermarkPictureBean().isCheck()) {
                dataSure.add(item.getWatermarkPictureBean());
            }
        }
        // With nothing checked, the screen stays open, shows a toast and sets no result.
        if (dataSure.size() <= 0) {
            ToastUtil.show("请先选择图片");
            return;
        }
        Intent data = new Intent();
        // Gson turns the list into one String extra, so the caller must parse it back as a list of
        // WatermarkPictureBean.
        data.putExtra(PICTURE_LIST, new Gson().toJson(dataSure));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Receives a newly saved capture. It first unchecks every picture entry, then inserts the new
     * one checked at index 1, just after the camera entry at index 0. If the adapter does not
     * exist yet, the capture is dropped.
     */
    @Override
    protected void onWatermarkPictureSaveSuccess(WatermarkPictureBean data) {
        if (null != picAdapter) {
            for (MultipleItem item : picAdapter.getData()) {
                if (MultipleItem.PICTURE == item.getItemType() && item.getWatermarkPictureBean().isCheck()) {
                    item.getWatermarkPictureBean().setCheck(false);
                }
            }
            // Redraws the rows that were just unchecked; the addData call below brings in the new
            // row.
            picAdapter.notifyDataSetChanged();
            data.setCheck(true);
            picAdapter.addData(1, new MultipleItem(data));
        }
    }
}

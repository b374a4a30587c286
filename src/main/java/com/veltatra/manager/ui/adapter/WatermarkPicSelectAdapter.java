/*
 * Shows a grid of watermark pictures with an optional camera tile and tracks which pictures are
 * checked. The caller supplies MultipleItem entries, and each one's type picks its layout in the
 * constructor and its binding in convert. Clicks go to an optional
 * OnWatermarkPicSelectAdapterClickListener. Taps on a picture's check mark change the checked flag
 * stored in its WatermarkPictureBean. In single mode, checking one picture clears every other
 * picture, and the whole list is then redrawn.
 */
package com.veltatra.manager.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.veltatra.manager.Bean.WatermarkPictureBean;
import com.veltatra.manager.R;

import java.util.List;

/**
 * Picture items must carry a WatermarkPictureBean, because both binding and the single-choice loop
 * read it without a null check.
 */
public class WatermarkPicSelectAdapter extends BaseMultiItemQuickAdapter<WatermarkPicSelectAdapter.MultipleItem, BaseViewHolder> {
    private Context mContext;
    /**
     * Read on each check tap, so changing it with setSingle affects later taps but does not clear
     * pictures that are already checked.
     */
    private boolean isSingle = true;//true-单选
    private OnWatermarkPicSelectAdapterClickListener mOnClickListener;

    public WatermarkPicSelectAdapter(Context context, List<MultipleItem> dataList) {
        super(dataList);
        this.mContext = context;
        // Type keys must match getItemType values: CAMERA (0) uses the camera tile layout and
        // PICTURE (1) uses the watermark picture layout.
        addItemType(MultipleItem.CAMERA, R.layout.picture_item_camera);
        addItemType(MultipleItem.PICTURE, R.layout.item_watermark_picture);
    }

    public void setOnWatermarkPicSelectAdapterClickListener(OnWatermarkPicSelectAdapterClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void setSingle(boolean single) {
        isSingle = single;
    }

    @Override
    protected void convert(BaseViewHolder helper, final MultipleItem item) {
        // Dispatches on the holder's view type. Any type other than the two registered ones is
        // left unbound.
        int type = helper.getItemViewType();
        switch (type) {
            case MultipleItem.CAMERA:
                setCamera(helper);
                break;
            case MultipleItem.PICTURE:
                setPicture(helper, item);
                break;
            default:
                break;
        }
    }

    private void setCamera(BaseViewHolder helper) {
        // The camera tile only forwards the tap; nothing is fired if no listener is set.
        helper.itemView.setOnClickListener(view -> {
            if (mOnClickListener != null) {
                mOnClickListener.onTakePictureClick();
            }
        });
    }

    private void setPicture(BaseViewHolder helper, MultipleItem item) {
        WatermarkPictureBean pictureBean = item.getWatermarkPictureBean();
        ImageView pictureView = helper.getView(R.id.ivPicture);
        Glide.with(mContext).load(pictureBean.getPath()).into(pictureView);

        TextView checkView = helper.getView(R.id.tvCheck);
        // The check view's selected state mirrors the bean's flag, so the drawn state stays right
        // after recycling.
        checkView.setSelected(pictureBean.isCheck());

        helper.itemView.setOnClickListener(view -> {
            if (mOnClickListener != null) {
                // A tap on the body of the item reports the picture path and leaves the checked
                // state unchanged.
                mOnClickListener.onPictureClick(pictureBean.getPath());
            }
        });

        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first; the single-choice clearing below runs only when this tap checked
                // the item, so an uncheck never touches other items.
                item.getWatermarkPictureBean().setCheck(!item.getWatermarkPictureBean().isCheck());

                if (isSingle && item.getWatermarkPictureBean().isCheck()) {
                    // 单选
                    for (MultipleItem multipleItem : getData()) {
                        if (MultipleItem.PICTURE == multipleItem.getItemType()) {
                            // Items are matched by path, so another entry with the same path stays
                            // checked. For example, two entries for the same file are both left
                            // checked.
                            if (!item.getWatermarkPictureBean().getPath().equals(multipleItem.getWatermarkPictureBean().getPath())) {
                                multipleItem.getWatermarkPictureBean().setCheck(false);
                            }
                        }
                    }
                }

                // Rebinds every row, because single mode may have changed check states far from
                // the tapped one.
                notifyDataSetChanged();
            }
        });
    }

    public static class MultipleItem implements MultiItemEntity {
        private WatermarkPictureBean watermarkPictureBean;
        private int itemType;

        /**
         * Used for the camera tile, which carries no bean. A PICTURE type given here leaves the
         * bean null.
         */
        public MultipleItem(int type) {
            this.itemType = type;
        }

        public MultipleItem(WatermarkPictureBean watermarkPictureBean) {
            this.itemType = MultipleItem.PICTURE;
            this.watermarkPictureBean = watermarkPictureBean;
        }

        public WatermarkPictureBean getWatermarkPictureBean() {
            return watermarkPictureBean;
        }

        public void setWatermarkPictureBean(WatermarkPictureBean watermarkPictureBean) {
            this.watermarkPictureBean = watermarkPictureBean;
        }

        @Override
        public int getItemType() {
            return itemType;
        }

        public static final int CAMERA = 0;
        public static final int PICTURE = 1;
    }

    public interface OnWatermarkPicSelectAdapterClickListener {
        void onTakePictureClick();

        void onPictureClick(String path);
    }
}

/*
 * Base for screens: wraps each subclass layout inside a shared frame, binds views with
 * ButterKnife, then hands the launch Intent to the subclass. Each instance registers with
 * ActivityManager on create and is removed on destroy. onCreate runs in a fixed order: register,
 * create ImmersionBar, set the base layout, inflate the subclass layout, bind, beforeInitData,
 * initData. It also keeps a reusable loading dialog and can show a watermark with the logged-in
 * user.
 */
package com.veltatra.manager.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.vondear.rxtool.RxImageTool;
import com.veltatra.manager.App;
import com.veltatra.manager.R;
import com.veltatra.manager.help.WaterMarkHelper;
import com.veltatra.manager.weigit.DialogLoading;

public abstract class BaseActivity extends AppCompatActivity {

    protected ImmersionBar mImmersionBar;
    protected FrameLayout mContentLayout;
    DialogLoading dialogLoading;//加载弹框


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActivityManager.getInstance().pushOneActivity(this);

        //初始化沉浸式
        mImmersionBar=ImmersionBar.with(this);

        // Must follow the ImmersionBar creation, because setContentView triggers onContentChanged,
        // which reads mImmersionBar.
        setContentView(R.layout.activity_layout_base);

        //初始化内容
        mContentLayout = findViewById(R.id.layout_content);
        //加载布局
        int layoutId = getLayoutId();
        // A subclass returning 0 gets only the empty base frame.
        if (layoutId != 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            inflater.inflate(layoutId, mContentLayout, true);
        }
        // Binding comes after inflation, so views from the subclass layout can be found.
        ButterKnife.bind(this);
        beforeInitData();
        //初始化数据
        initData(savedInstanceState, getIntent());
    }


    /**
     * Applies status bar settings once the base layout is installed; inflating the subclass layout
     * into the frame does not pass through here.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        //配置沉浸式参数
        mImmersionBar.fitsSystemWindows(true).statusBarColor(R.color.colorPrimary).init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity from the shared stack, so getLastActivity no longer returns it.
        ActivityManager.getInstance().popOneActivity(this);
    }


    //初始化数据之前调用
    protected void beforeInitData(){}
    /**
     * Called once per onCreate, after views are bound, with the Intent from getIntent().
     */
    protected abstract void initData(Bundle savedInstanceState, Intent intent);
    //设置布局
    protected abstract int getLayoutId();


    protected void showLoadingView(String msg){
        // One dialog per activity is reused; a showing one is dismissed and shown again with the new text.
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
        if (dialogLoading == null) {
            dialogLoading = new DialogLoading(BaseActivity.this,false,null);
        }
        dialogLoading.setLoadingText(msg);
        dialogLoading.show();
    }
    /**
     * 隐藏加载弹框
     */
    public void hideLoadingView(){
        // Does nothing when no dialog was ever created or it is already hidden.
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
    }



    //----------------------- 水印 --------------------------------
    protected void showWaterMark() {
        // Needs a logged-in user; getLoginUser is read twice, once for each field.
        String username=App.getInstance().getLoginUser().getReal_name();
        String account=App.getInstance().getLoginUser().getAccount();
        // A 13 sp text size and an 80 dp horizontal gap are converted to pixels first; the text is
        // built from the real name and account.
        WaterMarkHelper
                .getInstance()
                .setTextSize(RxImageTool.sp2px(13))
                .setHSpaceWidth(RxImageTool.dp2px(80))
                .show(this,WaterMarkHelper.subWaterMark(username,account));
    }

}

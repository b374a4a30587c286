/*
 * Takes a camera photo of a face, uploads it for recognition and returns the outcome to the
 * caller. initData asks for the camera permission, and only once it is granted does takePhoto give
 * the camera app a FileProvider URI into the cache directory. onActivityResult then shows the
 * photo and calls uploadPhoto, whose success and failure callbacks both end in finishWithResult.
 * mPhotoFile is the state these steps share, so it must be set before the camera result arrives. A
 * denied permission or a cancelled shot finishes without setResult, so the caller sees
 * RESULT_CANCELED.
 */
package com.veltatra.manager.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.App;
import com.veltatra.manager.Bean.FaceCheckBean;
import com.veltatra.manager.Bean.jsondata.BaseJsonData;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;
import com.veltatra.manager.util.DownloadUtil;
import com.veltatra.manager.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 人脸识别: 用相机拍一张人脸照片, 上传到服务器识别, 结果(FaceCheckBean 的 json)放在 FACE_RESULT 中返回
 */
public class FaceCheckActivity extends BaseActivity {

    /**
     * Extra key under which finishWithResult stores the FaceCheckBean as a JSON string; callers
     * read it when their request returns with RESULT_OK.
     */
    public static final String FACE_RESULT = "FACE_RESULT";
    private static final int REQUEST_CAMERA = 1;

    /**
     * takePhoto sets this before the camera starts. It is read when the camera returns, again by
     * the upload, and finally by finishWithResult, which deletes it.
     */
    private File mPhotoFile;

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FaceCheckActivity.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_check;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleView = findViewById(R.id.tv_center_title);
        titleView.setText("人脸识别");
        toolbar.setNavigationOnClickListener(v -> finish());

        // The photo is only taken from onGranted, and a denial closes the screen, so the rest of
        // the flow never runs without the camera permission.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(permissions -> takePhoto())
                .onDenied(permissions -> {
                    ToastUtil.show("拒绝该权限将导致人脸识别功能无法正常使用");
                    finish();
                }).start();
    }

    private void takePhoto() {
        // Each shot gets a new name from the current time in milliseconds. The camera app writes
        // into this file through the URI below, which is why both read and write grants are added.
        mPhotoFile = new File(getCacheDir(), "face_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, DownloadUtil.FILE_PROVIDER_AUTHORITY, mPhotoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1); // 前置摄像头
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        // 取消拍照或没有拍到照片
        if (resultCode != RESULT_OK || mPhotoFile == null || mPhotoFile.length() == 0) {
            finish();
            return;
        }
        ImageView faceView = findViewById(R.id.iv_face);
        Glide.with(this).load(mPhotoFile).into(faceView);
        uploadPhoto();
    }

    private void uploadPhoto() {
        showLoadingView("人脸识别中...");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), mPhotoFile);
        builder.addFormDataPart("file", mPhotoFile.getName(), body);
        builder.setType(MultipartBody.FORM);
        // The reply is judged only by isSuccess; for a rejected face, the server's message is
        // shown before the failed result is returned.
        RetrofitClient.getInstance().upload(BaseJsonData.class, HttpConfig.RequestUrl.faceAuth(), builder.build())
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<BaseJsonData>() {
                    @Override
                    public void onSucessed(BaseJsonData data) {
                        hideLoadingView();
                        if (!data.isSuccess()) {
                            RxToast.showToast(data.getMsg());
                        }
                        finishWithResult(data.isSuccess());
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
                        hideLoadingView();
                        RxToast.showToast(throwable.getMessage());
                        finishWithResult(false);
                    }
                }));
    }

    private void finishWithResult(boolean success) {
        // The photo is deleted before returning, so a finished recognition leaves no image in the
        // cache.
        mPhotoFile.delete();
        // Only a successful check carries the local IP, ANDROID_ID and Android release; a failed
        // one holds just the false flag.
        FaceCheckBean bean = success
                ? new FaceCheckBean(true, App.getInstance().getLocalIP(),
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                Build.VERSION.RELEASE)
                : new FaceCheckBean(false);
        // RESULT_OK is used for both outcomes, so callers must read success from the parsed bean,
        // not from the result code.
        setResult(RESULT_OK, new Intent().putExtra(FACE_RESULT, new Gson().toJson(bean)));
        finish();
    }
}

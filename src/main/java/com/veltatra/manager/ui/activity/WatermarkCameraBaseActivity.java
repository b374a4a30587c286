/*
 * Shared base for screens that take a photo, stamp it with the user, the time and the GPS
 * position, and save it as a PNG into a per-type folder. initData resolves the folder from the
 * type extra and the account. takePicture starts a one-shot location request and then opens the
 * camera. onActivityResult hands the first returned image to processImage, which either stamps it
 * at once or polls the coordinates for about two seconds before addWatermarkToBitmap writes the
 * file. Subclasses must call super.initData first, and they receive each saved picture through
 * onWatermarkPictureSaveSuccess.
 */
package com.veltatra.manager.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.RxImageTool;
import com.vondear.rxtool.RxTimeTool;
import com.veltatra.manager.App;
import com.veltatra.manager.AppConstant;
import com.veltatra.manager.Bean.UserBean;
import com.veltatra.manager.Bean.WatermarkPictureBean;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.help.PictureSelectorHelper;
import com.veltatra.manager.util.BitmapUtil;
import com.veltatra.manager.util.ClickUtil;
import com.veltatra.manager.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;


public abstract class WatermarkCameraBaseActivity extends BaseActivity {
    public static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";
    /**
     * Folder for this type's pictures. Saved file names are appended to it directly, with no
     * separator added here.
     */
    String typeDirPath;
    String type;
    /**
     * These are set asynchronously by the location callback. When both are 0, processImage treats
     * that as meaning no fix has arrived yet.
     */
    private double mCurrentLongitude;
    private double mCurrentLatitude;
    /**
     * Polling subscription started by processImage. It is disposed when it fires and again when
     * the activity is destroyed.
     */
    private Disposable mDisposable;

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        type = intent.getStringExtra(EXTRA_KEY_TYPE);
        // Without a type there is no folder to use, so the screen closes. Subclasses check
        // isFinishing after calling this method.
        if (RxDataTool.isEmpty(type)) {
            finish();
            return;
        }
        typeDirPath = AppConstant.SDCard.getWatermarkCameraDir(type, App.getInstance().getAccount());
        // If the folder can neither be found nor created, pictures could not be saved, so the
        // screen closes.
        if (!RxFileTool.createOrExistsDir(typeDirPath)) {
            finish();
        }
    }


    void takePicture() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // Location is requested before the camera opens so that a fix can arrive while the user is
        // shooting. This call also resets both coordinates to 0.
        getLocationInfo();

        /* 启动系统相机 */
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .setCompressEngine(PictureSelectorHelper.compressEngine(25))
                .forResultActivity(PictureConfig.REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // PictureConfig.REQUEST_CAMERA has to match the request code given to forResultActivity in takePicture.
            if (requestCode == PictureConfig.REQUEST_CAMERA) {
                // Only the first returned item is processed, and an empty result does nothing.
                List<LocalMedia> select = PictureSelector.obtainSelectorList(data);
                if (RxDataTool.isEmpty(select)) {
                    return;
                }
                try {
                    processImage(select.get(0));
                } catch (Exception e) {
                    // Any exception during processing is shown as a toast instead of propagating
                    // out of the result callback.
                    ToastUtil.show(e.getMessage());
                }
            }
        }
    }

    private void processImage(LocalMedia select) {
        // The compressed copy is preferred. The original path is used when no compression happened
        // or the compressed path is empty.
        String path = select.isCompressed() ? select.getCompressPath() : "";
        // 原图
        if (RxDataTool.isEmpty(path)) {
            path = select.getPath();
        }

        if (RxDataTool.isEmpty(path)) {
            return;
        }
        if (!RxImageTool.isImage(path)) {
            return;
        }
        showLoadingView("图片处理中...");
        final Bitmap originalBitmap = RxImageTool.getBitmap(path);
        // The source file is removed right after decoding, whether or not decoding succeeded, so
        // only the watermarked PNG remains on disk.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        if (originalBitmap == null) {
            hideLoadingView();
            ToastUtil.show("获取图片失败");
            return;
        }
        final double latitude = mCurrentLatitude;
        final double longitude = mCurrentLongitude;
        // A fix that has already arrived is used at once, without polling.
        if (latitude != 0 && longitude != 0) {
            addWatermarkToBitmap(originalBitmap, latitude, longitude);
            return;
        }

        // interval(0, 1s) emits 0, 1 and 2 at 0s, 1s and 2s. Adding 1 turns these into counts 1, 2
        // and 3. The stamp is applied as soon as a fix appears, or at count 3 (about two seconds
        // in) with whatever coordinates exist then, possibly 0,0. interval emits on RxJava's
        // computation scheduler, so addWatermarkToBitmap may run off the main thread.
        mDisposable = Observable
                .interval(0L, 1L, TimeUnit.SECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long tick) {
                        return tick + 1;
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long count) {
                        if ((mCurrentLatitude != 0 && mCurrentLongitude != 0)
                                || count == 3) {
                            addWatermarkToBitmap(originalBitmap, mCurrentLatitude, mCurrentLongitude);
                            if (mDisposable != null) {
                                mDisposable.dispose();
                            }
                        }
                    }
                });
    }

    private void addWatermarkToBitmap(Bitmap bitmap, double latitude, double longitude) {
        UserBean user = App.getInstance().getLoginUser();
        String realName = user.getReal_name();
        String account = user.getAccount();
        String curTimeString = RxTimeTool.getCurTimeString();

        // There are three watermark lines: name[account], the current time, and latitude,longitude
        // printed by %f to six decimals.
        List<String> watermarks = new ArrayList<>(3);
        watermarks.add(String.format("%s[%s]", realName, account));
        watermarks.add(curTimeString);
        watermarks.add(String.format("%f,%f", latitude, longitude));
        bitmap = BitmapUtil.addTextWaterMark(bitmap, watermarks);
        if (bitmap == null) {
            hideLoadingView();
            ToastUtil.show("图片添加水印失败");
            return;
        }
        // The file name follows the pattern realName(account)-yyyyMMddHHmmss-lat-lon.png. The dots
        // in the coordinates are replaced with underscores, so a latitude of 30.5 becomes 30_5 and
        // only the extension keeps a dot.
        String name = String.format("%s(%s)-%s-%s-%s%s",
                realName, account,
                RxTimeTool.getCurTimeString(new SimpleDateFormat("yyyyMMddHHmmss")),
                String.valueOf(latitude).replace(".", "_"),
                String.valueOf(longitude).replace(".", "_"),
                ".png"
        );
        final String filePath = typeDirPath + name;

        // The save runs on the calling thread, which may be the interval's background thread. The
        // outcome is then posted to the main thread, so the subclass callback, the toast and the
        // loading view are handled there.
        boolean saved = RxImageTool.save(bitmap, filePath, Bitmap.CompressFormat.PNG);
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (saved) {
                            onWatermarkPictureSaveSuccess(new WatermarkPictureBean(filePath));
                        } else {
                            ToastUtil.show("图片保存失败");
                        }
                        hideLoadingView();
                    }
                });
    }

    /**
     * Called on the main thread with the saved file's path after each successful save.
     */
    protected abstract void onWatermarkPictureSaveSuccess(WatermarkPictureBean bean);

    /**
     * Requests a single high-accuracy fix with no cache and no address. Its listener stores the
     * coordinates, then stops and destroys the client, so each call creates and releases its own
     * client.
     */
    private void getLocationInfo() {
        mCurrentLongitude = 0.0;
        mCurrentLatitude = 0.0;
        AMapLocationClient locationClient = new AMapLocationClient(App.getInstance());
        // 初始化定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        // 设置是否返回地址信息
        locationOption.setNeedAddress(false);
        // 设置是否使用缓存定位
        locationOption.setLocationCacheEnable(false);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位回调监听
        locationClient.setLocationListener(location -> {
            mCurrentLongitude = location.getLongitude();
            mCurrentLatitude = location.getLatitude();
            locationClient.stopLocation();
            locationClient.onDestroy();
        });
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops a pending poll from stamping and saving after the screen has gone.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}

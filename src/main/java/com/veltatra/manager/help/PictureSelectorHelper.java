/*
 * Builds picture selector models that only accept images, either from the gallery with Glide
 * thumbnails or from the camera. By default the shared Luban engine is attached; the one-argument
 * overloads pass compress true. compressEngine can also build a separate engine with another
 * threshold.
 */
package com.veltatra.manager.help;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.luck.picture.lib.basic.PictureSelectionCameraModel;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * 图片选择器(只选图片): 相册和相机, 默认压缩
 */
public class PictureSelectorHelper {

    public static PictureSelectionModel getOpenGalleryModel(Activity activity) {
        return getOpenGalleryModel(activity, true);
    }

    public static PictureSelectionModel getOpenGalleryModel(Activity activity, boolean compress) {
        PictureSelectionModel model = PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine());
        if (compress) {
            // When compress is false no engine is attached, so the selector returns the original
            // files.
            model.setCompressEngine(COMPRESS_ENGINE);
        }
        return model;
    }

    public static PictureSelectionCameraModel getOpenCameraModel(Activity activity) {
        return getOpenCameraModel(activity, true);
    }

    public static PictureSelectionCameraModel getOpenCameraModel(Activity activity, boolean compress) {
        PictureSelectionCameraModel model = PictureSelector.create(activity)
                .openCamera(SelectMimeType.ofImage());
        if (compress) {
            model.setCompressEngine(COMPRESS_ENGINE);
        }
        return model;
    }

    /**
     * Created once when the class loads, before any static method can be called from outside, and
     * shared by every model built here.
     */
    private static final CompressFileEngine COMPRESS_ENGINE = compressEngine(100);

    /**
     * Luban 压缩, 小于 ignoreByKb 的不压缩; 压缩失败时回调 null, 选择器保留原图
     */
    public static CompressFileEngine compressEngine(int ignoreByKb) {
        return new CompressFileEngine() {
            @Override
            public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                // ignoreBy is measured in KB. Each source URI is compressed asynchronously once
                // launch() runs, and results arrive one at a time through the listener.
                Luban.with(context).load(source).ignoreBy(ignoreByKb)
                        .setCompressListener(new OnNewCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(String source, File compressFile) {
                                if (call != null) {
                                    // Pairs the original source key with the compressed file's
                                    // path so the selector can replace that entry.
                                    call.onCallback(source, compressFile.getAbsolutePath());
                                }
                            }

                            @Override
                            public void onError(String source, Throwable e) {
                                if (call != null) {
                                    // The failed source is still reported, with a null path,
                                    // rather than being dropped.
                                    call.onCallback(source, null);
                                }
                            }
                        }).launch();
            }
        };
    }
}

/*
 * Shows a ZXing camera preview that scans a QR code, vibrates on a hit and returns the decoded
 * text to the caller as the "SCAN_RESULT" extra with RESULT_OK. The two launchers open the same
 * screen and differ only in request code, so the caller's onActivityResult can tell which flow
 * asked for the scan. The camera and spotting start in onStart and stop in onStop, and onDestroy
 * releases the view. A toolbar back press or a camera error finishes without setting a result, so
 * the caller sees RESULT_CANCELED.
 */
package com.veltatra.manager.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;

/**
 * @描述 二维码扫描
 */
public class ScanQRCodeActivity extends BaseActivity {

    /**
     * Request code used by launch; REQUEST_CODE_PREVENTIVETRIAL_SCAN below returns the same result
     * Intent.
     */
    public static final int REQUEST_CODE_SCAN = 0x1001;
    public static final int REQUEST_CODE_PREVENTIVETRIAL_SCAN = 0x1002;

    @BindView(R.id.zxingview)
    ZXingView mZXingView;
    @BindView(R.id.toggle_flashlight)
    TextView mToggleFlashlightView;

    /**
     * Tracks the torch state itself, because the view is never asked whether its flashlight is on;
     * onStop resets it.
     */
    private boolean isFlashLightOn = false;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ScanQRCodeActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    public static void launchForPreventivetrial(Activity activity) {
        Intent intent = new Intent(activity, ScanQRCodeActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_PREVENTIVETRIAL_SCAN);
    }

    @OnClick(R.id.toggle_flashlight)
    void toggleFlashlightClick() {
        // The flag is flipped only after the torch call, so it and the button label always match
        // the state just requested.
        if (isFlashLightOn) {
            mZXingView.closeFlashlight();
        } else {
            mZXingView.openFlashlight();
        }
        isFlashLightOn = !isFlashLightOn;
        mToggleFlashlightView.setText(isFlashLightOn ? "关闭手电筒" : "打开手电筒");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_qrcode;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        Toolbar toolbarView = findViewById(R.id.toolbar);
        TextView centerTitleView = findViewById(R.id.tv_center_title);
        centerTitleView.setText("二维码扫描");
        toolbarView.setNavigationOnClickListener(v -> finish());

        mZXingView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                // The vibration and the result are both done before finish(), so the caller
                // receives the text in onActivityResult.
                vibrate();
                Intent scanIntent = new Intent();
                scanIntent.putExtra("SCAN_RESULT", result);
                setResult(RESULT_OK, scanIntent);
                finish();
            }

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {
                // The hint is appended once and later cut off, so the tip text never stacks copies
                // of it. For example, tip "A" on a dark frame becomes "A" plus the hint; on a
                // bright frame, substring up to the hint's index restores "A".
                String tipText = mZXingView.getScanBoxView().getTipText();
                String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
                if (isDark) {
                    // Dark frames can be reported many times in a row; this contains check stops
                    // the hint from being appended again each time.
                    if (!tipText.contains(ambientBrightnessTip)) {
                        mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
                    }
                } else {
                    if (tipText.contains(ambientBrightnessTip)) {
                        tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                        mZXingView.getScanBoxView().setTipText(tipText);
                    }
                }
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                // A toast is shown and the screen closes with no setResult call, so the caller
                // gets RESULT_CANCELED and no "SCAN_RESULT".
                RxToast.showToast("打开相机出错");
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera must be open before spotting starts; both run again on every onStart, so
        // scanning resumes after the screen returns to the foreground.
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // Stopping the camera also turns its flashlight off.
        mZXingView.stopCamera();
        isFlashLightOn = false;
        mToggleFlashlightView.setText("打开手电筒");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner view's resources before the base activity tears down.
        mZXingView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds as feedback that a code was read.
        vibrator.vibrate(200);
    }
}

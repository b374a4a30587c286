// A small stand-in for BGAQRCode (cn.bingoogolapple.qrcode) written for this project, not the real library.
package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A QR code scanner view. There is no camera here: startCamera() opens the stand-in camera (it
 * fails, as a device's does, without the CAMERA permission), and a decoded frame's text is handed
 * in through onPreviewFrameDecoded(), as the decoder would deliver it. While spotting, the first
 * decoded text goes to the Delegate and spotting stops.
 */
public abstract class QRCodeView extends RelativeLayout {
    private final ScanBoxView mScanBoxView;
    private Delegate mDelegate;
    private boolean mCameraOpen;
    private boolean mSpotAble;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScanBoxView = new ScanBoxView(context);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    /**
     * Opens the camera; without the CAMERA permission the Delegate hears onScanQRCodeOpenCameraError.
     */
    public void startCamera() {
        if (mCameraOpen) {
            return;
        }
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        mCameraOpen = true;
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        mCameraOpen = false;
    }

    public void startSpot() {
        mSpotAble = true;
        startCamera();
    }

    public void stopSpot() {
        mSpotAble = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        mScanBoxView.setVisibility(GONE);
    }

    /**
     * The stand-in camera has no torch.
     */
    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * A preview frame was decoded to this text. It reaches the Delegate only while the camera is
     * open and spotting; spotting then stops. Returns whether it was delivered.
     */
    public boolean onPreviewFrameDecoded(String result) {
        if (!mCameraOpen || !mSpotAble || result == null || result.isEmpty()) {
            return false;
        }
        mSpotAble = false;
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
        return true;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}

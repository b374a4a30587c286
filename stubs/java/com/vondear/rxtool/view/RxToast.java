// A small stand-in for RxTool (com.vondear.rxtool) written for this project, not the real library.
package com.vondear.rxtool.view;

import android.widget.Toast;

import com.vondear.rxtool.RxTool;

/**
 * Short toasts through the context given to RxTool.init.
 */
public class RxToast {

    public static void showToast(String str) {
        Toast.makeText(RxTool.getContext(), str, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        showToast(RxTool.getContext().getString(resId));
    }
}

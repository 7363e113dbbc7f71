/*
 * Receives the result of a screen capture; both methods do nothing by default, so callers override
 * only the ones they need.
 */
package com.elvalio.service;

import android.graphics.Bitmap;

/**
 * 截屏结果回调，按需重写
 */
public abstract class ScreenCaptureCallback {

    public void onSuccess(Bitmap bitmap) {
    }

    public void onFail() {
    }
}

package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.view.MotionEvent;

/**
 * Receives the taps on SeletionActivity's image.
 */
public interface TouchCallback {
    void onImageTouch(MotionEvent event);
}

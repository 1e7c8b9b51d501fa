package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image, zooms it with a pinch and pans it with a drag, all through the
 * image matrix. On SeletionActivity's screen a tap goes to SeletionActivity.touchCallback.
 */
public class ZoomableImageView extends AppCompatImageView {
    Matrix matrix = new Matrix();
    ScaleGestureDetector scaleDetector;
    float downX, downY, lastX, lastY;
    boolean moved = false;
    int fittedWidth = -1;
    int fittedHeight = -1;

    public ZoomableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Fits the image into the view, centred. An image of the size already fitted keeps its zoom
     * unless the view itself changed size.
     */
    private void fitImage(boolean viewResized) {
        Drawable drawable = getDrawable();
        if (matrix == null || drawable == null || getWidth() == 0) {
            return;
        }
        if (!viewResized && drawable.getIntrinsicWidth() == fittedWidth && drawable.getIntrinsicHeight() == fittedHeight) {
            return;
        }
        fittedWidth = drawable.getIntrinsicWidth();
        fittedHeight = drawable.getIntrinsicHeight();
        matrix.setRectToRect(new RectF(0, 0, fittedWidth, fittedHeight),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                if (Math.hypot(lastX - downX, lastY - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap, not the end of a drag or a pinch, selects a word on the selection screen.
                if (!moved && getContext() instanceof SeletionActivity && SeletionActivity.touchCallback != null) {
                    SeletionActivity.touchCallback.onImageTouch(event);
                }
                break;
        }
        return true;
    }
}

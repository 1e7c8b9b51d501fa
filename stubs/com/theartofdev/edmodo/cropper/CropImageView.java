/*
 * Shows a bitmap decoded from a Uri and keeps a crop rectangle in bitmap pixels, which resets to
 * the full image whenever a bitmap is shown or rotated. A touch drag, mapped through the inverse
 * image matrix and clipped to the bitmap, replaces the rectangle, and it is drawn back in view
 * coordinates.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Stand-in for Android Image Cropper's CropImageView, which is not served: it loads, rotates and
 * crops the bitmap. The crop frame is the whole image until a drag sets it.
 */
public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private Rect cropRect;
    private float startX, startY;
    private final Paint framePaint = new Paint();

    public CropImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.CYAN);
    }

    /**
     * Loads at once; a Uri that can't be read leaves the view empty.
     */
    public void setImageUriAsync(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            show(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void rotateImage(int degrees) {
        if (bitmap != null) {
            Matrix rotation = new Matrix();
            rotation.postRotate(degrees);
            show(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true));
        }
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    private void show(Bitmap image) {
        bitmap = image;
        cropRect = image == null ? null : new Rect(0, 0, image.getWidth(), image.getHeight());
        setImageBitmap(image);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = point[0];
            startY = point[1];
        } else {
            Rect frame = new Rect((int) Math.min(startX, point[0]), (int) Math.min(startY, point[1]),
                    (int) Math.max(startX, point[0]), (int) Math.max(startY, point[1]));
            if (frame.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) && !frame.isEmpty()) {
                cropRect = frame;
                invalidate();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect != null) {
            RectF frame = new RectF(cropRect);
            getImageMatrix().mapRect(frame);
            canvas.drawRect(frame, framePaint);
        }
    }
}

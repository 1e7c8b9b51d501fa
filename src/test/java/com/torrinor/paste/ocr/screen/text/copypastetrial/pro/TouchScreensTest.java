/*
 * Drives the touch screens with synthetic MotionEvents. On the erase screen, a drag paints the
 * bitmap white and clear restores it; on the word-selection screen, tapped words are joined in
 * reading order. touch maps a point given in image pixels through the view's image matrix, so a
 * tap lands on the same spot of the image whatever scale the view uses. darkPixels counts the dark
 * pixels in one bitmap row to show whether text is still there. A last test checks that both
 * screens close when the image path cannot be read.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TouchScreensTest {
    Context app = RuntimeEnvironment.getApplication();

    static void touch(View view, int action, float[] imagePoint, ImageView mappedBy) {
        // Cloned because mapPoints works in place, and callers reuse their array: the tap loop
        // passes the same centre for both down and up.
        float[] point = imagePoint.clone();
        mappedBy.getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0; the coordinates are now in view
        // pixels.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, point[0], point[1], 0));
    }

    static int darkPixels(Bitmap bitmap, int y) {
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // A pixel counts as dark when its red channel is below 128, which on the
            // black-on-white test images means text.
            dark += Color.red(bitmap.getPixel(x, y)) < 128 ? 1 : 0;
        }
        return dark;
    }

    @Test
    public void aDragErasesToWhiteAndClearRestoresTheImage() throws Exception {
        File image = TestImages.write("ERASE ME");
        FingerPaint paint = Robolectric.buildActivity(FingerPaint.class,
                new Intent(app, FingerPaint.class).putExtra("image-path", image.getPath())).setup().get();
        ImageView drawView = paint.findViewById(R.id.drawimg);
        // Row 115 is 25 px above the first line's baseline at 140 in TestImages.write, so at text
        // size 72 it cuts through the capital letters.
        assertTrue(darkPixels(paint.drawBitmap, 115) > 0);
        touch(drawView, MotionEvent.ACTION_DOWN, new float[]{20, 115}, drawView);
        // A move at the start point follows the down, then one move spans to x 880 of the 900-wide
        // image, covering the whole text.
        touch(drawView, MotionEvent.ACTION_MOVE, new float[]{20, 115}, drawView);
        touch(drawView, MotionEvent.ACTION_MOVE, new float[]{880, 115}, drawView);
        touch(drawView, MotionEvent.ACTION_UP, new float[]{880, 115}, drawView);
        assertEquals(0, darkPixels(paint.drawBitmap, 115));

        // clear must bring back the original pixels, so the row has dark pixels again.
        paint.findViewById(R.id.clear_draw).performClick();
        assertTrue(darkPixels(paint.drawBitmap, 115) > 0);

        // the eraser size dialog swaps the size icon
        paint.findViewById(R.id.draw_size).performClick();
        // The first item of the size dialog is expected to set the small eraser icon, which is
        // compared pixel for pixel with sameAs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Bitmap small = ((BitmapDrawable) app.getDrawable(R.drawable.ic_esizesmall)).getBitmap();
        assertTrue(small.sameAs(((BitmapDrawable) ((ImageView) paint.findViewById(R.id.draw_size)).getDrawable()).getBitmap()));

        // applying is for pro users only
        paint.onOptionsItemSelected(CropImageSimpleTest.item("apply"));
        AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This feature is only for pro user.", shadowOf(pro).getMessage().toString());
        // Accepting the dialog opens a market: URI once the main looper has run.
        pro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market", shadowOf(paint).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void tappedWordsAreExtractedInReadingOrder() throws Exception {
        File image = TestImages.write("ALPHA BETA", "GAMMA DELTA");
        SeletionActivity selection = Robolectric.buildActivity(SeletionActivity.class,
                new Intent(app, SeletionActivity.class).putExtra("image-path", image.getPath())).setup().get();
        ZoomableImageView view = selection.findViewById(R.id.selectimg);
        for (String word : new String[]{"GAMMA", "ALPHA", "BETA"}) {
            Rect box = null;
            // rectTexts maps each recognised box to its word; if a word appears twice, the last
            // matching entry wins.
            for (Map.Entry<Rect, String> entry : selection.rectTexts.entrySet()) {
                if (entry.getValue().equals(word)) {
                    box = entry.getKey();
                }
            }
            float[] centre = {box.centerX(), box.centerY()};
            touch(view, MotionEvent.ACTION_DOWN, centre, view);
            touch(view, MotionEvent.ACTION_UP, centre, view);
        }
        // The taps came in the order GAMMA, ALPHA, BETA, but the expected text is in reading
        // order: words on a line are joined by a space and lines by a newline.
        selection.findViewById(R.id.asktoextract).performClick();
        assertEquals("ALPHA BETA\nGAMMA", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anImageThatCannotBeReadClosesTheScreens() {
        // The path does not exist, so neither screen can load a bitmap from it.
        Intent missing = new Intent().putExtra("image-path", "/nowhere/missing.png");
        assertTrue(Robolectric.buildActivity(FingerPaint.class, missing).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(SeletionActivity.class, missing).setup().get().isFinishing());
    }
}

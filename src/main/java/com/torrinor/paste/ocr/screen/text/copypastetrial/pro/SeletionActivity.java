/*
 * Screen that runs text recognition once on an image file named by the "image-path" extra and lets
 * the user pick recognized words by touch. onCreate fills rectTexts with each word's bounding box
 * and text, then shows the image with every box outlined. Each call of the static touchCallback
 * maps the touch into bitmap coordinates, toggles the box under it in selectedRects and redraws
 * the image with the selected boxes filled. The extract button orders the selected boxes top to
 * bottom and shows their text joined into lines in a dialog.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SeletionActivity extends AppCompatActivity {
    Bitmap sourceBitmap;

    /**
     * Static, so it holds the callback of the most recently created instance. Each onCreate
     * replaces it, and onDestroy clears it.
     */
    public static TouchCallback touchCallback;


    /**
     * Box to word text. Rect compares by coordinates, so two words with identical boxes keep only
     * the text put last, and touching either toggles the same entry.
     */
    HashMap<Rect, String> rectTexts = new HashMap<Rect, String>();
    ZoomableImageView selectionView = null;
    /**
     * Selected boxes in the order they were touched; the extract button sorts a copy.
     */
    ArrayList<Rect> selectedRects = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seletion);

        selectedRects = new ArrayList<Rect>();

        selectionView = findViewById(R.id.selectimg);
        Bundle bundle = getIntent().getExtras();
        Bitmap loadedBitmap = null;
        if (bundle != null) {
            loadedBitmap = loadBitmap(bundle.getString("image-path"));
        }
        // Without an image there are no words to select.
        if (loadedBitmap == null) {
            finish();
            return;
        }
        // detect runs synchronously on this thread, so onCreate waits for recognition before
        // showing anything.
        sourceBitmap = Bitmap.createBitmap(loadedBitmap);
        com.google.android.gms.vision.text.TextRecognizer textRecognizer =
                new com.google.android.gms.vision.text.TextRecognizer.Builder(this).build();

        com.google.android.gms.vision.Frame frame =
                new com.google.android.gms.vision.Frame.Builder().setBitmap(sourceBitmap).build();

        SparseArray<com.google.android.gms.vision.text.TextBlock> textBlocks = textRecognizer.detect(frame);
        // Released right after its only frame.
        textRecognizer.release();

        // map every recognized element's bounding box to its text
        for (int i = 0; i < textBlocks.size(); i++) {
            com.google.android.gms.vision.text.TextBlock item = textBlocks.get(textBlocks.keyAt(i));
            // Blocks hold lines and lines hold elements; only the innermost level, single words,
            // reaches rectTexts.
            List<? extends com.google.android.gms.vision.text.Text> components = item.getComponents();
            for (Iterator<? extends com.google.android.gms.vision.text.Text> iterator = components.iterator(); iterator.hasNext(); ) {
                com.google.android.gms.vision.text.Text subString = iterator.next();
                List<? extends com.google.android.gms.vision.text.Text> components1 = subString.getComponents();
                for (com.google.android.gms.vision.text.Text ele : components1) {

                    Rect rect = ele.getBoundingBox();


                    String text = ele.getValue();
                    rectTexts.put(rect, text);
                }
            }
        }


        findViewById(R.id.asktoextract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selection sort by top edge: each pass moves the box with the smallest top, and
                // of equal tops the one touched first goes first.
                ArrayList<Rect> orderedRect = new ArrayList<Rect>();
                ArrayList<Rect> remaingRect = new ArrayList<Rect>();

                remaingRect.addAll(selectedRects);

                while (remaingRect.size() > 0) {
                    Rect topRect = findTopmostRect(remaingRect);
                    orderedRect.add(topRect);
                    remaingRect.remove(topRect);
                }


                StringBuilder builder = new StringBuilder();

                Rect lastRect = null;
                for (int i = 0; i < orderedRect.size(); i++) {
                    Rect rect = orderedRect.get(i);
                    String text = rectTexts.get(rect);
                    // A word on a lower row than the one before starts a new line.
                    if (lastRect != null && lastRect.bottom <= rect.top) {
                        builder.append("\n");
                    } else if (lastRect != null) {
                        builder.append(" ");
                    }
                    builder.append(text);
                    lastRect = rect;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SeletionActivity.this);
                dialogBuilder.setTitle("Extractede Text");
                dialogBuilder.setMessage(builder.toString());
                dialogBuilder.create().show();
                Log.e("", "" + builder.toString());
            }
        });


        // Starts with all boxes outlined and none selected.
        selectionView.setImageBitmap(drawAllRects(sourceBitmap));

        // Every touch builds a fresh highlighted bitmap from sourceBitmap, so the highlight
        // reflects selectedRects alone.
        touchCallback = new TouchCallback() {
            @Override
            public void onImageTouch(MotionEvent event) {
                toggleRectAtTouch(selectionView, event);
                selectionView.setImageBitmap(highlightSelected(sourceBitmap, selectedRects));

            }
        };

    }


    @Override
    protected void onDestroy() {
        touchCallback = null;
        super.onDestroy();
    }

    /**
     * Needs a non-empty list, since it starts from element 0; the strict < keeps the earliest of
     * equal tops.
     */
    private Rect findTopmostRect(ArrayList<Rect> remaingRect) {
        Rect topmostRect = remaingRect.get(0);
        int topHeightY = topmostRect.top;
        for (int i = 1; i < remaingRect.size(); i++) {

            Rect rect = remaingRect.get(i);
            if (rect.top < topHeightY) {
                topmostRect = remaingRect.get(i);
                topHeightY = rect.top;
            }
        }
        return topmostRect;
    }

    /**
     * Maps the touch into bitmap coordinates the same way FingerPaint does, then toggles the first
     * box found containing it. Rect.contains counts the left and top edges but not the right and
     * bottom; HashMap order is unspecified, so with overlapping boxes which one toggles is not
     * fixed.
     */
    final float[] toggleRectAtTouch(ImageView imageView, MotionEvent ev) {
        final int catchIndex = ev.getActionIndex();
        float[] point = new float[]{
                ev.getX(catchIndex),
                ev.getY(catchIndex)};
        Matrix m = new Matrix();

        imageView.getImageMatrix().invert(m);
        m.postTranslate(imageView.getScrollX(), imageView.getScrollY());
        m.mapPoints(point);
        Log.e("", "coordi" + point[0] + " cor2:" + point[1]);

        for (Rect rect : rectTexts.keySet()) {
            if (rect.contains((int) point[0], (int) point[1])) {
                if (selectedRects.contains(rect)) {
                    selectedRects.remove(rect);
                } else {
                    selectedRects.add(rect);
                }
                // Only one box changes per touch.
                break;
            }
        }


        return point;
    }


    /**
     * Outlines every box, then fills each selected one in yellow at alpha 90, so the image and
     * outline stay visible beneath.
     */
    private Bitmap highlightSelected(Bitmap bitmap, ArrayList<Rect> selected) {

        Bitmap picture = drawAllRects(bitmap);
        Paint paint = new Paint();

        Bitmap mutableBitmap = picture.copy(Bitmap.Config.ARGB_8888, true);

        Canvas imgCanvas = new Canvas(mutableBitmap);
        paint.setColor(Color.YELLOW);//your color
        paint.setAlpha(90);
        paint.setStyle(Paint.Style.FILL);//Change your Style
        paint.setStrokeWidth(2);//size of your stroke


        for (Rect rect : selected) {
            imgCanvas.drawRect(rect, paint);
        }

        return mutableBitmap;
    }

    /**
     * Draws on a mutable ARGB_8888 copy, leaving the passed bitmap unchanged; every recognized box
     * gets a 3-pixel magenta outline.
     */
    private Bitmap drawAllRects(Bitmap bitmap) {

        Bitmap picture = bitmap;
        Paint paint = new Paint();

        Bitmap mutableBitmap = picture.copy(Bitmap.Config.ARGB_8888, true);

        Canvas imgCanvas = new Canvas(mutableBitmap);
        paint.setColor(Color.MAGENTA);//your color

        paint.setStyle(Paint.Style.STROKE);//Change your Style
        paint.setStrokeWidth(3);//size of your stroke


        for (Rect rect : rectTexts.keySet()) {
            imgCanvas.drawRect(rect, paint);
        }

        return mutableBitmap;
    }


    /**
     * Decodes the file at full size; a missing file, read error or undecodable file gives null,
     * which makes onCreate finish.
     */
    private Bitmap loadBitmap(String filePath) {
        Uri fileUri = Uri.fromFile(new File(filePath));
        ContentResolver cr = getContentResolver();
        InputStream in;
        try {
            in = cr.openInputStream(fileUri);
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();


            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


            in = cr.openInputStream(fileUri);
            // A new stream is needed since the bounds-only pass already read the first.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            Log.e("", "file " + filePath + " not found");
        } catch (IOException e) {
            Log.e("", "file " + filePath + " not found");
        }
        return null;
    }


}

/*
 * Screen that lets a finger paint white strokes over a copy of an image file named by the
 * "image-path" extra, with a round 2x magnifier of the area under the finger. onCreate decodes the
 * file, copies it into drawBitmap through drawCanvas and shows it. onTouch maps each move from
 * view to bitmap coordinates, draws a line from the previous point and redraws the magnifier
 * through a BitmapShader that reads drawBitmap. The clear button replaces drawBitmap, drawCanvas
 * and shader together, and the size dialog sets brushPaint's stroke width for later strokes.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FingerPaint extends BaseActivity implements View.OnTouchListener {
    /**
     * Mutable copy of the source that strokes land on; drawImageView shows it and shader reads it,
     * so both must be repointed whenever it is replaced.
     */
    Bitmap drawBitmap;
    Paint brushPaint;
    Canvas drawCanvas;
    ImageView drawImageView;
    Matrix bitmapMatrix;

    /**
     * Eraser widths on a 480-pixel-wide reference scale, converted by scaleToWidth; index i
     * matches eraserSizeLabels[i] and dialog item i.
     */
    int eraserSizes[] = {16, 22, 38};
    String eraserSizeLabels[] = {"Small", "Mediam", "Large"};
    LinearLayout effectsLayout = null;
    /**
     * Starting width, equal to the middle option.
     */
    int eraserSize = 22;
    /**
     * Previous touch point in view coordinates; 0 marks that the current stroke has none yet.
     */
    float lastX = 0;
    float lastY = 0;
    float density = 1.0f;

    /**
     * Any value other than "draw" makes each move stroke paint at alpha 80 and restores 255 after
     * it.
     */
    String mode = "draw";

    BitmapShader shader = null;
    Paint shaderPaint = null;
    ImageView shaderImageView = null;
    /**
     * Draws into the 200x200 bitmap shown by shaderImageView.
     */
    Canvas magnifierCanvas;
    Matrix shaderMatrix;
    Bitmap sourceBitmap;


    /**
     * Reads the file through the content resolver in two passes; a missing file or read error is
     * logged and gives null, as does an undecodable file, and onCreate then finishes the activity.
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
            int height = displaymetrics.heightPixels;
            int topPadding = dpToPx(50);

            int width = displaymetrics.widthPixels;


            in = cr.openInputStream(fileUri);
            // A second stream is opened because the bounds-only pass has already read the first;
            // this pass decodes the full-size bitmap.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            Log.e("FingerPaint", "file " + filePath + " not found");
        } catch (IOException e) {
            Log.e("FingerPaint", "file " + filePath + " not found");
        }
        return null;
    }

    /**
     * Rounds to the nearest pixel: 50 dp at density 2.75 gives 137.5 + 0.5, cast to 138. density
     * is 1.0 until onCreate reads the display metrics.
     */
    public int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * The product is divided in integer math before becoming a float, so a 1080-wide bitmap with
     * size 22 gives 23760 / 480 = 49, not 49.5. drawBitmap must exist before this is called.
     */
    float scaleToWidth(int size) {
        return (drawBitmap.getWidth() * size) / 480;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the orientation to the one the activity opened in, so turning the device does not
        // recreate the activity and rebuild drawBitmap without its strokes.
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.finger_paint);

        shaderImageView = findViewById(R.id.shaderimg);

        setTitle("Touch & Erase");

        effectsLayout = findViewById(R.id.effectsdialog);
        effectsLayout.setVisibility(View.GONE);
        TextView effectsText = findViewById(R.id.effecttext);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        drawImageView = findViewById(R.id.drawimg);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sourceBitmap = loadBitmap(bundle.getString("image-path"));
        }
        // Without an image there is nothing to erase.
        if (sourceBitmap == null) {
            finish();
            return;
        }

        // Same size and config as the source, so bitmap coordinates from the touch mapping match
        // source pixels one for one.
        drawBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());


        drawCanvas = new Canvas(drawBitmap);
        brushPaint = new Paint();
        brushPaint.setColor(Color.WHITE);

        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStrokeWidth(scaleToWidth(eraserSize));


        bitmapMatrix = new Matrix();
        // The identity matrix copies the source unscaled at the origin; strokes then paint over
        // this copy while sourceBitmap stays untouched.
        drawCanvas.drawBitmap(sourceBitmap, bitmapMatrix, brushPaint);

        // CLAMP repeats edge pixels, so a magnifier centered near an edge shows stretched edge
        // colour instead of empty space.
        shader = new BitmapShader(drawBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderMatrix = new Matrix();
        shaderPaint = new Paint();
        shaderPaint.setShader(shader);

        // 200x200 magnifier preview drawn through the shader
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        magnifierCanvas = new Canvas(bitmap);
        magnifierCanvas.drawBitmap(bitmap, shaderMatrix, shaderPaint);


        shaderImageView.setImageBitmap(bitmap);

        drawImageView.setImageBitmap(drawBitmap);
        drawImageView.setOnTouchListener(this);

        findViewById(R.id.clear_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing rebuilds the drawing bitmap from the source, which drops every stroke,
                // and points the magnifier's shader at the new bitmap.
                drawBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
                shader = new BitmapShader(drawBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shaderPaint.setShader(shader);
                drawCanvas = new Canvas(drawBitmap);
                bitmapMatrix = new Matrix();
                drawCanvas.drawBitmap(sourceBitmap, bitmapMatrix, brushPaint);
                drawImageView.setImageBitmap(drawBitmap);
            }
        });

        findViewById(R.id.draw_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FingerPaint.this);
                builder.setTitle("Select Eraser Size");
                builder.setItems(eraserSizeLabels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        // Only later strokes use the new width. A 1080-wide bitmap gets 36, 49 or
                        // 85 pixels for Small, Mediam and Large.
                        brushPaint.setStrokeWidth(scaleToWidth(eraserSizes[item]));
                        ImageView imageView = findViewById(R.id.draw_size);
                        if (item == 0) {
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_esizesmall));
                        } else if (item == 1) {
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_erasersizemediam));

                        } else if (item == 2) {
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_erasesizelarge));

                        }


                    }
                });
                AlertDialog alert = builder.show();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected finds this item by its title, so both "apply" strings must match.
        menu.add("apply").setIcon(R.drawable.ic_action_apply).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().equals("apply")) {
            // The dialog only offers a store page; the drawing is not saved or returned from here.
            if (drawBitmap != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("This feature is only for pro user.");
                builder.setPositiveButton("Buy Pro", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + "com.offline.ocr.english.image.to.text.pro"));
                        // NO_HISTORY keeps the store screen off the back stack once the user
                        // leaves it; NEW_DOCUMENT opens it as its own recents entry.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("Cancel", null);
                AlertDialog dialog = builder.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // getAction keeps the pointer index bits, so down and up events of extra fingers fall to
        // default and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float downX = event.getX(), downY = event.getY();
                // A down event only updates the magnifier; nothing is painted until the finger
                // moves.
                float[] point = mapTouchToImage(drawImageView, event);

                shaderMatrix.reset();
                // Zooms the shader 2x about the touch point in bitmap coordinates, so the
                // magnifier shows the area under the finger enlarged.
                shaderMatrix.postScale(2.0f, 2.0f, point[0], point[1]);
                shader.setLocalMatrix(shaderMatrix);

                // recDim[0], the bitmap x of view point (50,50), serves as the half-side of a
                // square around the touch point that setRectToRect below fits shaderMatrix to.
                float[] recDim = mapPointToImage(drawImageView, 50, 50);
                RectF viewRect = new RectF(point[0] - recDim[0], point[1] - recDim[0],
                        point[0] + recDim[0], point[1] + recDim[0]);

                RectF imageRect = new RectF(0, 0, recDim[0], recDim[0]);

                shaderMatrix.setRectToRect(viewRect, imageRect, Matrix.ScaleToFit.CENTER);
                shaderMatrix.postScale(2.0f, 2.0f);
                // The circle of radius 100 at (100,100) fills the 200x200 magnifier bitmap, its
                // pixels taken from drawBitmap through the shader.
                magnifierCanvas.drawCircle(100, 100, 100, shaderPaint);
                shaderImageView.invalidate();

                drawImageView.invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // The first move of a stroke only records its point; a touch exactly at x 0 also
                // counts as no previous point.
                if (lastX == 0) {
                    lastX = event.getX();
                    lastY = event.getY();
                } else {
                    float startX = lastX;
                    float startY = lastY;

                    if (!mode.equals("draw")) {
                        brushPaint.setAlpha(80);
                    }

                    float[] touch = mapTouchToImage(drawImageView, event);
                    lastX = event.getX();
                    lastY = event.getY();

                    shaderMatrix.reset();
                    shaderMatrix.postScale(2.0f, 2.0f, touch[0], touch[1]);
                    shader.setLocalMatrix(shaderMatrix);

                    float[] recDim = mapPointToImage(drawImageView, 50, 50);
                    RectF viewRect = new RectF(touch[0] - recDim[0], touch[1] - recDim[0],
                            touch[0] + recDim[0], touch[1] + recDim[0]);

                    RectF imageRect = new RectF(0, 0, recDim[0], recDim[0]);

                    shaderMatrix.setRectToRect(viewRect, imageRect, Matrix.ScaleToFit.CENTER);
                    shaderMatrix.postScale(2.0f, 2.0f);
                    magnifierCanvas.drawCircle(100, 100, 100, shaderPaint);
                    shaderImageView.invalidate();

                    // The previous point was stored in view coordinates, so it is mapped to the
                    // bitmap here; the int cast drops its fraction.
                    float[] imgStart = mapPointToImage(drawImageView, (int) startX, (int) startY);
                    // A white line of brushPaint's stroke width from the current to the previous
                    // point paints over the copy, leaving the source for clearing.
                    drawCanvas.drawLine(touch[0], touch[1], imgStart[0], imgStart[1], brushPaint);

                    if (!mode.equals("draw")) {
                        brushPaint.setAlpha(255);
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                drawImageView.invalidate();

                break;
            case MotionEvent.ACTION_UP:
                lastX = event.getX();
                lastY = event.getY();
                drawImageView.invalidate();

                // Resetting to 0 keeps the next stroke from joining this one with a line.
                lastX = 0;
                lastY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_OUTSIDE:
            default:
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Inverts the image matrix to undo the view's scaling and offset, then adds the scroll: with a
     * 0.5 scale, no offset and no scroll, view point (100,40) maps to bitmap point (200,80). If
     * the matrix cannot be inverted, m stays the identity and the view point comes back unchanged.
     */
    final float[] mapTouchToImage(ImageView imageView, MotionEvent ev) {
        final int catchIndex = ev.getActionIndex();
        float[] point = new float[]{
                ev.getX(catchIndex),
                ev.getY(catchIndex)};
        Matrix m = new Matrix();
        imageView.getImageMatrix().invert(m);
        m.postTranslate(imageView.getScrollX(), imageView.getScrollY());
        m.mapPoints(point);
        return point;
    }

    /**
     * Same mapping as mapTouchToImage for a given view point, used for the saved previous point
     * and the magnifier square.
     */
    final float[] mapPointToImage(ImageView imageView, int rx, int ry) {
        float[] point = new float[]{rx, ry};
        Matrix m = new Matrix();
        imageView.getImageMatrix().invert(m);
        m.postTranslate(imageView.getScrollX(), imageView.getScrollY());
        m.mapPoints(point);
        return point;
    }
}

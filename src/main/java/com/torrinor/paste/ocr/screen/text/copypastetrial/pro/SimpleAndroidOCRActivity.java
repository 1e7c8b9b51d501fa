/*
 * Takes an image shared to or opened with the app, saves it as a JPEG at imagePath, hands it to a
 * crop screen, and runs OCR on a background task once the crop returns OK. OcrTask picks the
 * engine from the "lang" code in the "settings" preferences: the on-device text recognizer for
 * Latin-script codes when it is operational, Cloud Vision for languages listed in the
 * cloudvisionlangs array, and Tesseract for any other language. Non-blank results are stored in
 * the History directory as a .txt with a .jpg beside them and are shown in the editable field,
 * which the menu copies, shares or translates. Storage work waits for the write permission,
 * granted either before onCreate or in onRequestPermissionsResult. In-app billing is set up in
 * onCreate, and a purchase of the hundred-scans product resets the stored scan count list in both
 * preferences and a file.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.torrinor.paste.ocr.screen.text.copypastetrial.pro.billing.BillingHelper;
import com.torrinor.paste.ocr.screen.text.copypastetrial.pro.billing.BillingResult;
import com.torrinor.paste.ocr.screen.text.copypastetrial.pro.billing.Inventory;
import com.torrinor.paste.ocr.screen.text.copypastetrial.pro.billing.Purchase;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.api.services.vision.v1.model.ImageContext;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SimpleAndroidOCRActivity extends AppCompatActivity {

    /**
     * Root for the Tesseract data (tessdata/), the History/ folder and the working image; it ends
     * in a slash, so the paths built from it append names directly.
     */
    public final static String appDirectory = Environment.getExternalStorageDirectory()
            .toString() + "/CopyPastePro/";
    final int stateIdle = 0;
    final int stateCapturing = 1;
    final int stateProcessing = 2;
    final int stateDone = 3;
    /**
     * One working file shared by every run: handleSharedImage overwrites it, the crop screen gets
     * its path, and OcrTask and the image tab read it.
     */
    protected String imagePath;
    /**
     * Set to true when OCR starts and saved in onSaveInstanceState, so a recreated activity skips
     * handleSharedImage instead of processing the same image again.
     */
    protected boolean photoTaken;
    protected EditText resultText;
    /**
     * Written by runOcr on the worker thread and read by showResult on the UI thread; AsyncTask
     * runs onPostExecute after doInBackground returns, which orders the two.
     */
    String recognizedText = "";
    /**
     * Out-value of findTopmostBlock: the SparseArray key of the block it last returned, which
     * runOcr then removes.
     */
    int topBlockIndex = -1;
    ScanHelper scanHelper = null;
    String[] isoLanguageCodes = null;
    String[] languageNames = null;
    /**
     * Filled in onCreate from the parallel arrays iso6393 and languagenames; runOcr and
     * recognizeWithCloudVision turn the stored code into a name here to match it against the Cloud
     * Vision language list.
     */
    HashMap<String, String> languageByCode = null;
    HashMap<String, String> codeByLanguage = null;
    BillingHelper billingHelper;
    final String productSku = "hundredscans";
    /**
     * Created in onCreate and again after the permission is granted; saveScanResult writes every
     * scan pair into it.
     */
    File historyDirectory = null;

    // Callback for when a purchase is finished
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // On success for the hundred-scans SKU, the count list is reset to an empty JSON array
            // in both stores; the inventory is queried again after every successful purchase.
            if (result.isFailure()) {
                // handle error
                Log.d("", "IAP:Error purchasing: " + result);
            } else {
                //bought the hundred scans

                if (purchase.getSku().equals(productSku)) {
                    //set scan counts to 0
                    SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
                    // commit writes synchronously, so the preference is stored before the file
                    // copy below is overwritten with the same value.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("scancountjson", "[]");
                    editor.commit();
                    // Keeps the external-storage file in step with the preference value.
                    writeScanCount("[]");
                }
                billingHelper.queryInventory(ownedCheckListener);
            }

        }
    };
    // Listener that's called when we finish querying the items and subscriptions we own
    BillingHelper.InventoryListener ownedCheckListener = new BillingHelper.InventoryListener() {
        @Override
        public void onInventoryQueried(BillingResult result, Inventory inventory) {

            if (result.isFailure()) {

            } else {
                if (inventory.hasPurchase("hundredscans")) {

                } else {

                }
            }

        }
    };
    // Listener that consumes the hundred scans purchase when it is owned
    BillingHelper.InventoryListener consumeListener = new BillingHelper.InventoryListener() {
        @Override
        public void onInventoryQueried(BillingResult result, Inventory inventory) {
            // Consumes only when the query succeeded and the product is owned; the result of the
            // consume call is ignored.
            if (!result.isFailure() && inventory.hasPurchase("hundredscans")) {
                billingHelper.consume(inventory.getPurchase("hundredscans"),
                        new BillingHelper.ConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, BillingResult consumeResult) {
                            }
                        });
            }
        }
    };

    /**
     * Scales so a landscape image gets width 960 and any other gets height 1280, keeping aspect
     * ratio. Example: 4000x3000 becomes 960x720, 3000x4000 becomes 960x1280, and a 1000x1000
     * square takes the second branch and grows to 1280x1280. A null input yields null, which
     * callers use to try another decoder.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap scaledBitmap = null;
        if (bitmap != null) {
            final int maxSize = 1280;
            int outWidth;
            int outHeight;
            int inWidth = bitmap.getWidth();
            int inHeight = bitmap.getHeight();
            if (inWidth > inHeight) {
                outWidth = 960;
                // The ratio is computed in double because integer division would give 960/4000 = 0
                // and a zero height.
                outHeight = (int) (((double) outWidth / inWidth) * inHeight);
            } else {
                outHeight = maxSize;
                outWidth = (int) (((double) outHeight / inHeight) * inWidth);
            }
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
            return scaledBitmap;
        }
        return scaledBitmap;
    }

    /**
     * Returns the entry whose bounding box has the smallest top, and stores its key in
     * topBlockIndex for the caller. The array must not be empty, because keyAt(0) is read first.
     * On equal tops the earlier entry wins, since the comparison is strict.
     */
    private TextBlock findTopmostBlock(SparseArray<TextBlock> blocks) {
        TextBlock topBlock = blocks.get(blocks.keyAt(0));
        int top = blocks.get(blocks.keyAt(0)).getBoundingBox().top;
        topBlockIndex = blocks.keyAt(0);
        // Starts at index 1 because index 0 seeded the search; keyAt maps an index to the key that
        // get and remove expect.
        for (int i = 1; i < blocks.size(); i++) {
            Rect rect = blocks.get(blocks.keyAt(i)).getBoundingBox();
            if (rect.top < top) {
                topBlock = blocks.get(blocks.keyAt(i));
                topBlockIndex = blocks.keyAt(i);
                top = rect.top;
            }
        }

        return topBlock;
    }

    /**
     * onPreExecute shows a blocking dialog and clears the field on the UI thread, doInBackground
     * delegates to runOcr, and onPostExecute delegates to showResult.
     */
    public class OcrTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = null;

        protected Void runOcr(Void... params) {

            // Set before the slow work, so a screen recreated while OCR is running does not hand
            // the shared image on again.
            photoTaken = true;
            SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
            Bitmap bitmap = decodeBitmapFile(imagePath);
            System.gc();
            String[] latinScript = getResources().getStringArray(R.array.latinlangcode);
            ArrayList<String> latinCodes = new ArrayList(Arrays.asList(latinScript));
            // Defaults to "eng", the only traineddata prepareTessData copies from the assets.
            String chosenLanguage = settings.getString("lang", "eng");
            String chosenLanguageName = languageByCode.get(chosenLanguage);
            TextRecognizer textDetector = null;
            boolean operational = false;
            String[] cloudVisionLanguages = getResources().getStringArray(R.array.cloudvisionlangs);

            ArrayList<String> languages = new ArrayList(Arrays.asList(cloudVisionLanguages));
            // The on-device recognizer is tried only for codes in latinlangcode on API 16 and up;
            // isOperational is false when its native dependencies are not yet available, and then
            // the code falls through to the cloud check and then Tesseract. Example: a Latin code
            // with a working detector takes the first branch, a code whose language name is in
            // cloudvisionlangs takes the second, anything else reaches Tesseract.
            if (latinCodes.contains(chosenLanguage) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textDetector = new TextRecognizer.Builder(SimpleAndroidOCRActivity.this)
                        .build();
                operational = textDetector.isOperational();
            }

            if (operational) {

                SparseArray<TextBlock> textBlocks = textDetector.detect(
                        new Frame.Builder().setBitmap(bitmap).build());

                ArrayList<TextBlock> sortedBlocks = new ArrayList<>();
                // Orders blocks top to bottom by repeatedly taking and removing the topmost, so
                // the loop ends when the array is empty. Example: keys 0, 1, 2 with tops 50, 10,
                // 30 come out in key order 1, 2, 0.
                while (textBlocks.size() > 0) {
                    sortedBlocks.add(findTopmostBlock(textBlocks));
                    textBlocks.remove(topBlockIndex);
                }

                StringBuilder recognizedTextBuilder = new StringBuilder();
                // Each block's text is followed by a newline; the trailing one is trimmed in
                // showResult.
                for (int i = 0; i < sortedBlocks.size(); i++) {
                    recognizedTextBuilder.append(sortedBlocks.get(i).getValue());
                    recognizedTextBuilder.append("\n");
                }
                textDetector.release();
                recognizedText = recognizedTextBuilder.toString();
                Log.e("", "API USED:GOOGLEVISIONAPI");
            } else if (languages.contains(chosenLanguageName)) {
                try {
                    // recognizeWithCloudVision catches its own request errors and returns a fixed
                    // notice string, which then becomes recognizedText and is shown and saved like
                    // a scan.
                    recognizedText = recognizeWithCloudVision(bitmap, chosenLanguage);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                TessBaseAPI baseApi = new TessBaseAPI();
                baseApi.setDebug(true);

                // Tesseract looks for tessdata/<lang>.traineddata under this directory, so a
                // language other than eng works only if its file was already placed there.
                baseApi.init(appDirectory, chosenLanguage);
                baseApi.setImage(bitmap);
                recognizedText = baseApi.getUTF8Text();
                // end frees the native engine; it must come after getUTF8Text has copied the text
                // out.
                baseApi.end();
                Log.e("", "API USED:TESSERACT");

            }

            // Only non-blank text is saved, trimmed, together with the bitmap it came from.
            if (recognizedText.trim().equals("")) ;
            else {

                // Saving happens before recycle because saveScanResult compresses this bitmap to
                // JPEG.
                saveScanResult(recognizedText.trim(), bitmap);
            }

            if (bitmap != null) {
                bitmap.recycle();
            }
            return null;

        }

        /**
         * Runs on the UI thread; dismiss is guarded because it can throw when the dialog's window
         * is no longer attached, and the rest must still run.
         */
        protected void showResult(Void result) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            recognizedText = recognizedText.trim();

            // onPreExecute already cleared the field, so an empty result leaves it blank rather
            // than showing stale text.
            if (recognizedText.length() != 0) {
                resultText.setText(recognizedText);

                resultText.setSelection(resultText.getText().toString().length()); //move cursor at end
            }
            // Called after every run, whether or not any text was found.
            ActivityHelper.onOcrFinished(SimpleAndroidOCRActivity.this);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SimpleAndroidOCRActivity.this);
            progressDialog.setMessage("Performing OCR...\nPlease wait...");
            // The dialog cannot be dismissed by the user; only showResult closes it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            resultText.setText("");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runOcr(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }
    } // end OcrTask inner class

    /**
     * Sends one TEXT_DETECTION request holding the bitmap as a base64 JPEG plus a language hint,
     * blocking the worker thread, and returns the full detected text. Request and IO errors are
     * logged and turned into a fixed notice string rather than thrown.
     */
    private String recognizeWithCloudVision(final Bitmap bitmap, final String lang) throws IOException {


        try {

            HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
            GsonFactory jsonFactory = GsonFactory.getDefaultInstance();

            Vision.Builder builder =
                    new Vision.Builder(httpTransport, jsonFactory, null);
            // The "visionurl" setting points the client at another server, e.g. the stand-in in stubs/.
            builder.setRootUrl(getSharedPreferences("settings", MODE_PRIVATE).getString("visionurl", Vision.DEFAULT_ROOT_URL));
            final String api_key = "YOUR_CLOUD_VISION_API_KEY";
            // Besides the key, each request carries the package name and signing-certificate
            // headers that Google APIs use to check keys restricted to Android apps.
            builder.setVisionRequestInitializer(new VisionRequestInitializer(api_key) {
                @Override
                protected void initializeVisionRequest(VisionRequest<?> visionRequest) throws IOException {
                    super.initializeVisionRequest(visionRequest);

                    String packageName = getPackageName();
                    visionRequest.getRequestHeaders().set("X-Android-Package", packageName);
                    String sig = SignatureUtil.getSignature(getPackageManager(), packageName);
                    visionRequest.getRequestHeaders().set("X-Android-Cert", sig);
                }
            });

            Vision vision = builder.build();
            BatchAnnotateImagesRequest batchAnnotateImagesRequest =
                    new BatchAnnotateImagesRequest();
            // The double-brace initializer builds exactly one AnnotateImageRequest, which is why
            // extractFirstText reads response index 0.
            batchAnnotateImagesRequest.setRequests(new ArrayList<AnnotateImageRequest>() {{
                AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();

                // Add the image
                Image base64EncodedImage = new Image();
                // Convert the bitmap to a JPEG in byte array


                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // JPEG at quality 90; encodeContent base64-encodes the bytes into the request
                // body.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                byte[] imageBytes = byteArrayOutputStream.toByteArray();
                base64EncodedImage.encodeContent(imageBytes);
                annotateImageRequest.setImage(base64EncodedImage);

                // add the features we want
                annotateImageRequest.setFeatures(new ArrayList<Feature>() {{
                    Feature feature = new Feature();
                    feature.setType("TEXT_DETECTION");


                    feature.set("maxResults", 10);
                    add(feature);
                }});

                // Add the language hint for the chosen language
                ArrayList<String> langs = new ArrayList<>();
                String languageName = languageByCode.get(lang);
                String[] cloudVisionLanguages = getResources().getStringArray(R.array.cloudvisionlangs);
                ArrayList<String> languages = new ArrayList(Arrays.asList(cloudVisionLanguages));
                String[] cloudVisionCodes = getResources().getStringArray(R.array.cloudvisioncodes);
                ArrayList<String> codes = new ArrayList(Arrays.asList(cloudVisionCodes));
                // cloudvisionlangs and cloudvisioncodes are parallel: the name at index k maps to
                // the code at index k, so both arrays must keep the same order and length. runOcr
                // calls this only when the name is in the list, so indexOf never yields -1 here.
                langs.add(codes.get(languages.indexOf(languageName)));

                ImageContext imageContext = new ImageContext();
                imageContext.set("languageHints", langs);
                annotateImageRequest.setImageContext(imageContext);

                add(annotateImageRequest);
            }});
            Vision.Images.Annotate annotateRequest =
                    vision.images().annotate(batchAnnotateImagesRequest);
            // The request body is sent without gzip compression.
            annotateRequest.setDisableGZipContent(true);
            Log.d("", "created Cloud Vision request object, sending request");

            BatchAnnotateImagesResponse response = annotateRequest.execute();
            return extractFirstText(response);

        } catch (GoogleJsonResponseException e) {
            Log.d("", "failed to make API request because " + e.getContent());
        } catch (IOException e) {
            Log.d("", "failed to make API request because of other IOException " +
                    e.getMessage());
        }
        return "Please check your net connection and try again later.. or update this app from google play store.";
    }

    /**
     * For TEXT_DETECTION the first annotation holds the whole detected text and later ones hold
     * single words, so only the first is used. A null list, meaning no text was found, gives
     * "nothing\n", while an empty list gives an empty string.
     */
    private String extractFirstText(BatchAnnotateImagesResponse response) {
        StringBuilder message = new StringBuilder("");
        List<EntityAnnotation> annotations = response.getResponses().get(0).getTextAnnotations();
        if (annotations != null) {
            if (annotations.size() > 0) {
                message.append(annotations.get(0).getDescription());
            }
        } else {
            message.append("nothing\n");

        }
        return message.toString();
    }

    /**
     * Overwrites the hidden .scancpcp.json at the root of external storage; FileOutputStream
     * truncates, so the file holds only the latest value. IO failures are only printed.
     */
    void writeScanCount(String text) {
        String dir = Environment.getExternalStorageDirectory()
                .toString();
        File file = new File(dir, ".scancpcp.json");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(file);
            OutputStreamWriter myoutwriter = new OutputStreamWriter(fout);
            myoutwriter.append(text);
            myoutwriter.close();

            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handleSharedImage() {
        // Get intent, action and MIME type

        Intent intent = getIntent();
        String action = intent.getAction();

        // ACTION_SEND carries the image in EXTRA_STREAM and ACTION_VIEW in the intent data, hence
        // the fallback below.
        if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_VIEW)) {
            String type = intent.getType();

            //open the image and save as a jpeg file;

            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri == null) {
                imageUri = intent.getData();
            }
            initImageLoader(this);
            // Memory cache only, power-of-two downsampling while decoding, ARGB_8888 pixels, and
            // EXIF orientation applied so rotated photos arrive upright.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .considerExifParams(true)
                    .build();

            // scaleBitmap passes a null load through, which triggers the content-resolver
            // fallback.
            Bitmap bm = scaleBitmap(ImageLoader.getInstance().loadImageSync(imageUri.toString(), options));

            if (bm == null) {
                bm = loadBitmapFromUri(imageUri);
            }
            // If neither loader could decode the image there is nothing to crop, so the screen
            // closes.
            if (bm == null) {
                finish();
            } else {
                // The previous working file is replaced; the crop screen starts only after the
                // JPEG at quality 100 has been written.
                File imagefile = new File(imagePath);
                if (imagefile.exists()) {
                    imagefile.delete();
                }
                try {
                    OutputStream os = new FileOutputStream(imagefile);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.flush();
                    os.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                startCropActivity();
            }


        }
    }

    private void startCropActivity() {

        Intent intent=new Intent(SimpleAndroidOCRActivity.this, CropImageSimple.class);

                        intent.putExtra("image-path",imagePath);
                        // Request code 3 is what onActivityResult matches to start OCR after a
                        // successful crop.
                        startActivityForResult(intent, 3);


    }

    /**
     * Tries three decoders in turn: a full decode, then on OutOfMemoryError a half-size decode
     * (inSampleSize 2 turns 4000x3000 into 2000x1500), then MediaStore. Any bitmap found is passed
     * through scaleBitmap; null is returned when all three fail.
     */
    public Bitmap loadBitmapFromUri(Uri uri) {
        Bitmap sourceBitmap = null;

        try {
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                sourceBitmap = BitmapFactory.decodeStream(in);
            } catch (OutOfMemoryError error) {
                try {
                    // The first decode has read part of the stream, so the retry reads a new one.
                    in.close();
                    in = getContentResolver().openInputStream(uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    sourceBitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closes whichever stream is current, the retry's if one was opened.
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // ensure that som Bitmap was loaded
        if (sourceBitmap == null) {
            try {
                sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sourceBitmap != null)
            sourceBitmap = scaleBitmap(sourceBitmap);

        return sourceBitmap;
    }

    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache; LIFO runs the most recently queued
        // load first.
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        config.writeDebugLogs();

        ImageLoader.getInstance().init(config.build());
    }


    /**
     * Writes the image and the text as two files sharing a base name built from day, short month
     * name, year, hours, minutes and seconds. Two saves in the same second produce the same name,
     * so the later overwrites the earlier. A failure writing one file does not stop the other.
     */
    public void saveScanResult(final String ocrResult, Bitmap bitmapResult) {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyyHHmmss");
        String currentDateandTime = sdf.format(new Date());
        final String recordname = "SCAN_" + currentDateandTime + ".txt";
        final File record = new File(historyDirectory, recordname);
        // The image path is the text path with ".txt" replaced by ".jpg", which keeps each pair
        // linked by name.
        File imageFile = new File(record.getAbsolutePath().replace(".txt", ".jpg"));
        try {
            OutputStream os = new FileOutputStream(imageFile);
            bitmapResult.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();

        } catch (Exception es) {
            es.printStackTrace();
        }

        try {
            record.createNewFile();
            FileOutputStream fout = new FileOutputStream(record);
            OutputStreamWriter myoutwriter = new OutputStreamWriter(fout);
            myoutwriter.append(ocrResult);
            myoutwriter.close();
            fout.flush();
            fout.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

    }

    /**
     * Uses the old text clipboard below Honeycomb and ClipData from then on; returns false only if
     * an exception was thrown.
     */
    public boolean copyToClipboard(String data) {
        boolean ret = false;
        try {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(data);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("hh", data);
                clipboard.setPrimaryClip(clip);
            }
            ret = true;
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * A normal decode first; only on OutOfMemoryError does it retry at half size through
     * decodeSampledFile.
     */
    public Bitmap decodeBitmapFile(String filePath) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(filePath);
        } catch (OutOfMemoryError error) {
            bitmap = decodeSampledFile(filePath);
        }
    return bitmap;
    }

    /**
     * Opens the file through the content resolver with a file Uri and decodes at inSampleSize 2,
     * so each side is halved; any failure yields null.
     */
    public Bitmap decodeSampledFile(String filePath) {
        Bitmap bitmap = null;

        try {
            Uri imageUri = Uri.fromFile(new File(filePath));
            InputStream in = getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Ensures appDirectory and its tessdata folder exist, returning early if either cannot be
     * created so no copy is tried. It then copies eng.traineddata from the assets only when the
     * file is missing, so later calls leave an existing file untouched.
     */
    public void prepareTessData() {
        {
            String[] paths = new String[]{appDirectory, appDirectory + "tessdata/"};

            for (String path : paths) {
                File dir = new File(path);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        Log.v("SimpleAndroidOCR.java",
                                "ERROR: Creation of directory " + path + " on sdcard failed");
                        return;
                    } else {
                        Log.v("SimpleAndroidOCR.java",
                                "Created directory " + path + " on sdcard");
                    }
                }
            }

        }
        // copy eng.traineddata from the assets folder if it is missing
        if (!(new File(appDirectory + "tessdata/eng.traineddata")).exists()) {
            try {

                AssetManager assetManager = getAssets();
                InputStream in = assetManager.open("tessdata/eng.traineddata");
                OutputStream out = new FileOutputStream(appDirectory + "tessdata/eng.traineddata");

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the copy; the buffer is 1024 bytes
                // per pass.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();

                Log.v("SimpleAndroidOCR.java", "Copied eng traineddata");
            } catch (IOException e) {
                Log.e("SimpleAndroidOCR.java", "Was unable to copy eng traineddata " + e.toString());
            }
        }

    }

    public void startOcr() {
        OcrTask ocrTask = new OcrTask();
        ocrTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper handles its own request codes first; only results it does not handle
        // reach the OCR flow below.
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {

            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // 3 is the crop request from startCropActivity; a successful crop is what
                    // starts OCR.
                    case 3:
                        startOcr();
                        break;

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled crop closes the screen with a notice.
                Toast.makeText(getApplicationContext(), "copy paste canceled.", Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Billing setup runs before the layout is built; on success the callback queries the owned
        // items.
        billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("", "IAP:Problem setting up In-app Billing: " + result);
                } else {
                    Log.e("", "IAP:set up success");
                    billingHelper.queryInventory(ownedCheckListener);
                }
                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
            }

        });

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        historyDirectory = new File(appDirectory + "History/");

        if (!historyDirectory.exists()) {

            historyDirectory.mkdirs();
        }
        // iso6393 and languagenames are parallel arrays, so both maps rely on the two arrays
        // sharing order and length.
        isoLanguageCodes = getResources().getStringArray(R.array.iso6393);
        languageNames = getResources().getStringArray(R.array.languagenames);
        languageByCode = new HashMap<String, String>();
        codeByLanguage = new HashMap<String, String>();
        for (int i = 0; i < isoLanguageCodes.length; i++) {
            languageByCode.put(isoLanguageCodes[i], languageNames[i]);
            codeByLanguage.put(languageNames[i], isoLanguageCodes[i]);
        }
        // Create the vision text detector once and release it if it is operational.
        TextRecognizer detector =
                new TextRecognizer.Builder(SimpleAndroidOCRActivity.this).build();
        if (detector.isOperational()) {
            detector.release();
        }


        //initialize resultText
        resultText = findViewById(R.id.field);
        // Resolves to ocr.jpg inside appDirectory; the same path is written by handleSharedImage
        // and read by OCR and the image tab.
        imagePath = appDirectory + "/ocr.jpg";

        final TextView textTab = findViewById(R.id.stxt);
        final TextView imageTab = findViewById(R.id.simg);
        final ZoomableImageView zmimageView = findViewById(R.id.simage);
        final CardView textCard = findViewById(R.id.textAreacardv);
        // The two tabs switch between the text card and the image view, dimming the inactive tab
        // to 0.4 alpha.
        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textTab.setAlpha(1F);
                imageTab.setAlpha(0.4F);
                zmimageView.setVisibility(View.GONE);
                textCard.setVisibility(View.VISIBLE);

            }
        });

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textTab.setAlpha(0.4F);
                imageTab.setAlpha(1F);

                zmimageView.setVisibility(View.VISIBLE);
                // Decodes the working file at full size on every click, so the view shows the
                // image as last written.
                zmimageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));

                textCard.setVisibility(View.GONE);
            }
        });

        // A screen recreated after its OCR, e.g. on rotation, keeps its text and does not hand
        // the shared image on again.
        if (savedInstanceState != null) {
            photoTaken = savedInstanceState.getBoolean("photo_taken");
        }
        // Storage work needs the write permission; without it the request is sent with code 0 and
        // onRequestPermissionsResult resumes the same steps.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            prepareTessData();
            if (!photoTaken) {
                handleSharedImage();
            }


        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0
            );
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu titles double as identifiers: onOptionsItemSelected dispatches by comparing these
        // exact strings, so renaming one means changing both places.
        MenuItem copy = menu.add("copy");
        copy.setIcon(R.drawable.ic_action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem share = menu.add("share");
        share.setIcon(R.drawable.ic_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem translate = menu.add("Translate");
        translate.setIcon(R.drawable.ic_action_trans).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The two extra actions sit in an overflow submenu whose own item carries the "more" icon.
        SubMenu subMenu = menu.addSubMenu("Action Item");
        MenuItem scan = subMenu.add("Recent Scans");
        subMenu.add("Rate Us");
        MenuItem subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(R.drawable.ic_action_navigation_more);
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatch is by title text; after any branch the superclass method gives the return
        // value.
        if (item.getTitle().equals("copy")) {
            // Copy text to clipboard
            copyToClipboard(resultText.getText().toString());
            Toast.makeText(getApplicationContext(), "copied recognized text in clipboard", Toast.LENGTH_LONG).show();
        } else if (item.getTitle().equals("share")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Text Scanner");
            shareIntent.putExtra(Intent.EXTRA_TEXT, resultText.getText().toString());

            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } else if (item.getTitle().equals("Translate")) {
            new TranslateTask().translate(SimpleAndroidOCRActivity.this, resultText.getText().toString());
        } else if (item.getTitle().equals("Recent Scans")) {

            startActivity(new Intent(SimpleAndroidOCRActivity.this, AllScans.class));
        }
        else if (item.getTitle().equals("Rate Us")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torrinor.paste.ocr.screen.text.copypastetrial.pro")));
        } else if (item.getTitle().equals("Buy pro")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torrinor.paste.ocr.screen.text.copypastetrial.pro")));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Code 0 is the request made in onCreate.
                if (permissions.length == 1 &&
                        grantResults.length != 1) {
                    // Flag user that he has not turned on permissions
                }
                // A denial closes the screen; otherwise the setup skipped in onCreate runs now,
                // including the History folder, which may not have been created before the
                // permission existed.
                if (grantResults.length > 0 &&
                        grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // user rejected the permission
                    Toast.makeText(SimpleAndroidOCRActivity.this,"Copy Text on screen app cannot do anything without this permission.",Toast.LENGTH_SHORT).show();
                    finish();
                }
                else{
                    historyDirectory.mkdirs();
                    prepareTessData();
                    handleSharedImage();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The views' state, such as the recognized text, and the photo_taken flag are kept across
        // recreation.
        super.onSaveInstanceState(outState);
        // Read back in onCreate to decide whether handleSharedImage runs.
        outState.putBoolean("photo_taken", photoTaken);
    }


}

/*
 * Runs the main OCR screen end to end. An image of known words is shared to it, it asks the crop
 * screen for a result, and the test answers OK. The recognised text must then show in resultText
 * and be saved as a .txt beside a .jpg in History. scan holds those steps and keeps the controller
 * so a test can recreate the activity, and savedScan reads back the single saved text. Other tests
 * cover the scan counter and its reset by a purchase, reading through a local HTTP server named by
 * "visionurl", the message shown when that server is unreachable, billing consumption and a
 * cancelled crop.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.InAppBillingService;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.torrinor.paste.ocr.screen.text.copypastetrial.pro.billing.BillingResult;
import com.torrinor.paste.ocr.screen.text.copypastetrial.pro.billing.Purchase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept from the last scan so tesseractReadsEnglish can recreate the same activity, as a device
     * turn would.
     */
    ActivityController<SimpleAndroidOCRActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestImages.clearAppDirectory();
    }

    @After
    public void tearDown() {
        // Resets the shared ImageLoader singleton so that configuration made by one test's
        // activity does not carry into the next test.
        ImageLoader.getInstance().destroy();
    }

    /** Shares an image of the lines, answers the crop screen with OK and runs the OCR. */
    SimpleAndroidOCRActivity scan(String lang, String... lines) throws Exception {
        // The "lang" setting decides which language the OCR runs with; commit makes it visible
        // before the activity is built.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("lang", lang).commit();
        // Set before building so the OCR task runs inline, leaving only its main-thread results
        // for the idle call below to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(SimpleAndroidOCRActivity.class, TestImages.share(TestImages.write(lines))).setup();
        SimpleAndroidOCRActivity activity = controller.get();
        // The activity must start the crop screen for a result as soon as it is set up. Taking the
        // intent from the shadow's queue also removes it from that queue.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageSimple.class.getName(), crop.getComponent().getClassName());
        // Answering with RESULT_OK and no data intent is what starts the OCR.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    String savedScan() throws Exception {
        // Exactly one scan may be saved, and its image must have the same name with .jpg, e.g.
        // SCAN_x.txt beside SCAN_x.jpg.
        File[] scans = new File(SimpleAndroidOCRActivity.appDirectory + "History/").listFiles((d, n) -> n.endsWith(".txt"));
        assertEquals(1, scans.length);
        assertTrue(new File(scans[0].getPath().replace(".txt", ".jpg")).exists());
        return new String(Files.readAllBytes(scans[0].toPath()));
    }

    @Test
    public void tesseractReadsEnglish() throws Exception {
        SimpleAndroidOCRActivity activity = scan("eng", "HELLO WORLD");
        assertEquals("HELLO WORLD", activity.resultText.getText().toString());
        assertEquals("HELLO WORLD", savedScan());
        // the scan is counted, in the settings and in the file beside them
        String count = app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("scancountjson", "");
        // One scan gives a JSON array of length one, and the same text must also be in
        // .scancpcp.json at the external storage root.
        assertEquals(1, new JSONArray(count).length());
        assertEquals(count, readScanCountFile());

        // buying hundredscans resets the count in both places
        activity.purchaseListener.onPurchaseFinished(new BillingResult(0, "ok"), new Purchase("hundredscans"));
        assertEquals("[]", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("scancountjson", ""));
        assertEquals("[]", readScanCountFile());

        // turning the device keeps the text, and the crop screen does not open again
        activity = controller.recreate().get();
        assertEquals("HELLO WORLD", activity.resultText.getText().toString());
        // The recreated activity's shadow has recorded no started activity, so no second crop
        // request was made.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    String readScanCountFile() throws Exception {
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), ".scancpcp.json").toPath()));
    }

    @Test
    public void mobileVisionReadsLatinLanguages() throws Exception {
        SimpleAndroidOCRActivity activity = scan("fra", "BONJOUR PARIS");
        assertEquals("BONJOUR PARIS", activity.resultText.getText().toString());
        assertEquals("BONJOUR PARIS", savedScan());
    }

    @Test
    public void cloudVisionReadsThroughItsServer() throws Exception {
        int port;
        // Binding port 0 and then closing the socket finds a free port for the server process.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The Python server runs as a separate process, and inheritIO sends its output to the
        // test's console.
        Process server = new ProcessBuilder("python3", "stubs/cloudvision_server.py", "" + port).inheritIO().start();
        try {
            // Polls up to 100 times, 100 ms apart (about ten seconds), until a connection
            // succeeds. If none ever does, the loop just ends and the assertions below fail.
            for (int i = 0; i < 100; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException notYet) {
                    Thread.sleep(100);
                }
            }
            // "visionurl" points the app's requests at the local server for the language that scan
            // sets.
            app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("visionurl", "http://127.0.0.1:" + port + "/").commit();
            SimpleAndroidOCRActivity activity = scan("hin", "NAMASTE INDIA");
            assertEquals("NAMASTE INDIA", activity.resultText.getText().toString());
            assertEquals("NAMASTE INDIA", savedScan());
        } finally {
            // destroy in finally ends the server process even when an assertion fails.
            server.destroy();
        }
    }

    @Test
    public void cloudVisionWithoutItsServerAsksToCheckTheConnection() throws Exception {
        // Nothing is expected to listen at this address, so the request fails and a message is
        // shown in place of the text.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("visionurl", "http://127.0.0.1:9/").commit();
        SimpleAndroidOCRActivity activity = scan("rus", "PRIVET");
        assertTrue(activity.resultText.getText().toString().startsWith("Please check your net connection"));
    }

    @Test
    public void billingOwnsNothingUntilATestBuysAndTheConsumeListenerConsumes() throws Exception {
        SimpleAndroidOCRActivity activity = Robolectric.buildActivity(SimpleAndroidOCRActivity.class,
                TestImages.share(TestImages.write("X"))).setup().get();
        // Before any addPurchase, the inventory must not list hundredscans.
        activity.billingHelper.queryInventory((result, inventory) -> assertFalse(inventory.hasPurchase("hundredscans")));

        // addPurchase puts the product in the billing service's static owned list, which every
        // test in the JVM shares.
        InAppBillingService.addPurchase("hundredscans");
        activity.billingHelper.queryInventory(activity.consumeListener);
        // consumeListener must consume the product, emptying the list again so that no later test
        // sees it as owned.
        assertTrue(InAppBillingService.getPurchases(activity.getPackageName()).isEmpty());
    }

    @Test
    public void aCancelledCropSaysSoAndCloses() throws Exception {
        SimpleAndroidOCRActivity activity = Robolectric.buildActivity(SimpleAndroidOCRActivity.class,
                TestImages.share(TestImages.write("X"))).setup().get();
        // The crop request is answered with RESULT_CANCELED instead of OK.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("copy paste canceled.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

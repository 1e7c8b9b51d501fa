/*
 * Checks that the language screen downloads a trained-data file from the address stored under
 * "tessdataurl", writes it into the tessdata folder and closes, and that the new language can then
 * be picked in the crop screen's language popup. When the download fails, no file is left behind
 * and the screen stays open. setUp rebuilds a tessdata folder that holds only eng.traineddata.
 * downloadFrench does the steps both tests share: it stores the address, opens the screen and taps
 * the first row.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ManageLanguagesTest {
    Context app = RuntimeEnvironment.getApplication();
    File tessdata = new File(SimpleAndroidOCRActivity.appDirectory + "tessdata");

    @Before
    public void setUp() throws Exception {
        TestImages.clearAppDirectory();
        // clearAppDirectory deleted this folder along with everything else, so it must be made
        // again before a file is created in it. The empty eng.traineddata is the only file the
        // failure test expects to find afterwards.
        tessdata.mkdirs();
        new File(tessdata, "eng.traineddata").createNewFile();
        // Runs each AsyncTask's background work at once on the calling thread, so the download has
        // finished by the time idleMainLooper delivers its posted results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the screen from the crop screen's "Other" and taps French. */
    ManageLanguages downloadFrench(String baseUrl) {
        // commit writes synchronously, so the screen built on the next line reads this address.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("tessdataurl", baseUrl).commit();
        ManageLanguages activity = Robolectric.buildActivity(ManageLanguages.class,
                new Intent(app, ManageLanguages.class).putExtra("isforother", true)).setup().get();
        ListView list = activity.findViewById(R.id.langlist);
        // Five rows are listed, and the first one, tapped below, is French, as the toast text in
        // both tests shows.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Delivers what the task posted to the main thread, such as the toast and the finish.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aDownloadedLanguageCanBePickedOnTheCropScreen() throws Exception {
        byte[] traineddata = {1, 2, 3, 4};
        // Port 0 lets the system pick a free port, which is read back later to build the address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tessdata/fra.traineddata", exchange -> {
            exchange.sendResponseHeaders(200, traineddata.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(traineddata);
            }
        });
        server.start();
        try {
            ManageLanguages activity = downloadFrench("http://127.0.0.1:" + server.getAddress().getPort() + "/tessdata/");
            assertEquals("French is ready.", ShadowToast.getTextOfLatestToast());
            assertArrayEquals(traineddata, Files.readAllBytes(new File(tessdata, "fra.traineddata").toPath()));
            assertTrue(activity.isFinishing());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }

        File image = TestImages.write("X");
        CropImageSimple crop = Robolectric.buildActivity(CropImageSimple.class,
                new Intent(app, CropImageSimple.class).putExtra("image-path", image.getPath())).setup().get();
        ListView popup = CropImageSimpleTest.openLanguagePopup(crop);
        // The popup row is found by its title, so this checks that French is now offered, and
        // picking it stores "fra" as the chosen language.
        popup.performItemClick(null, CropImageSimpleTest.titles(popup).indexOf("French"), 0);
        assertEquals("fra", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang", ""));
    }

    @Test
    public void aServerThatIsDownLeavesNoFile() {
        // Nothing is expected to answer at this address, so the download fails.
        ManageLanguages activity = downloadFrench("http://127.0.0.1:9/");
        assertEquals("Download of French failed.", ShadowToast.getTextOfLatestToast());
        // A failed download must not leave a partial fra.traineddata behind.
        assertArrayEquals(new String[]{"eng.traineddata"}, tessdata.list());
        assertFalse(activity.isFinishing());
    }
}

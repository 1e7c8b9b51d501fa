/*
 * Checks the saved-scan screens: the list of History files, the single-scan screen with its
 * Delete, copy and Image actions, and the image viewer. setUp writes two scans whose modification
 * times fix their order. Only the newer one gets a .jpg, so one test can check both the Image item
 * and its absence. A deletion in the single-scan screen is reported back with RESULT_OK, and the
 * list answers it by reloading.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuBuilder;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScansTest {
    Context app = RuntimeEnvironment.getApplication();
    File older;
    File newer;

    /**
     * Writes the text to History/<name>.txt and sets the file's modification time, which fixes the
     * order of the list.
     */
    File saveScan(String name, String text, long time) throws Exception {
        File scan = new File(SimpleAndroidOCRActivity.appDirectory + "History/" + name + ".txt");
        Files.write(scan.toPath(), text.getBytes());
        scan.setLastModified(time);
        return scan;
    }

    @Before
    public void setUp() throws Exception {
        TestImages.clearAppDirectory();
        // clearAppDirectory removes History as well, so it is made again before any scan is
        // written.
        new File(SimpleAndroidOCRActivity.appDirectory + "History").mkdirs();
        // older gets the smaller time, so it is expected to be listed second.
        older = saveScan("SCAN_01Jan2026100000", "older scan", 1000000000000L);
        newer = saveScan("SCAN_02Jan2026100000", "newer scan", 2000000000000L);
        // Only newer gets an image: a 40 by 30 JPEG at quality 90, named like its .txt.
        try (FileOutputStream out = new FileOutputStream(newer.getPath().replace(".txt", ".jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    SingleScan open(File scan) {
        return Robolectric.buildActivity(SingleScan.class,
                new Intent(app, SingleScan.class).putExtra("txtfilepath", scan.getPath())).setup().get();
    }

    @Test
    public void aDeletedScanLeavesTheList() {
        AllScans all = Robolectric.buildActivity(AllScans.class).setup().get();
        ListView list = all.findViewById(R.id.scanlist);
        assertEquals(2, list.getAdapter().getCount());
        // Rows hold the file text, newest first, so row 0 is "newer scan".
        assertEquals("newer scan", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(all).getNextStartedActivityForResult().intent;
        // The list opens the single scan for a result and passes the absolute path of the tapped
        // file.
        assertEquals(newer.getAbsolutePath(), opened.getStringExtra("txtfilepath"));
        SingleScan single = Robolectric.buildActivity(SingleScan.class, opened).setup().get();
        single.onOptionsItemSelected(CropImageSimpleTest.item("Delete"));
        // Delete must remove both the .txt and its .jpg and return RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        assertFalse(newer.exists());
        assertFalse(new File(newer.getPath().replace(".txt", ".jpg")).exists());

        // Handing that result to the list makes it reload from History, leaving only the older
        // scan.
        shadowOf(all).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("older scan", list.getAdapter().getItem(0));
    }

    @Test
    public void aScanIsCopiedAndItsImageOpened() {
        SingleScan single = open(newer);
        single.onOptionsItemSelected(CropImageSimpleTest.item("copy"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text gains a trailing newline beyond the file's "newer scan".
        assertEquals("newer scan\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A real MenuBuilder is filled by onCreateOptionsMenu, so that find can search it and its
        // submenus for the Image item.
        Menu menu = new MenuBuilder(single);
        single.onCreateOptionsMenu(menu);
        single.onOptionsItemSelected(TestImages.find(menu, "Image"));
        Intent image = shadowOf(single).getNextStartedActivity();
        // The image screen receives the .jpg path under "filepath".
        assertEquals(newer.getPath().replace(".txt", ".jpg"), image.getStringExtra("filepath"));
        ImageOnly imageOnly = Robolectric.buildActivity(ImageOnly.class, image).setup().get();
        assertNotNull(((ImageView) imageOnly.findViewById(R.id.simage)).getDrawable());

        // without a .jpg there is no Image item
        SingleScan withoutImage = open(older);
        menu = new MenuBuilder(withoutImage);
        withoutImage.onCreateOptionsMenu(menu);
        assertNull(TestImages.find(menu, "Image"));
    }
}

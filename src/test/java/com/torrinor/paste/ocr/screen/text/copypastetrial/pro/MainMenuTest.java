/*
 * Tests the main result screen opened with a shared image under Robolectric: first its Image and
 * Text tabs and each option menu entry, then the storage permission flow. The menu is built in a
 * MenuBuilder through onCreateOptionsMenu, and each item is picked with TestImages.find by a name.
 * Every resulting intent is read back, in order, from the shadow activity's queue of started
 * activities.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * This one permission is both denied and reported in the result callbacks below.
     */
    String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        // Each test starts from an emptied app directory, so no earlier traineddata or scans carry
        // over.
        TestImages.clearAppDirectory();
    }

    @Test
    public void theMenuCopiesSharesAndTranslatesTheText() throws Exception {
        SimpleAndroidOCRActivity activity = Robolectric.buildActivity(SimpleAndroidOCRActivity.class,
                TestImages.share(TestImages.write("X"))).setup().get();
        // Takes the activity that opening the share started off the queue, so the later reads see
        // only the intents from the menu.
        shadowOf(activity).getNextStartedActivity();
        // the Image tab shows the shared image, the Text tab the text
        activity.findViewById(R.id.simg).performClick();
        assertNotNull(((ImageView) activity.findViewById(R.id.simage)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.textAreacardv).getVisibility());
        activity.findViewById(R.id.stxt).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.simage).getVisibility());
        // A text with spaces and an ampersand checks the translate address's encoding: the text
        // query parameter has to decode back to the same string.
        activity.resultText.setText("bonjour & merci");
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(TestImages.find(menu, "copy"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy item puts the whole text on the clipboard as the first item of the primary
        // clip.
        assertEquals("bonjour & merci", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.onOptionsItemSelected(TestImages.find(menu, "share"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser whose EXTRA_INTENT carries the text as EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bonjour & merci", shared.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(TestImages.find(menu, "Translate"));
        Intent translate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, translate.getAction());
        assertEquals("bonjour & merci", translate.getData().getQueryParameter("text"));

        activity.onOptionsItemSelected(TestImages.find(menu, "Recent Scans"));
        assertEquals(AllScans.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onOptionsItemSelected(TestImages.find(menu, "Rate Us"));
        // Rate Us opens the market details page for this app's own package name.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void refusingStorageClosesAndGrantingItCopiesTheEnglishTraineddata() throws Exception {
        Intent share = TestImages.share(TestImages.write("X"));
        // Denying before the build makes the screen request the storage permission with request
        // code 0 during setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        SimpleAndroidOCRActivity refused = Robolectric.buildActivity(SimpleAndroidOCRActivity.class, share).setup().get();
        assertEquals(0, shadowOf(refused).getLastRequestedPermission().requestCode);
        // The denial is delivered by calling the callback directly, and the screen answers with a
        // toast and by finishing.
        refused.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Copy Text on screen app cannot do anything without this permission.", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        SimpleAndroidOCRActivity granted = Robolectric.buildActivity(SimpleAndroidOCRActivity.class, share).setup().get();
        // The grant is delivered through the same callback with PERMISSION_GRANTED.
        granted.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        File eng = new File(SimpleAndroidOCRActivity.appDirectory + "tessdata/eng.traineddata");
        // The copied file has to match the size of the English traineddata under /usr/share, so
        // the host needs that Tesseract data installed.
        assertEquals(new File("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata").length(), eng.length());
        assertFalse(granted.isFinishing());
        // After the grant the screen stays open and moves on to the crop screen.
        assertEquals(CropImageSimple.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }
}

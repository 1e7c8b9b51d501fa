/*
 * Tests the crop screen under Robolectric against a fresh app directory, in which setUp places an
 * empty English traineddata and a test image. Menu choices are simulated by calling
 * onOptionsItemSelected with RoboMenuItems that carry only a title, so the activity is reached
 * through the title alone. The popup helpers take the language popup as the newest window root and
 * walk its view tree to its list. The tests cover rotating and cropping, setting the crop frame by
 * a drag, the language popup and the choice it stores, the fallback to English, and the tip shown
 * on the first run only.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ListView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropImageSimpleTest {
    Context app = RuntimeEnvironment.getApplication();
    File image;

    @Before
    public void setUp() throws Exception {
        TestImages.clearAppDirectory();
        new File(SimpleAndroidOCRActivity.appDirectory + "tessdata").mkdirs();
        // Only an empty file is created, so English counts as installed without any real model
        // data.
        new File(SimpleAndroidOCRActivity.appDirectory + "tessdata/eng.traineddata").createNewFile();
        image = TestImages.write("CROP ME");
    }

    CropImageSimple open() {
        // setup runs create, start and resume, so each call gives a new, visible crop screen on
        // the same image file.
        return Robolectric.buildActivity(CropImageSimple.class,
                new Intent(app, CropImageSimple.class).putExtra("image-path", image.getPath())).setup().get();
    }

    static MenuItemTitled item(String title) {
        return new MenuItemTitled(title);
    }

    /**
     * This subclass sets the title in its constructor, so an item can be built in one expression.
     */
    static class MenuItemTitled extends RoboMenuItem {
        MenuItemTitled(String title) {
            setTitle(title);
        }
    }

    @Test
    public void rotateThenCropWritesTheTurnedImageBackAndAnswersOk() {
        CropImageSimple activity = open();
        activity.onOptionsItemSelected(item("Rotate"));
        activity.onOptionsItemSelected(item("Crop"));
        Bitmap cropped = BitmapFactory.decodeFile(image.getPath());
        // The expected 250 by 900 is the test image with its sides swapped by the quarter turn,
        // written back over the same file.
        assertEquals(250, cropped.getWidth());
        assertEquals(900, cropped.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDragSetsTheCropFrame() {
        CropImageSimple activity = open();
        CropImageView view = activity.findViewById(R.id.cropImageView);
        float[] points = {100, 50, 400, 200};
        // The image points (100,50) and (400,200) are mapped through the view's image matrix into
        // view coordinates, so the drag hits those image pixels whatever the fit scale.
        view.getImageMatrix().mapPoints(points);
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp: the down is at one corner, and the move and the up
        // are at the opposite corner.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, points[2], points[3], 0));
        activity.onOptionsItemSelected(item("Crop"));
        Bitmap cropped = BitmapFactory.decodeFile(image.getPath());
        // A drag from x 100 to 400 and y 50 to 200 gives 300 by 150, with 3 pixels allowed for
        // rounding in the mapping and the crop.
        assertEquals(300, cropped.getWidth(), 3);
        assertEquals(150, cropped.getHeight(), 3);
    }

    /** Opens the language popup and returns its list. */
    static ListView openLanguagePopup(CropImageSimple activity) {
        ((Button) activity.getSupportActionBar().getCustomView().findViewById(R.id.lang_opt)).performClick();
        // Idling runs the posted work, so the popup window exists before the window roots are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // The popup is taken to be the root added last. findList returns the first ListView in
        // depth-first order, or null if there is none.
        return findList(windows.getRootView(names[names.length - 1]));
    }

    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Calling toString on each adapter item gives the row titles in adapter order.
            titles.add(list.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    @Test
    public void languagePopupOffersInstalledLanguagesThenOther() throws Exception {
        // Adding fra.traineddata makes French count as installed next to English.
        new File(SimpleAndroidOCRActivity.appDirectory + "tessdata/fra.traineddata").createNewFile();
        CropImageSimple activity = open();
        ListView list = openLanguagePopup(activity);
        // The entries are compared sorted, so the order of the installed languages is not fixed.
        // The next line pins Other to the last of the three places.
        assertEquals(List.of("English", "French", "Other"), titles(list).stream().sorted().toList());
        assertEquals("Other", titles(list).get(2));

        // Choosing French stores its code fra under "lang" in "settings" and also relabels the
        // button.
        list.performItemClick(null, titles(list).indexOf("French"), 0);
        assertEquals("fra", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang", ""));
        assertEquals("French", activity.langButton.getText().toString());

        list = openLanguagePopup(activity);
        // Position 2 is Other. It starts ManageLanguages with isforother set, so a successful
        // download there finishes and returns to this screen.
        list.performItemClick(null, 2, 0);
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageLanguages.class.getName(), other.getComponent().getClassName());
        assertTrue(other.getBooleanExtra("isforother", false));
    }

    @Test
    public void aLanguageWithoutItsTraineddataFallsBackToEnglish() {
        // A stored language whose traineddata is absent (only eng exists here) is replaced by eng
        // on open, both in the setting and on the button.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("lang", "deu").commit();
        CropImageSimple activity = open();
        assertEquals("eng", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang", ""));
        assertEquals("English", activity.langButton.getText().toString());
    }

    @Test
    public void theTipShowsOnTheFirstRunOnly() {
        open();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The first open clears isfirst in the "Settings" file, which is a different file from the
        // lower-case "settings" that holds the language.
        assertFalse(app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("isfirst", true));
        tip.dismiss();
        open();
        // The second open creates no new dialog, so the latest dialog is still the dismissed tip.
        assertEquals(tip, ShadowDialog.getLatestDialog());
    }
}

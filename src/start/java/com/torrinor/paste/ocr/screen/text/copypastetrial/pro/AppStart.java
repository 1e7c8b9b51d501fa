/*
 * Runs as a single JUnit method that drives Robolectric through the app's own intents. show builds
 * and sets up an activity from an intent and idles the main looper. It then prints the screen's
 * title and visible texts and writes a PNG of the decor view. After the launcher screen, the
 * service intent that HelpActivity queued is taken from the queue and created by hand, because
 * Robolectric does not run started services by itself. With the share property set, the activities
 * each shown screen queues are taken off and shown in order until none remain.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: Robolectric is the Android host here. It launches the launcher screen
 * (HelpActivity, and the ScreenService that it starts); given -Dshare=IMAGE, it hands that file to
 * the app as Android's share sheet does. Each activity the app asks for is started, as Android
 * would; each screen's text is printed and its picture saved as target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent service = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1. The path printed next is the one
        // HelpActivity stored, so it is read after the launcher screen has run.
        Robolectric.buildService(ScreenService.class, service).create().startCommand(0, 1);
        System.out.println("ScreenService is running, watching " + app.getSharedPreferences("SettingsCPT", Context.MODE_PRIVATE).getString("Path", ""));

        String share = System.getProperty("share", "");
        if (!share.isEmpty()) {
            // The storage permission is granted first, so the share screen goes on instead of
            // requesting it and waiting for an answer.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            show(new Intent(Intent.ACTION_SEND).setClass(app, SimpleAndroidOCRActivity.class).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share).getAbsoluteFile())));
            // Each show may queue further activities. Draining the queue until
            // getNextStartedActivity returns null follows the whole chain of screens.
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                show(next);
            }
        }
    }

    void show(Intent intent) throws Exception {
        // The intent has to name its component explicitly, because the class is loaded by that
        // name and cast to Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling runs the work posted during setup, so later changes such as dialogs appear before
        // the screen is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (closed)" : "") + " ==");
        System.out.println(activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root);
        // Only the most recent dialog is printed. It is dismissed so that it is not printed again,
        // as still showing, with the next screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            print(dialog.getWindow().getDecorView());
            dialog.dismiss();
        }
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The PNG goes into a target folder under the working directory, which has to exist. A
        // second screen of the same class overwrites the first one's picture.
        try (FileOutputStream out = new FileOutputStream("target/" + screen.getSimpleName() + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void print(View view) {
        // A hidden or gone view is skipped together with all its children, so only what is on
        // screen gets printed. Empty TextViews print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

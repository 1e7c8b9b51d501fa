/*
 * Checks the service that watches the screenshot folder stored under "Path" in the SettingsCPT
 * preferences. A new image there is sent to the OCR screen as an ACTION_SEND with the file's URI,
 * a stopped service sends nothing more, and the service's notification opens the help screen. The
 * help screen test checks the other end: the screen stores the public Pictures/Screenshots folder,
 * starts the service and shows its help text with icons.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewScreenshotIsSentToTheOcrScreen() throws Exception {
        // a folder that is not there yet, and a second start command
        File folder = new File(Files.createTempDirectory("Pictures").toFile(), "Screenshots");
        app.getSharedPreferences("SettingsCPT", Context.MODE_PRIVATE).edit().putString("Path", folder.getPath()).commit();
        // The service gets two start commands, ids 1 and 2, so a repeated start must still lead to
        // a single send.
        ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class).create().startCommand(0, 1).startCommand(0, 2);

        File shot = new File(folder, "shot.png");
        Files.copy(TestImages.write("SCREEN SHOT").toPath(), shot.toPath());
        Intent sent = null;
        // The folder is watched off the main thread, so the test sleeps in real time, up to 100
        // times for 100 ms, until a started activity appears.
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(100);
            sent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(SimpleAndroidOCRActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(shot), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // it is sent once, and a stopped service sends no more
        service.destroy();
        Files.copy(shot.toPath(), new File(folder, "later.png").toPath());
        Thread.sleep(3000);
        // getNextStartedActivity removes each intent it returns, so null here covers both a second
        // send for shot.png and a send for later.png after destroy.
        assertNull(shadowOf(app).getNextStartedActivity());

        // its notification opens the help screen
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1564);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HelpActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void helpStoresTheScreenshotsFolderAndStartsTheService() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The expected folder is Screenshots inside the public Pictures directory.
        File screenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        assertEquals(screenshots.getAbsolutePath(), app.getSharedPreferences("SettingsCPT", Context.MODE_PRIVATE).getString("Path", ""));
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the help text, with its icons in place of the tags
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("Take a screenshot, or share an image"));
        // Exactly six icons are expected across the whole text.
        assertEquals(6, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
    }
}

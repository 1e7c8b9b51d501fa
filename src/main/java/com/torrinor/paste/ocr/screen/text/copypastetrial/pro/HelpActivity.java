/*
 * Builds the help screen in code, putting a TextViewWithImages of the help text inside a
 * ScrollView. It then makes sure "Path" in "SettingsCPT" holds a folder before starting
 * ScreenService, so that setting is never empty once the service is started from here.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * The launcher screen: shows how to use the app and starts ScreenService, which watches the
 * screenshots folder stored under "Path" in "SettingsCPT".
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextViewWithImages helpText = new TextViewWithImages(this);
        helpText.setText(R.string.help_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(helpText);
        setContentView(scrollView);

        SharedPreferences settings = getSharedPreferences("SettingsCPT", MODE_PRIVATE);
        // Only an empty or absent value is replaced, so a path stored earlier is kept. The default
        // is the Screenshots folder under the public Pictures directory.
        if (settings.getString("Path", "").equals("")) {
            File screenshots = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "Screenshots");
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Path", screenshots.getAbsolutePath());
            editor.commit();
        }
        startService(new Intent(this, ScreenService.class));
    }
}

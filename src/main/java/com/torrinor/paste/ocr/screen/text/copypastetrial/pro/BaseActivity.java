package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's base activity.
 */
public class BaseActivity extends AppCompatActivity {
}

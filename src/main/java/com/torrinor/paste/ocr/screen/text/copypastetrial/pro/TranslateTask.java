package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands the text to a translator as Android does: a view of the translation page that carries it.
 */
public class TranslateTask {
    public void translate(Activity activity, String text) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://translate.google.com/?sl=auto&op=translate&text=" + Uri.encode(text))));
    }
}

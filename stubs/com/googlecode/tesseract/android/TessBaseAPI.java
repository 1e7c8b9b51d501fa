package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Stand-in for tess-two's TessBaseAPI, whose native libraries load on Android only. It runs
 * Debian's tesseract with the app's own dataPath/tessdata and the given language.
 */
public class TessBaseAPI {
    private String dataPath;
    private String language;
    private Bitmap image;

    /**
     * tesseract's own messages are dropped either way.
     */
    public void setDebug(boolean enabled) {
    }

    /**
     * True when dataPath/tessdata holds the language's traineddata.
     */
    public boolean init(String dataPath, String language) {
        this.dataPath = dataPath;
        this.language = language;
        return new File(dataPath, "tessdata/" + language + ".traineddata").exists();
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public String getUTF8Text() {
        return TesseractCommand.run(image, new File(dataPath, "tessdata").getPath(), language, false);
    }

    public void end() {
        image = null;
    }
}

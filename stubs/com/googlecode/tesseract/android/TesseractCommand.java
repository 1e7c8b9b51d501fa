package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the OCR stand-ins (TessBaseAPI, and Mobile Vision's TextRecognizer): runs Debian's
 * tesseract on a bitmap and returns what it prints, plain text or TSV word boxes.
 */
public class TesseractCommand {

    /**
     * tessdataDir null means tesseract's own. Returns "" when tesseract cannot run.
     */
    public static String run(Bitmap bitmap, String tessdataDir, String language, boolean tsv) {
        File image = null;
        try {
            image = File.createTempFile("ocr", ".png");
            FileOutputStream out = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            List<String> command = new ArrayList<String>(Arrays.asList("tesseract", image.getPath(), "stdout", "-l", language));
            if (tessdataDir != null) {
                command.addAll(Arrays.asList("--tessdata-dir", tessdataDir));
            }
            if (tsv) {
                command.addAll(Arrays.asList("-c", "tessedit_create_tsv=1", "-c", "tessedit_create_txt=0"));
            }
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            return output;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (image != null) {
                image.delete();
            }
        }
    }
}

/*
 * Runs tesseract in TSV mode on the frame's bitmap, keeps non-blank word rows, and groups them by
 * block and by paragraph-and-line into nested TextBlocks keyed by block number.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.googlecode.tesseract.android.TesseractCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Mobile Vision's on-device TextRecognizer, whose engine lives in Google Play
 * services. Debian's tesseract (English, Latin script) does the recognising: its TSV word boxes
 * become blocks of lines of words.
 */
public class TextRecognizer {

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }

    public boolean isOperational() {
        return new File("/usr/bin/tesseract").exists();
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        String tsv = TesseractCommand.run(frame.getBitmap(), null, "eng", true);
        // columns: level page_num block_num par_num line_num word_num left top width height conf text
        LinkedHashMap<Integer, LinkedHashMap<String, List<TextBlock>>> blockLines = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] column = row.split("\t");
            if (column.length < 12 || !column[0].equals("5") || column[11].trim().isEmpty()) {
                continue;
            }
            int left = Integer.parseInt(column[6]);
            int top = Integer.parseInt(column[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(column[8]), top + Integer.parseInt(column[9]));
            blockLines.computeIfAbsent(Integer.parseInt(column[2]), k -> new LinkedHashMap<>())
                    .computeIfAbsent(column[3] + "." + column[4], k -> new ArrayList<>())
                    .add(new TextBlock(column[11].trim(), box, new ArrayList<TextBlock>()));
        }
        SparseArray<TextBlock> blocks = new SparseArray<>();
        for (Map.Entry<Integer, LinkedHashMap<String, List<TextBlock>>> block : blockLines.entrySet()) {
            List<TextBlock> lines = new ArrayList<>();
            for (List<TextBlock> words : block.getValue().values()) {
                lines.add(join(words, " "));
            }
            blocks.put(block.getKey(), join(lines, "\n"));
        }
        return blocks;
    }

    private static TextBlock join(List<TextBlock> parts, String separator) {
        StringBuilder value = new StringBuilder();
        Rect box = new Rect(parts.get(0).getBoundingBox());
        for (TextBlock part : parts) {
            value.append(value.length() == 0 ? "" : separator).append(part.getValue());
            box.union(part.getBoundingBox());
        }
        return new TextBlock(value.toString(), box, parts);
    }

    /**
     * Empty here, whereas Mobile Vision's recognizer frees its native detector on release.
     */
    public void release() {
    }
}

package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

/**
 * Stand-in for Mobile Vision's Text: a recognised block, line or word.
 */
public interface Text {
    String getValue();

    Rect getBoundingBox();

    List<? extends Text> getComponents();
}

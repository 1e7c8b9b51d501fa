package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

/**
 * Stand-in for Mobile Vision's TextBlock. The stand-in uses this one class for blocks, their
 * lines and the lines' words.
 */
public class TextBlock implements Text {
    private final String value;
    private final Rect boundingBox;
    private final List<TextBlock> components;

    TextBlock(String value, Rect boundingBox, List<TextBlock> components) {
        this.value = value;
        this.boundingBox = boundingBox;
        this.components = components;
    }

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<TextBlock> getComponents() {
        return components;
    }
}

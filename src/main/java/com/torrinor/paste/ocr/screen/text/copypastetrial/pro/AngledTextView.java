/*
 * Text view that draws its text turned 90 degrees counterclockwise about its center, while
 * measuring and layout stay those of the unturned text.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AngledTextView extends AppCompatTextView {
    public AngledTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the turn to this view's own text.
        canvas.save();
        canvas.rotate(-90.0f, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }
}

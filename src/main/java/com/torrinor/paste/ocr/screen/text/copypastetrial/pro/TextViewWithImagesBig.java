/*
 * Text view that, on every setText, replaces each "[img src=name/]" tag naming a drawable resource
 * with that drawable at a fixed 312 by 312 pixels. setText hands the text to createSpannable,
 * which wraps it in a Spannable from the shared factory and lets insertImageSpans add the image
 * spans before the parent receives it.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewWithImagesBig extends AppCompatTextView {
    /**
     * One factory serves every instance and the static helpers.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    public TextViewWithImagesBig(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // replaces every "[img src=name/]" tag with the drawable of that name
    private static boolean insertImageSpans(Context context, Spannable spannable) {
        boolean canReplace;
        // The name allows only letters, digits and underscore, so "[img src=ic_photo/]" gives
        // ic_photo while a name with a space or hyphen never matches and stays text.
        Matcher matcher = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E").matcher(spannable);
        boolean replaced = false;
        while (matcher.find()) {
            // Image spans wholly inside the tag are removed so setting the text again does not
            // stack images; one reaching outside the tag stops the loop and blocks a new span,
            // though spans removed before it stay removed.
            ImageSpan[] imageSpanArr = spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
            int length = imageSpanArr.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    canReplace = true;
                    break;
                }
                ImageSpan imageSpan = imageSpanArr[index];
                if (spannable.getSpanStart(imageSpan) < matcher.start() || spannable.getSpanEnd(imageSpan) > matcher.end()) {
                    canReplace = false;
                    break;
                } else {
                    spannable.removeSpan(imageSpan);
                    index++;
                }
            }
            // An unknown name gives identifier 0 and leaves the tag as text.
            int identifier = context.getResources().getIdentifier(spannable.subSequence(matcher.start(1), matcher.end(1)).toString().trim(), "drawable", context.getPackageName());
            if (canReplace && identifier != 0) {
                Drawable drawable = context.getResources().getDrawable(identifier);
                // The size does not follow text size or screen density.
                drawable.setBounds(0, 0, 312, 312);
                // Inclusive at the start, so text inserted at the tag's start joins
                // the span.
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                replaced = true;
            }
        }
        return replaced;
    }

    @Override
    public void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        // The caller's buffer type is ignored; text is always stored as SPANNABLE.
        super.setText(createSpannable(getContext(), charSequence), TextView.BufferType.SPANNABLE);
    }

    public TextViewWithImagesBig(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TextViewWithImagesBig(Context context) {
        super(context);
    }

    private static Spannable createSpannable(Context context, CharSequence charSequence) {
        Spannable newSpannable = spannableFactory.newSpannable(charSequence);
        insertImageSpans(context, newSpannable);
        return newSpannable;
    }
}

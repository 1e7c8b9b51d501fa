package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns "[img src=name/]" tags into drawable images. It also sets the whole view's gravity, text
 * size and style from each tag's name.
 */
public class TextViewWithImages extends AppCompatTextView {
    /**
     * Static, so it is shared by every instance. setDrawableSize sets it, but each tag overwrites it.
     */
    public static int drawableSize = 100;

    public TextViewWithImages(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    private Spannable createSpannable(Context context, CharSequence charSequence, int lineHeight, int textColor) {
        Spannable newSpannable = Spannable.Factory.getInstance().newSpannable(charSequence);
        insertImageSpans(context, newSpannable, lineHeight, textColor);
        return newSpannable;
    }

    public void setDrawableSize(int size) {
        drawableSize = size;
    }

    @Override
    public void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        // The requested buffer type is ignored; the text is always stored as spannable so that
        // image spans can be attached.
        super.setText(createSpannable(getContext(), charSequence, getLineHeight(), getCurrentTextColor()), TextView.BufferType.SPANNABLE);
    }

    public TextViewWithImages(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TextViewWithImages(Context context) {
        super(context);
    }

    // replaces every "[img src=name/]" tag with the drawable of that name
    private boolean insertImageSpans(Context context, Spannable spannable, int lineHeight, int textColor) {
        boolean canReplace;
        // Names are letters, digits and underscore. The lazy match still takes the whole name
        // because "/]" must follow, e.g. "[img src=ic_camera/]" gives "ic_camera".
        Matcher matcher = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E").matcher(spannable);
        boolean replaced = false;
        while (matcher.find()) {
            // Image spans lying wholly inside the tag are removed. One that extends outside it
            // keeps the tag as text.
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
            String name = spannable.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            // An unknown name gives identifier 0 and leaves the tag as text.
            int identifier = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            // The gravity, text size and style apply to the whole view, so the last tag in the
            // text decides them.
            if (name.contains("launcher")) {
                drawableSize = 160;
                setGravity(Gravity.CENTER_HORIZONTAL);
                setTextSize(20.0f);
                setTypeface(null, Typeface.BOLD);
            } else {
                if (name.contains("camera") || name.contains("picture")) {
                    drawableSize = 100;
                    setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    drawableSize = 80;
                    setGravity(Gravity.CENTER_VERTICAL);
                }
                setTextSize(16.0f);
            }
            if (canReplace && identifier != 0) {
                // Exclusive at both ends, so text typed at either edge stays outside
                // the image.
                spannable.setSpan(createImageSpan(context, identifier, drawableSize, textColor), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                replaced = true;
            }
        }
        return replaced;
    }

    private static ImageSpan createImageSpan(Context context, int resId, int size, int textColor) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // Square bounds of size pixels, the image sitting on the line bottom.
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}

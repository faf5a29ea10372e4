package com.cydanex.meitu.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditText for comments with @-mentions. setPattern registers a mention character (e.g. "@")
 * with the regex of a whole mention; every part of the text matching a registered regex is
 * drawn in the mention colour, and typing a single registered character tells the listener
 * (right after the edit, on the view's thread).
 */
public class MentionEditText extends AppCompatEditText {

    public interface OnMentionInputListener {
        /**
         * Called after the mention character (the tag given to setPattern) was typed.
         */
        void onMentionCharacterInput(String tag);
    }

    private final Map<String, Pattern> mPatternMap = new LinkedHashMap<>();
    private int mMentionTextColor = Color.BLUE;
    private OnMentionInputListener mOnMentionInputListener;

    public MentionEditText(Context context) {
        super(context);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPattern(String tag, String regex) {
        mPatternMap.put(tag, Pattern.compile(regex));
        colorMentions();
    }

    public void setMentionTextColor(int color) {
        mMentionTextColor = color;
        colorMentions();
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        mOnMentionInputListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The superclass constructor already sets text, before the fields exist.
        if (mPatternMap == null) {
            return;
        }
        colorMentions();
        if (lengthAfter == 1 && lengthBefore == 0 && mOnMentionInputListener != null) {
            final String typed = String.valueOf(text.charAt(start));
            if (mPatternMap.containsKey(typed)) {
                // Posted, so the listener may change the text after this edit has finished.
                final OnMentionInputListener listener = mOnMentionInputListener;
                post(() -> listener.onMentionCharacterInput(typed));
            }
        }
    }

    /**
     * Drops the colour spans set before and colours every current match again.
     */
    private void colorMentions() {
        Editable text = getText();
        if (text == null) {
            return;
        }
        for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
            text.removeSpan(span);
        }
        for (Pattern pattern : mPatternMap.values()) {
            Matcher matcher = pattern.matcher(text.toString());
            while (matcher.find()) {
                text.setSpan(new MentionSpan(mMentionTextColor), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Own span type, so only the spans set here are removed when recolouring.
     */
    private static class MentionSpan extends ForegroundColorSpan {
        MentionSpan(int color) {
            super(color);
        }
    }
}

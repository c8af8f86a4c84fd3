package com.welvovik.meteobelgique.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows its text cut to a few lines, and mOriginalText whole after a tap; a
 * second tap cuts it again.
 */
public class ExpandableTextView extends TextView {
    private static final int COLLAPSED_LINES = 3;
    public CharSequence mOriginalText;
    private boolean expanded;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                // Opening swaps in mOriginalText. Closing keeps it and only cuts it back to three
                // lines, with END ellipsizing the rest.
                if (expanded && mOriginalText != null) {
                    setText(mOriginalText);
                }
                // MAX_VALUE lifts the line limit. Going back to COLLAPSED_LINES lets the ellipsis
                // show again.
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
    }
}

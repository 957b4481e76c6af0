package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The number of the notification cleaner's count panel: a plain TextView. */
public class SGTextView extends TextView {
    public SGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

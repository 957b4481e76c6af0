package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picture grid: a grid measured to its full height like CustomGridView.
 */
public class MyInnerGridView extends CustomGridView {

    public MyInnerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

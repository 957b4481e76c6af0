package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The home screen's list of groups and rows; only ExpandableListView's own API is used.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

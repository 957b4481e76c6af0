package com.lorvidor.cleaneveryday.fragment;

import android.content.Intent;
import android.view.View;

import com.lorvidor.cleaneveryday.SilverActivity;

/**
 * The footer, the home screen's last row, opens the one-key clean like the 一键 button.
 */
class FootClickListener implements View.OnClickListener {
    final HomeFragment.ExpandableAdapter adapter;

    FootClickListener(HomeFragment.ExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        HomeFragment fragment = adapter.fragment;
        fragment.startActivity(new Intent(fragment.getActivity(), SilverActivity.class));
    }
}

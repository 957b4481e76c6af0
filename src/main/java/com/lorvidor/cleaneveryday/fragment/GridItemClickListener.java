package com.lorvidor.cleaneveryday.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorvidor.cleaneveryday.QQDetailActivity;
import com.lorvidor.cleaneveryday.RocketCleanActivity;
import com.lorvidor.cleaneveryday.UninstallActivity;
import com.lorvidor.cleaneveryday.WeChatActivity;

/**
 * Opens the screen of a quick function in the home grid, in the grid's order: 微信专清, 手机加速,
 * QQ专清, 软件管理.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    private static final Class<?>[] SCREENS = {WeChatActivity.class, RocketCleanActivity.class,
            QQDetailActivity.class, UninstallActivity.class};
    final HomeFragment.ExpandableAdapter adapter;

    GridItemClickListener(HomeFragment.ExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomeFragment fragment = adapter.fragment;
        fragment.startActivity(new Intent(fragment.getActivity(), SCREENS[position]));
    }
}

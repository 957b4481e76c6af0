/*
 * Turns scan messages into view changes on the package fragment. Message 0 carries the path being
 * scanned, which it shows with the delete bar. Message 1 ends loading and either shows the empty
 * state, switching once to a clean-over screen, or saves selectedCount as the clean result and
 * shows the list. Other message codes are ignored.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.PackageManagerActivity;
import com.lorvidor.cleaneveryday.version.FileUtils;

class ScanHandler extends Handler {
    final PackageManagerFragment fragment;

    ScanHandler(PackageManagerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                String scanPath = (String) msg.obj;
                fragment.noDataView.setVisibility(View.GONE);
                fragment.bottomDeleteView.setVisibility(View.VISIBLE);
                fragment.scanProgress.setText("正在扫描中:" + scanPath);
                break;
            case 1:
                fragment.loadingView.setVisibility(View.GONE);
                // A null zipFiles goes to the else branch, the same as a list with items.
                if (null != fragment.zipFiles && fragment.zipFiles.size() == 0) {
                    fragment.noDataView.setVisibility(View.VISIBLE);
                    fragment.bottomDeleteView.setVisibility(View.GONE);
                    ((PackageManagerActivity) fragment.getActivity()).setToolbarVisibility(View.GONE);
                    // isFirstLoad lets the replacement happen only once; commitAllowingStateLoss
                    // lets it go through even after the activity has saved its state.
                    if (fragment.isFirstLoad) {
                        fragment.isFirstLoad = false;
                        fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, CleanOverFragment.newInstance(fragment.selectedCount,"PackageManagerFragment"), "cleanover").commitAllowingStateLoss();
                    }
                } else {
                    FileUtils.saveCleanResult(fragment.selectedCount,"PackageManagerFragment");
                    fragment.listView.setVisibility(View.VISIBLE);
                    fragment.bottomDeleteView.setEnabled(true);
                    fragment.scanProgress.setGravity(Gravity.CENTER_HORIZONTAL);
                    fragment.scanProgress.setText("定期清理,释放更多空间");
                    fragment.adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}

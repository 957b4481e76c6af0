/*
 * Applies MusicManagerFragment's scan progress and results to its views on the thread that owns
 * the handler. what 0 shows the directory being scanned. what 1 hides the loading view, then
 * either shows the list and saves the clean result, or, with an empty list, hides the toolbar and
 * replaces the content once with CleanOverFragment.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.MusicManagerActivity;
import com.lorvidor.cleaneveryday.version.FileUtils;

class MusicManagerHandler extends Handler {
    MusicManagerHandler(MusicManagerFragment fragment) {
        this.fragment = fragment;
    }

    final MusicManagerFragment fragment;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // obj must be the directory path string sent with what 0.
                String string = (String) msg.obj;
                this.fragment.noDataView.setVisibility(View.GONE);
                this.fragment.bottomDeleteView.setVisibility(View.VISIBLE);
                this.fragment.scanProgress.setText(("正在扫描中:" + string));
                break;
            case 1:
                fragment.loadingView.setVisibility(View.GONE);
                // A null musics list goes to the else branch, as a non-empty one does.
                if (fragment.musics != null && fragment.musics.size() == 0) {
                    this.fragment.noDataView.setVisibility(View.VISIBLE);
                    this.fragment.bottomDeleteView.setVisibility(View.GONE);

                    ((MusicManagerActivity) fragment.getActivity()).setToolbarVisibility(View.GONE);

                    // firstLoad guards the jump so that CleanOverFragment replaces the content
                    // only once.
                    if (this.fragment.firstLoad) {
                        this.fragment.firstLoad = false;

                        FragmentActivity ac = this.fragment.getActivity();
                        FragmentManager fm = ac.getSupportFragmentManager();
                        FragmentTransaction trans = fm.beginTransaction();
                        trans.replace(R.id.fl_content,
                                CleanOverFragment.newInstance(Long.valueOf(fragment.deleteCount), "MusicManagerFragment"), "cleanover");
                        trans.commitAllowingStateLoss();
                    }
                } else {
                    // The result is saved under the fragment's tag with the current deleteCount,
                    // and the list is shown again.
                    FileUtils.saveCleanResult(Long.valueOf(fragment.deleteCount), "MusicManagerFragment");
                    this.fragment.listView.setVisibility(View.VISIBLE);
                    this.fragment.bottomDeleteView.setEnabled(true);
                    this.fragment.scanProgress.setGravity(Gravity.CENTER_HORIZONTAL);
                    this.fragment.scanProgress.setText("定期清理,释放更多空间");
                    this.fragment.adapter.notifyDataSetChanged();
                }
        }
    }
}

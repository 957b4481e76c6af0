/*
 * Applies scan and delete results to a PicManagerFragment's views on the UI thread. Message 0
 * shows the path in msg.obj as scan progress. Message 1, posted after the load or a delete ends,
 * hides the loading view and then either switches to the empty state or shows the grid.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.PicManagerActivity;
import com.lorvidor.cleaneveryday.version.FileUtils;

class PicManagerHandler extends Handler {
     final PicManagerFragment fragment;

    PicManagerHandler(PicManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                String name = (String) msg.obj;
                fragment.noDataView.setVisibility(View.GONE);
                fragment.bottomDeleteView.setVisibility(View.VISIBLE);
                fragment.scanProgress.setText("正在扫描中:" + name);
                break;
            case 1:
                fragment.loadingView.setVisibility(View.GONE);
                if (fragment.picFiles != null && fragment.picFiles.size() == 0) {
                    fragment.noDataView.setVisibility(View.VISIBLE);
                    fragment.bottomDeleteView.setVisibility(View.GONE);
                    ((PicManagerActivity) fragment.getActivity()).setToolbarVisibility(View.GONE);
                    // isFirstLoad lets the clean-over screen replace this fragment only once until
                    // onDestroy resets the flag. commitAllowingStateLoss lets the transaction
                    // commit even after the activity has saved its state.
                    if (fragment.isFirstLoad) {
                        fragment.isFirstLoad = false;
                        fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, CleanOverFragment.newInstance(Long.valueOf(fragment.deleteCount), "PicManagerFragment"), "cleanover").commitAllowingStateLoss();
                    }
                } else {
                    // Records deleteCount, which stays 0 until a delete has been started.
                    FileUtils.saveCleanResult(Long.valueOf(fragment.deleteCount), "PicManagerFragment");
                    fragment.gridView.setVisibility(View.VISIBLE);
                    fragment.bottomDeleteView.setEnabled(true);
                    fragment.scanProgress.setGravity(Gravity.CENTER_HORIZONTAL);
                    fragment.scanProgress.setText("定期清理,释放更多空间");

                    // Redraws the grid so that removed pictures disappear and the check boxes
                    // match the cleared selection.
                    fragment.adapter.notifyDataSetChanged();
                }
                break;
        }

    }
}

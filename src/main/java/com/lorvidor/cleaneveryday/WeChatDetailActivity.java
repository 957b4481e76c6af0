/*
 * Builds a checkable list from the path list in the intent, dropping any path that
 * FileUtils.parseFileInfo cannot read. Ticks are kept in selectedFiles, keyed by list position,
 * and every change ends in updateSelectedState, which shows the count and enables delete and
 * export only while something is ticked. Delete and export each open a confirm dialog held in the
 * shared dialog field. Their listener classes call back onCleanClick or onExportClick, and the
 * export task reports at the end through onExportFinished.
 */
package com.lorvidor.cleaneveryday;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files of one kind of WeChat file (extras "title" and "data"): the ticked files can be deleted
 * or exported, each after a confirm dialog.
 */
public class WeChatDetailActivity extends FragmentActivity implements View.OnClickListener {
	List<ApkInfo> fileList = new ArrayList<ApkInfo>();
	/**
	 * Keys are positions in fileList, so the map only matches the list while no rows are removed.
	 * onCleanClick therefore clears it after any removal.
	 */
	Map<Integer, ApkInfo> selectedFiles = new HashMap<Integer, ApkInfo>();
	/**
	 * Holds whichever dialog was opened last. The listener classes reach it through this field to
	 * dismiss it.
	 */
	Dialog dialog;
	private BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_list);
		ActivityUtils.setupActivity(this);

		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		ArrayList<String> paths = (ArrayList<String>) getIntent().getSerializableExtra("data");
		for (String path : paths) {
			// A null result means the path could not be read and it is skipped. For example, 5
			// paths with one null result give 4 rows.
			ApkInfo info = FileUtils.parseFileInfo(path, false);
			if (info != null) {
				fileList.add(info);
			}
		}
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return fileList.size();
			}

			@Override
			public Object getItem(int position) {
				return fileList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.file_check_item, parent, false);
				}
				ApkInfo info = fileList.get(position);
				((TextView) convertView.findViewById(R.id.tv_file_name)).setText(info.fileName);
				((TextView) convertView.findViewById(R.id.tv_file_size)).setText(FileUtils.formatSize(info.fileSize));
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_file_check);
				// Rows are recycled, so the position travels in the tag and the tick is reset from
				// selectedFiles on every bind. Without this, a reused row would keep the tick of
				// the row it showed before.
				checkBox.setTag(position);
				checkBox.setChecked(selectedFiles.containsKey(position));
				checkBox.setOnClickListener(WeChatDetailActivity.this);
				return convertView;
			}
		};
		ListView listView = (ListView) findViewById(R.id.lv_files);
		// Shown in place of the list when no path could be parsed.
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setAdapter(adapter);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.btn_export).setOnClickListener(this);
		findViewById(R.id.iv_clean_advertisement).setVisibility(AdConfig.hasAd() && AdConfig.hasRed() ? View.VISIBLE : View.GONE);
		findViewById(R.id.iv_clean_advertisement).setOnClickListener(new WeChatDetailAdClickListener(this));
		// Run once at start, so the count reads 0 and both buttons start disabled.
		updateSelectedState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cb_file_check:
				// The position stored by getView when this row was bound.
				int position = (Integer) v.getTag();
				if (((CheckBox) v).isChecked()) {
					selectedFiles.put(position, fileList.get(position));
				} else {
					selectedFiles.remove(position);
				}
				updateSelectedState();
				break;
			case R.id.btn_delete:
				// The count shown is the selection size at the moment the dialog opens.
				dialog = FileUtils.createDialog(this, R.layout.dialog_filedelete, "删除",
						getString(R.string.check_delete, selectedFiles.size()), "确定", "取消",
						new WeChatDetailCleanListener(this), new WeChatDetailCloseListener(this));
				dialog.show();
				break;
			case R.id.btn_export:
				dialog = FileUtils.createDialog(this, R.layout.dialog_filedelete, "导出",
						getString(R.string.wechat_export_confirm, selectedFiles.size()), "确定", "取消",
						new WeChatDetailExportListener(this), new WeChatDetailDismissListener(this));
				dialog.show();
				break;
		}
	}

	/** Deletes the selected files; those that cannot be deleted stay listed. */
	void onCleanClick() {
		for (ApkInfo info : selectedFiles.values()) {
			// A file that fails to delete stays in fileList, so it is still listed.
			if (FileUtils.deleteFile(info.filePath)) {
				fileList.remove(info);
			}
		}
		// Cleared even when some deletes failed, because removing rows shifts the positions the
		// keys refer to.
		selectedFiles.clear();
		adapter.notifyDataSetChanged();
		updateSelectedState();
	}

	void onExportClick() {
		new WeChatExportTask(this).execute();
	}

	/** Reports the export in a dialog with one button. */
	void onExportFinished(int total, int ok, int failed, String dir) {
		dialog = FileUtils.createDialog(this, R.layout.dialog_filedelete, "导出完成",
				getString(R.string.export_result, total, ok, failed, dir), "确定", "",
				new WeChatDetailHideListener(this), null);
		// This dialog has only a confirm button, so the cancel button, whose text is empty, is
		// hidden.
		dialog.findViewById(R.id.btn_dialog_cancel).setVisibility(View.GONE);
		dialog.show();
	}

	private void updateSelectedState() {
		((TextView) findViewById(R.id.tv_selected)).setText(getString(R.string.selected_num, selectedFiles.size()));
		findViewById(R.id.btn_delete).setEnabled(!selectedFiles.isEmpty());
		findViewById(R.id.btn_export).setEnabled(!selectedFiles.isEmpty());
	}
}

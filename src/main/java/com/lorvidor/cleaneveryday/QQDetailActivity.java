/*
 * Walks tencent/QQfile_recv on external storage during onCreate, on the main thread. It flattens
 * nested folders into fileList and shows the files as checkable rows. Ticks live in selectedMap,
 * keyed by row position, and updateSelectedState keeps the count and the two buttons in step with
 * it. Delete and export run in QQFileDeleteTask and QQFileExportTask, which both get the activity.
 * onExportFinished shows the export result.
 */
package com.lorvidor.cleaneveryday;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * QQ clean: lists the files received under tencent/QQfile_recv; the ticked files can be deleted
 * (their size adds to the stored QQ totals) or exported.
 */
public class QQDetailActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Row positions index into this list and serve as the keys of selectedMap.
	 */
	List<ApkInfo> fileList = new ArrayList<ApkInfo>();
	Map<Integer, ApkInfo> selectedMap = new HashMap<Integer, ApkInfo>();
	long cleanedSize;
	Handler handler = new CleanStatsHandler(this);
	FileAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_list);
		ActivityUtils.setupActivity(this);

		((TextView) findViewById(R.id.tv_title)).setText("QQ专清");
		// The walk finishes before the adapter is built, so the first getCount already sees every
		// file; a missing folder leaves the list empty and tv_empty shows.
		scan(new File(Environment.getExternalStorageDirectory(), "tencent/QQfile_recv"));
		adapter = new FileAdapter(this);
		ListView listView = (ListView) findViewById(R.id.lv_files);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setAdapter(adapter);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.btn_export).setOnClickListener(this);
		// Nothing is selected yet, so the count reads zero and both buttons start disabled.
		updateSelectedState();
	}

	private void scan(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder, which ends that branch of the
		// walk.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file);
			} else {
				// Each non-folder entry becomes one row, in the order listFiles returned.
				fileList.add(FileUtils.parseFileInfo(file.getPath(), false));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_delete) {
			// CleanStatsHandler adds cleanedSize to the totals, so it holds this delete's bytes only.
			cleanedSize = 0;
			new QQFileDeleteTask(this).execute();
		} else {
			// Only the delete and export buttons use this listener, so every other click here
			// means export.
			new QQFileExportTask(this).execute();
		}
	}

	/** The selected count and the buttons follow selectedMap. */
	void updateSelectedState() {
		((TextView) findViewById(R.id.tv_selected)).setText(getString(R.string.selected_num, selectedMap.size()));
		findViewById(R.id.btn_delete).setEnabled(!selectedMap.isEmpty());
		findViewById(R.id.btn_export).setEnabled(!selectedMap.isEmpty());
	}

	void onExportFinished(int total, int ok, int failed, String dir) {
		Toast.makeText(this, getString(R.string.export_result, total, ok, failed, dir), Toast.LENGTH_LONG).show();
	}

	/** The list's adapter: name, size and a CheckBox tagged with its position. */
	static class FileAdapter extends BaseAdapter {
		final QQDetailActivity activity;

		FileAdapter(QQDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// attachToRoot is false because ListView adds the row itself.
				convertView = activity.getLayoutInflater().inflate(R.layout.file_check_item, parent, false);
			}
			ApkInfo info = activity.fileList.get(position);
			((TextView) convertView.findViewById(R.id.tv_file_name)).setText(info.fileName);
			((TextView) convertView.findViewById(R.id.tv_file_size)).setText(FileUtils.formatSize(info.fileSize));
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_file_check);
			// The tag carries the position, since the listener made on each bind gets only the
			// adapter.
			checkBox.setTag(position);
			// Recomputed from selectedMap on each bind, so a recycled row never keeps another
			// row's tick.
			checkBox.setChecked(activity.selectedMap.containsKey(position));
			checkBox.setOnClickListener(new QQItemCheckListener(this));
			return convertView;
		}

		/** A refresh after a delete also resets the selected count and the buttons. */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			activity.updateSelectedState();
		}
	}
}

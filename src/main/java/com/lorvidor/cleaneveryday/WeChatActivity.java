/*
 * onCreate starts a thread that sorts every file under tencent/MicroMsg into four kinds and keeps
 * the kinds that have files. It then posts a WeChatAdapter for them to the UI, or sends message 0
 * when nothing was found. Selections live in selectedItems, keyed by row position with that kind's
 * path list. The clean button deletes those paths on another thread, adds the bytes removed to
 * cleanedSize and sends message 1. WeChatResultHandler receives both messages.
 */
package com.lorvidor.cleaneveryday;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.data.MediaStoreHelper;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WeChat clean: lists the kinds of files found under tencent/MicroMsg with their sizes, and deletes
 * the files of the kinds selected.
 */
public class WeChatActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The order fixes the indexes scan uses: 0 picture, 1 video, 2 voice (the Music media type), 3
	 * every other file.
	 */
	private static final String[] KINDS = {"图片", "视频", "语音", "文件"};

	View rootView;
	View cleanButton;
	Map<Integer, ArrayList<String>> selectedItems = new HashMap<Integer, ArrayList<String>>();
	/**
	 * Summed by the clean thread; a file counts only if deleteFile reports it removed.
	 */
	long cleanedSize;
	Handler handler = new WeChatResultHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat);
		ActivityUtils.setupActivity(this);

		rootView = findViewById(R.id.ll_wechat_root);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new WeChatLayoutListener(this));
		cleanButton = findViewById(R.id.btn_wechat_clean);
		cleanButton.setOnClickListener(this);
		findViewById(R.id.iv_clean_advertisement).setVisibility(AdConfig.hasAd() && AdConfig.hasRed() ? View.VISIBLE : View.GONE);
		findViewById(R.id.iv_clean_advertisement).setOnClickListener(new WeChatAdClickListener(this));

		new Thread(new Runnable() {
			@Override
			public void run() {
				WeChatFileItem[] kinds = new WeChatFileItem[KINDS.length];
				for (int i = 0; i < kinds.length; i++) {
					kinds[i] = new WeChatFileItem(KINDS[i]);
				}
				scan(new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg"), kinds);
				final List<WeChatFileItem> items = new ArrayList<WeChatFileItem>();
				for (WeChatFileItem item : kinds) {
					// Kinds with no files get no row, so row positions refer to this filtered
					// list, not to KINDS.
					if (!item.data.isEmpty()) {
						items.add(item);
					}
				}
				if (items.isEmpty()) {
					handler.sendEmptyMessage(0);
					return;
				}
				// Views are touched only on the UI thread, so the adapter and visibility changes
				// run in a posted Runnable.
				handler.post(new Runnable() {
					@Override
					public void run() {
						((ListView) findViewById(R.id.lv_wechat)).setAdapter(new WeChatAdapter(WeChatActivity.this, items));
						findViewById(R.id.pb_wechat_loading).setVisibility(View.GONE);
						findViewById(R.id.ll_wechat_list).setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}

	/** Adds each file under dir to its kind: pictures, videos, voice, and every other file. */
	private static void scan(File dir, WeChatFileItem[] kinds) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder; that branch then adds nothing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file, kinds);
				continue;
			}
			ApkInfo info = FileUtils.parseFileInfo(file.getPath(), true);
			// Files for which parseFileInfo returns null are left out of every kind.
			if (info == null) {
				continue;
			}
			// Example: a file of Music type lands in kind 2; a file of any type other than the
			// three falls into kind 3.
			WeChatFileItem item = kinds[info.mediaType == MediaStoreHelper.MediaType.Picture ? 0
					: info.mediaType == MediaStoreHelper.MediaType.Video ? 1
					: info.mediaType == MediaStoreHelper.MediaType.Music ? 2 : 3];
			item.data.add(info.filePath);
			item.size += info.fileSize;
		}
	}

	@Override
	public void onClick(View v) {
		// Disabled before the thread starts, so a second tap can't begin another delete run.
		cleanButton.setEnabled(false);
		findViewById(R.id.pb_wechat_loading).setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (ArrayList<String> paths : selectedItems.values()) {
					for (String path : paths) {
						// Read before deleting, as a removed file reports length 0: a 2 MB file
						// adds 2 MB only when deleteFile returns true.
						long size = new File(path).length();
						if (FileUtils.deleteFile(path)) {
							cleanedSize += size;
						}
					}
				}
				// Message 1 reports that the delete run is done; it is sent even when nothing was
				// selected.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/** Hides the list so that the clean-over screen added to fl_content shows. */
	void onCleanFinished() {
		findViewById(R.id.pb_wechat_loading).setVisibility(View.GONE);
		findViewById(R.id.ll_wechat_list).setVisibility(View.GONE);
	}

	/** One kind of WeChat file: its title, the paths of its files and their total size. */
	static class WeChatFileItem {
		private final String title;
		private final ArrayList<String> data = new ArrayList<String>();
		/**
		 * Total bytes of the files in data.
		 */
		long size;

		WeChatFileItem(String title) {
			this.title = title;
		}

		String getTitle() {
			return title;
		}

		ArrayList<String> getData() {
			return data;
		}
	}

	/** The rows of the kinds found; a row opens its files, its toggle selects the kind for the clean. */
	static class WeChatAdapter extends BaseAdapter {
		final WeChatActivity activity;
		private final List<WeChatFileItem> items;

		WeChatAdapter(WeChatActivity activity, List<WeChatFileItem> items) {
			this.activity = activity;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.wechat_item, parent, false);
			}
			WeChatFileItem item = items.get(position);
			((TextView) convertView.findViewById(R.id.tv_wechat_item_title)).setText(item.getTitle());
			((TextView) convertView.findViewById(R.id.tv_wechat_item_desc)).setText(activity.getString(
					R.string.wechat_item_desc, item.getData().size(), FileUtils.formatSize(item.size)));
			// The row and its toggle get the position directly; the tag on the toggle carries it
			// too.
			convertView.setOnClickListener(new WeChatItemClickListener(this, position));
			View select = convertView.findViewById(R.id.iv_wechat_item_select);
			select.setTag(position);
			// Drawn from selectedItems on every bind, so a recycled row shows its own state.
			select.setSelected(activity.selectedItems.containsKey(position));
			select.setOnClickListener(new WeChatItemSelectListener(this, position));
			return convertView;
		}
	}
}

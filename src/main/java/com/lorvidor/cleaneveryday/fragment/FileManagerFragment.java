/*
 * Finds files larger than 10 MB under the external storage root, lists them with checkboxes, and
 * deletes the checked ones after a confirmation dialog. onCreateView builds the views and starts
 * ScanTask. ScanTask walks the tree on a worker thread and posts each directory path to the
 * handler as what 0 to show progress. On the UI thread it swaps in the parsed list and posts what
 * 1. The handler then shows the list or, when nothing was found, replaces the content once with
 * CleanOverFragment. selectedItems maps list positions to entries and is shared by the adapter's
 * checkboxes, selectAll, updateDeleteState and the delete dialog.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.FileManagerActivity;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.data.MediaStoreHelper;
import com.lorvidor.cleaneveryday.version.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class FileManagerFragment extends Fragment implements OnClickListener {
	private View rootView;
	TextView scanProgress;
	private TextView deleteButton;
	ListView documentsList;
	View noDataView;
	DocumentAdapter adapter;
	/**
	 * Keys are positions in files, so an entry only matches the right row while files keeps the
	 * same order.
	 */
	Map<Integer, ApkInfo> selectedItems;
	// 缓存大于10M的文件
	ArrayList<ApkInfo> files = new ArrayList<ApkInfo>();
	// 首次加载
	boolean firstLoad = true;
	View bottomDelete;
	Dialog progressDialog;
	protected View loadingView;
	/**
	 * Shared instance handed out by getInstance and replaced by renewInstance.
	 */
	private static FileManagerFragment instance;
	Dialog deleteDialog;
	/**
	 * Holds the number of selected items passed to startDelete, not a byte size; the handler
	 * passes it to CleanOverFragment or FileUtils.saveCleanResult.
	 */
	long deleteCount = 0l;
	/**
	 * The scan, then each delete; cancelled when the screen goes, so no result reaches it.
	 */
	AsyncTask<Void, Void, ?> task;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bottom_delete:
			// Only shows the confirmation with the selection count; deletion starts from the
			// dialog's confirm listener.
			showDeleteDialog(selectedItems.size(), getActivity());
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.exhibit_item_fragment, container, false);
		initViews(rootView);
		// The scan result arrives through onPostExecute on the UI thread, which cannot run before
		// this method returns, so the views are bound by then.
		task = new ScanTask().execute();

		loadingView.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(FileManagerFragment.this);
		bottomDelete.setVisibility(View.VISIBLE);
		// Stays disabled until the handler's what 1 finds a non-empty list, or until
		// updateDeleteState sees a selection.
		deleteButton.setEnabled(false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			// A cancelled AsyncTask does not call onPostExecute, so a scan or delete that finishes
			// later does not write into files or the views.
			task.cancel(false);
		}
		// Drops queued progress and result messages so they are not handled after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		if (selectedItems != null) {
			selectedItems.clear();
			selectedItems = null;
		}
		if (files != null) {
			files.clear();
			files = null;
		}
		// getInstance can hand out this same object again, so the one-time jump flag and the count
		// go back to their starting values.
		firstLoad = true;
		deleteCount = 0;
	}

	/**
	 * what 0 carries a directory path for the progress line; what 1 means the scan or a delete has
	 * finished.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingView.setVisibility(View.GONE);
				// An empty list means nothing was found or everything was deleted; the content is
				// replaced with the finish screen.
				if (files != null && files.size() == 0) {
					noDataView.setVisibility(View.VISIBLE);
					bottomDelete.setVisibility(View.GONE);
					((FileManagerActivity) getActivity()).setToolbarVisibility(View.GONE);
					// The flag makes the CleanOverFragment replace happen only once, even if what
					// 1 arrives again.
					if (firstLoad) {
						firstLoad = false;
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    					// 跳转
    					fragmentTransaction.replace(R.id.fl_content, CleanOverFragment.newInstance(Long.valueOf(deleteCount), "FileManagerFragment"), "cleanover");
    					fragmentTransaction.commitAllowingStateLoss();
					}
				} else {
					// The non-empty branch records the current count and shows the list with the
					// delete button enabled.
					FileUtils.saveCleanResult(Long.valueOf(deleteCount),"FileManagerFragment");
					documentsList.setVisibility(View.VISIBLE);
					deleteButton.setEnabled(true);
					scanProgress.setGravity(Gravity.CENTER_HORIZONTAL);
					scanProgress.setText("定期清理,释放更多空间");
					adapter.notifyDataSetChanged();
				}

				break;
			// There is no break here, so this case falls through into default, which only breaks.
			case 0:
				String string = (String) msg.obj;
				noDataView.setVisibility(View.GONE);
				bottomDelete.setVisibility(View.VISIBLE);
				scanProgress.setText("正在扫描中:" + string);
			default:
				break;
			}
		};
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FileManagerFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FileManagerFragment");
	}

	/**
	 * 刷新
	 */
	public static FileManagerFragment renewInstance() {
		if (instance != null) {
			instance = null;
		}
		instance = new FileManagerFragment();
		return instance;
	}

	/**
	 * Checking adds every position from 0 to n-1 that is not yet a key and keeps the existing
	 * ones. For example, with 3 files and position 1 already selected, positions 0 and 2 are
	 * added. Unchecking clears the whole selection.
	 */
	public void selectAll(boolean isChecked) {
		if (isChecked) {
			for (int i = 0, n = files.size(); i < n; i++) {
				if (!selectedItems.containsKey(i)) {
					selectedItems.put(i, files.get(i));
				}
			}
		} else {
			selectedItems.clear();
		}
		adapter.notifyDataSetChanged();
		updateDeleteState(getActivity());

	}

	/**
	 * 构造
	 */
	public static FileManagerFragment getInstance() {
		if (instance == null) {
			instance = new FileManagerFragment();
		}
		return instance;
	}

	/**
	 * The delete task replaces the scan task in task, so onDestroy cancels whichever is running.
	 */
	void startDelete(int selectItems) {
		deleteCount = selectItems;
		task = new FileDeleteTask(this).execute();
	}

	/**
	 * Walks the tree depth-first and adds the absolute path of each regular file strictly larger
	 * than 10,485,760 bytes, so a file of exactly 10 MB is skipped. It returns the same list it
	 * was given.
	 */
	public ArrayList<String> collectLargeFiles(File root, ArrayList<String> result) {
		if (root.isFile()) {
			if (root.length() > 1024 * 1024 * 10) {
				try {
					result.add(root.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// The progress message is posted before listing, so unreadable or empty directories
			// still show in the progress line.
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = root.getAbsolutePath();
			handler.sendMessage(msg);
			File[] files = root.listFiles();
			// listFiles returns null for a directory that cannot be read; that branch is skipped.
			if (files == null || files.length <= 0) {
				return result;
			}
			for (File file : files) {
				collectLargeFiles(file, result);
			}
		}
		return result;
	}

	/**
	 * 扫描大文件
	 */
	class ScanTask extends AsyncTask<Void, Void, ArrayList<ApkInfo>> {

		@Override
		protected ArrayList<ApkInfo> doInBackground(Void... param) {

			ArrayList<String> result = new ArrayList<String>();
			// Runs on the worker thread. This new list shadows the field, which onPostExecute
			// replaces with it on the UI thread.
			result = collectLargeFiles(Environment.getExternalStorageDirectory(), result);
			ArrayList<ApkInfo> files = new ArrayList<ApkInfo>();
			for (int i = 0; i < result.size(); i++) {
				// Paths for which parseFileInfo returns null are left out of the result.
				ApkInfo tmp = FileUtils.parseFileInfo(result.get(i), true);
				if (tmp != null) {
					files.add(tmp);
				}
			}
			return files;
		}

		@Override
		protected void onPostExecute(ArrayList<ApkInfo> found) {
			// The field now points at the new list, which the adapter reads from then on.
			files = found;
			adapter.notifyDataSetChanged();
			// A zero delay still goes through the message queue, so case 1 runs after this
			// callback returns.
			handler.sendEmptyMessageDelayed(1, 0l);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews(View rootView) {
		scanProgress = (TextView) rootView.findViewById(R.id.scan_progress);
		loadingView = rootView.findViewById(R.id.fl_loading);
		bottomDelete = rootView.findViewById(R.id.bottom_delete);
		deleteButton = (TextView) rootView.findViewById(R.id.btn_bottom_delete);
		// The button label starts with a size of 0 until something is selected.
		deleteButton.setText(String.format(getActivity().getResources().getString(R.string.file_delete_withdata),FileUtils.formatSize(0l)));
		documentsList = (ListView) rootView.findViewById(R.id.ducuments_recyclerview);
		noDataView = rootView.findViewById(R.id.no_data);
		TextView textView = (TextView) noDataView.findViewById(R.id.tv_no_data);
		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_type_document, 0, 0);
		textView.setText("没有任何文档");
		selectedItems = new HashMap<Integer, ApkInfo>();
		// Fresh collections are needed each time the view is created, because onDestroy sets both
		// to null.
		files = new ArrayList<ApkInfo>();
		adapter = new DocumentAdapter(getActivity());
		documentsList.setAdapter(adapter);
	}

	/**
	 * Adds up fileSize over the selected entries for the button label and enables the button only
	 * if something is selected. It checks the activity's select-all box when the selection count
	 * equals the list size. For example, selected files of 12 MB and 15 MB give a label with the
	 * formatted size of 27 MB.
	 */
	void updateDeleteState(Context context) {
		boolean enable = false;
		long size = 0;
		Iterator<Entry<Integer, ApkInfo>> iterator = selectedItems.entrySet().iterator();
		while (iterator.hasNext()) {
			// files is null only after onDestroy; the loop then stops with the size summed so far.
			if (files == null) {
				break;
			}
			Entry<Integer, ApkInfo> next = iterator.next();
			if (next == null) {
				continue;
			}

			size = size + next.getValue().fileSize;
		}
		if (selectedItems.size() != 0) {
			enable = true;
		}
		// This compares counts, not contents: the select-all box is checked when every row is
		// selected.
		if (selectedItems.size() == files.size()) {
			((FileManagerActivity) getActivity()).setSelectAllChecked(true);
		} else {
			((FileManagerActivity) getActivity()).setSelectAllChecked(false);
		}
		deleteButton.setEnabled(enable);
		String sizeUnit = context.getResources().getString(R.string.file_delete_withdata);
		deleteButton.setText(String.format(sizeUnit, FileUtils.formatSize(size)));
		((FileManagerActivity) getActivity()).updateSelectAllText();
        if (selectedItems.size() != 0){
            ((FileManagerActivity)getActivity()).setTitleText(getString(R.string.selected_num, selectedItems.size()));
        } else {
            ((FileManagerActivity) getActivity()).setTitleText("大文件清理");
        }
	}

	/**
	 * Reads files and selectedItems straight from the fragment, so any change to either must be
	 * followed by notifyDataSetChanged.
	 */
	class DocumentAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Keys are lower-case extensions without the dot; several extensions share one drawable.
		 */
		HashMap<String, Integer> extensionIcons = new HashMap<String, Integer>();
		Context context;

		public DocumentAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			extensionIcons.put("doc", R.drawable.file_management_word_type_doc);
			extensionIcons.put("dot", R.drawable.file_management_word_type_doc);
			extensionIcons.put("wps", R.drawable.file_management_word_type_wps);
			extensionIcons.put("docx", R.drawable.file_management_word_type_doc);
			extensionIcons.put("dotx", R.drawable.file_management_word_type_doc);
			extensionIcons.put("ppt", R.drawable.file_management_word_type_ppt);
			extensionIcons.put("pps", R.drawable.file_management_word_type_ppt);
			extensionIcons.put("pos", R.drawable.file_management_word_type_ppt);
			extensionIcons.put("pptx", R.drawable.file_management_word_type_ppt);
			extensionIcons.put("ppsx", R.drawable.file_management_word_type_ppt);
			extensionIcons.put("potx", R.drawable.file_management_word_type_ppt);
			extensionIcons.put("dps", R.drawable.file_management_word_type_ppt);
			extensionIcons.put("xls", R.drawable.file_management_word_type_xls);
			extensionIcons.put("xlt", R.drawable.file_management_word_type_xls);
			extensionIcons.put("xlsx", R.drawable.file_management_word_type_xls);
			extensionIcons.put("xltx", R.drawable.file_management_word_type_xls);
			extensionIcons.put("et", R.drawable.file_management_word_type_xls);
			extensionIcons.put("pdf", R.drawable.file_management_word_type_pdf);
			extensionIcons.put("txt", R.drawable.file_management_word_type_txt);
			extensionIcons.put("ebk", R.drawable.file_management_word_type_ebk3);
			extensionIcons.put("ebk3", R.drawable.file_management_word_type_ebk3);
			extensionIcons.put("htm", R.drawable.file_management_word_type_html);
			extensionIcons.put("html", R.drawable.file_management_word_type_html);
			extensionIcons.put("xht", R.drawable.file_management_word_type_html);
			extensionIcons.put("xhtm", R.drawable.file_management_word_type_html);
			extensionIcons.put("xhtml", R.drawable.file_management_word_type_html);
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.documents_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.doc_name);
				holder.size = (TextView) convertView.findViewById(R.id.doc_size);
				holder.time = (TextView) convertView.findViewById(R.id.doc_time);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.doc_checked);
				holder.icon = (ImageView) convertView.findViewById(R.id.doc_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置图标 nostra13.universalimageloader
			if (((ApkInfo) getItem(position)).mediaType == MediaStoreHelper.MediaType.Music) {
				holder.icon.setImageResource(R.drawable.file_manager_music);
			} else if (((ApkInfo) getItem(position)).mediaType == MediaStoreHelper.MediaType.Video) {

				Uri uri = Uri.fromFile(new File(((ApkInfo) getItem(position)).filePath));
				ImageLoader.getInstance().displayImage(uri + "", holder.icon, DisplayImageOptions.createSimple());
			} else if (((ApkInfo) getItem(position)).mediaType == MediaStoreHelper.MediaType.Picture) {
				ImageLoader.getInstance().displayImage("file:///" + ((ApkInfo) getItem(position)).filePath, holder.icon, DisplayImageOptions.createSimple());
			} else if (((ApkInfo) getItem(position)).mediaType == MediaStoreHelper.MediaType.Apk) {
				holder.icon.setImageResource(R.drawable.category_icon_apk);
			} else if (((ApkInfo) getItem(position)).mediaType == MediaStoreHelper.MediaType.Zip) {
				holder.icon.setImageResource(R.drawable.category_icon_zip);
			} else {
				setIconByExtension(holder.icon, ((ApkInfo) getItem(position)).fileName);
			}

			holder.name.setText(((ApkInfo) getItem(position)).fileName);
			holder.size.setText(FileUtils.formatSize(((ApkInfo) getItem(position)).fileSize));
			holder.time.setText(FileUtils.formatDate(((ApkInfo) getItem(position)).lastModified, "yyyy/MM/dd HH:mm"));
			// Recycled rows keep their old checkbox state, so it is reset from selectedItems on
			// every bind.
			holder.checkBox.setChecked(selectedItems.containsKey(position));
			// The tag holds this binding's position, so the shared listener toggles the row now
			// shown, not the row the view first held.
			holder.checkBox.setTag(position);
			holder.checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					// Tapping toggles the position in or out of the selection; the label and title
					// are then recomputed.
					if (selectedItems.containsKey(pos)) {
						selectedItems.remove(pos);
					} else {
						selectedItems.put(pos, files.get(pos));
					}
					notifyDataSetChanged();
					updateDeleteState(getActivity());
				}
			});
			return convertView;
		}

		private void setIconByExtension(ImageView view, String fileName) {
			try {
				// Takes the text after the last dot: "report.PDF" gives "PDF", which is looked up
				// as "pdf". A name without a dot gives lastIndexOf -1, so the whole name is used
				// and usually misses the map.
				String extention = fileName.substring(fileName.lastIndexOf(".") + 1);

				Integer drawableId = extensionIcons.get(extention.toLowerCase(Locale.CHINA));
				if (drawableId != null) {
					view.setImageResource(drawableId);
				} else {
					view.setImageResource(R.drawable.file_type_document);
				}
			} catch (Exception e) {
				view.setImageResource(R.drawable.file_type_document);
			}

		}    
	}

	class ViewHolder {
		TextView name;
		TextView size;
		TextView time;
		CheckBox checkBox;
		ImageView icon;
	}

	private void showDeleteDialog(final int selectItems, Activity context) {
		// The message is formatted with the selection count; both listeners receive this fragment
		// so they can act on it.
		deleteDialog = FileUtils.createDialog(context, R.layout.dialog_filedelete, "提示", getString(R.string.check_delete, selectItems), "确定", "取消",
				new FileDeleteConfirmListener(this, selectItems), new FileDeleteCancelListener(this));
		deleteDialog.setCancelable(true);
		deleteDialog.setCanceledOnTouchOutside(true);
		deleteDialog.show();
	}

}

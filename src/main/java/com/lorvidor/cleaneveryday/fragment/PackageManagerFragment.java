/*
 * Finds .zip, .rar, .7z and .iso files under external storage, lists them, and lets the user
 * select and delete them. onCreateView builds the views and starts ScanZipsTask. That task walks
 * the storage tree on a worker thread, posting message 0 with each directory path to handler, then
 * replaces zipFiles on the UI thread and posts message 1. The selection is kept in checkedItems,
 * keyed by list position; the row check boxes, selectAll and updateBottomBar keep it in step with
 * the delete button's total and with the host PackageManagerActivity's select-all box and title.
 * The delete button opens a confirmation dialog whose confirm button calls startClean.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.PackageManagerActivity;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class PackageManagerFragment extends Fragment implements View.OnClickListener {
    /**
     * newInstance always replaces this instance, while getInstance creates one only when none is
     * held.
     */
    private static PackageManagerFragment instance;
    TextView scanProgress;
    ListView listView;
    View bottomDeleteView;
    View noDataView;
    ZipAdapter adapter;

    /**
     * The scan task replaces this list on the UI thread when it ends. onDestroy sets it to null,
     * after which the adapter and the selection code must not run.
     */
    ArrayList<ApkInfo> zipFiles = new ArrayList<>();
    /**
     * Receives message 0 with a directory path from collectZipFiles during the scan, and message 1
     * when the scan or a delete ends.
     */
    Handler handler = new ScanHandler(this);
    private View rootView;
    boolean isFirstLoad = true;
    protected View loadingView;
    private TextView deleteButton;
    /**
     * Selected archives keyed by their position in zipFiles. It is created in initViews, so it is
     * null before onCreateView and after onDestroy.
     */
    Map<Integer, ApkInfo> checkedItems;
    /**
     * Set from the dialog's count when a delete starts, and reset to 0 in onDestroy.
     */
    long selectedCount = 0;

    Dialog deleteDialog;
    Dialog progressDialog;
    /**
     * The scan, then each delete; cancelled when the screen goes, so no result reaches it.
     */
    AsyncTask<Void, Void, ?> task;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom_delete:
                // The dialog shows this count, and its confirm button later passes the same count
                // to startClean.
                int count = checkedItems.size();
                showDeleteDialog(count, getActivity());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exhibit_item_fragment, container, false);
        initViews(rootView);
        // initViews has already run, which matters because the scan's onPostExecute notifies the
        // adapter that initViews creates.
        task = new ScanZipsTask().execute();
        loadingView.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
        bottomDeleteView.setVisibility(View.VISIBLE);
        // Stays disabled until updateBottomBar finds a selection.
        deleteButton.setEnabled(false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            // cancel(false) lets a running doInBackground finish, but onPostExecute is then not
            // called, so it never touches the lists nulled below.
            task.cancel(false);
        }
        // Drops progress and done messages that are still queued, so none of them is handled after
        // the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (checkedItems != null) {
            checkedItems.clear();
            checkedItems = null;
        }
        if (zipFiles != null) {
            zipFiles.clear();
            zipFiles = null;
        }
        isFirstLoad = true;
        selectedCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PackageManagerFragment"); //保持 onPageStart 和  onPageEnd在同一个页面调用,这个函数是供友盟计算时长使用
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PackageManagerFragment"); //"PackageManagerFragment"为页面名称，可自定义
    }

    /**
     * Always creates a new fragment and makes it the shared instance that getInstance returns.
     */
    public static PackageManagerFragment newInstance() {
        if (instance != null) {
            instance = null;
        }
        instance = new PackageManagerFragment();
        return instance;
    }


    /**
     * Either adds every position from 0 to size-1 that is not yet selected, or clears the
     * selection; then it redraws the rows and the bottom bar. For example, with 3 files and
     * position 1 already checked, positions 0 and 2 are added, giving 3 entries.
     */
    public void selectAll(boolean isChecked) {
        if (isChecked) {
            //全选
            int pos = 0;
            final int all = zipFiles.size();
            while (pos < all) {
                if (!checkedItems.containsKey(pos)) {
                    checkedItems.put(pos, zipFiles.get(pos));
                }
                pos++;
            }
        } else {
            //全不选
            checkedItems.clear();
        }
        //更新ListView
        adapter.notifyDataSetChanged();
        updateBottomBar(getActivity());
    }

    /**
     * count is the number shown in the confirmation dialog. Storing the new task in task lets
     * onDestroy cancel it in place of the scan.
     */
    void startClean(int count) {
        selectedCount = count;
        task = new CleanTask(this).execute();
    }

    /**
     * Adds or removes the row's entry in checkedItems to match its check box; the tag holds the
     * row position that getView set.
     */
    class CheckBoxClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CheckBox ck = (CheckBox) v;
            int _pos = (int) ck.getTag();
            if (ck.isChecked()) {
                if (!checkedItems.containsKey(_pos)) {
                    checkedItems.put(_pos, zipFiles.get(_pos));
                }
            } else {
                if (checkedItems.containsKey(_pos)) {
                    checkedItems.remove(_pos);
                }
            }
            updateBottomBar(getActivity());
        }
    }

    /**
     * Confirm button of the delete dialog; position holds the selection count passed in from
     * showDeleteDialog, not a row position.
     */
    class ConfirmClickListener implements View.OnClickListener {
        final int position;

        ConfirmClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            startClean(position);
            deleteDialog.dismiss();
        }
    }

    class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            deleteDialog.dismiss();
        }
    }

    class ZipViewHolder {
        TextView name;
        TextView size;
        TextView time;
        CheckBox checkBox;
        ImageView icon;
    }

    class ZipAdapter extends BaseAdapter {
        final PackageManagerFragment fragment = PackageManagerFragment.this;

        private LayoutInflater inflater;
        Context context;
        /**
         * Maps a lower-case extension to its icon; setTypeIcon falls back to the rar icon for any
         * extension not listed.
         */
        HashMap<String, Integer> typeIcons = new HashMap<String, Integer>();

        public ZipAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            typeIcons.put("7z", R.drawable.file_management_compress_type_7zip);
            typeIcons.put("zip", R.drawable.file_management_compress_type_zip);
            typeIcons.put("rar", R.drawable.file_management_compress_type_rar);
            typeIcons.put("iso", R.drawable.file_management_compress_type_iso);
        }

        @Override
        public int getCount() {
            return zipFiles.size();
        }

        @Override
        public Object getItem(int i) {
            return zipFiles.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, the same values used as keys in checkedItems.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ZipViewHolder holder;
            if (convertView == null) {
                holder = new ZipViewHolder();
                convertView = inflater.inflate(R.layout.zips_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.zip_name);
                holder.size = (TextView) convertView.findViewById(R.id.zip_size);
                holder.time = (TextView) convertView.findViewById(R.id.zip_time);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.zip_checked);
                holder.icon = (ImageView) convertView.findViewById(R.id.zip_pic);
                convertView.setTag(holder);
            } else {
                holder = (ZipViewHolder) convertView.getTag();
            }
            //匹配ZIP文件类型图标
            setTypeIcon(holder.icon, ((ApkInfo) getItem(i)).fileName);
            holder.name.setText(((ApkInfo) getItem(i)).fileName);
            holder.size.setText(FileUtils.formatSize(((ApkInfo) getItem(i)).fileSize));
            holder.time.setText(FileUtils.formatDate(((ApkInfo) getItem(i)).lastModified, "yyyy/MM/dd HH:mm"));
            // The check state comes from checkedItems, so a recycled row shows the state of its
            // new position, not the old one.
            holder.checkBox.setChecked(checkedItems.containsKey(i));
            holder.checkBox.setTag(Integer.valueOf(i));
            // A new listener is set on each bind, and it reads the position from the tag set just
            // above.
            holder.checkBox.setOnClickListener(new CheckBoxClickListener());
            return convertView;
        }

        private void setTypeIcon(ImageView iconImg, String fileName) {
            try {
                // Takes the text after the last dot, so "backup.TAR.ZIP" gives "zip". With no dot,
                // lastIndexOf returns -1 and the whole name is used.
                String type = fileName.substring(fileName.lastIndexOf(".") + 1);
                type = type.toLowerCase(Locale.CHINA);
                Integer id = typeIcons.get(type);

                if (id != null) {
                    iconImg.setImageResource(id);
                } else {
                    iconImg.setImageResource(R.drawable.file_management_compress_type_rar);
                }
            } catch (Exception e) {
                // Any failure here, such as a null name, also shows the rar icon.
                iconImg.setImageResource(R.drawable.file_management_compress_type_rar);
            }
        }
    }

    class ScanZipsTask extends AsyncTask<Void, Void, ArrayList<ApkInfo>> {
        @Override
        protected ArrayList<ApkInfo> doInBackground(Void... voids) {
            // Runs on the worker thread. This local list holds paths only and shadows the field of
            // the same name; found is handed to the field on the UI thread.
            ArrayList<String> zipFiles = collectZipFiles(Environment.getExternalStorageDirectory(), new ArrayList<String>());
            ArrayList<ApkInfo> found = new ArrayList<>();
            for (int i = 0; i < zipFiles.size(); i++) {
                // Paths for which parseFileInfo returns null are skipped.
                ApkInfo zipFile = FileUtils.parseFileInfo(zipFiles.get(i), false);
                if (zipFile != null) {
                    found.add(zipFile);
                }
            }
            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<ApkInfo> found) {
            // The list is assigned here on the UI thread, so the adapter reads it only once it is
            // complete.
            zipFiles = found;
            adapter.notifyDataSetChanged();
            handler.sendEmptyMessageDelayed(1, 0);
        }
    }

    public static PackageManagerFragment getInstance() {
        if (instance == null) {
            instance = new PackageManagerFragment();
        }
        return instance;
    }

    /**
     * Recursive depth-first walk that appends the absolute path of each file whose name ends, in
     * any case, in .zip, .rar, .7z or .iso, and returns the same results list. Every entry that is
     * not a file sends message 0 with its path, and a listFiles result that is null or empty ends
     * that branch.
     */
    public ArrayList<String> collectZipFiles(File dir, ArrayList<String> results) {
        if (dir.isFile()) {
            String fileName = dir.getName();
            if (fileName.toLowerCase().endsWith(".zip") || fileName.toLowerCase().endsWith(".rar") ||
                    fileName.toLowerCase().endsWith(".7z") || fileName.toLowerCase().endsWith(".iso")) {
                try {
                    String filePath = dir.getAbsolutePath();
                    results.add(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Each directory gets its own Message taken from the pool, because a queued message
            // cannot be reused.
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = dir.getAbsolutePath();
            handler.sendMessage(msg);
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    collectZipFiles(file, results);
                }
            }
        }
        return results;
    }

    /**
     * 计算已选择对象的总大小
     *
     * @param context 上下文对象
     */
    void updateBottomBar(Context context) {
        // Sums fileSize over the selection; for example, selected archives of 1000 and 2500 bytes
        // give 3500, which is then formatted into the delete button's label.
        long deletesize = 0;
        Iterator<Map.Entry<Integer, ApkInfo>> iter = checkedItems.entrySet().iterator();
        while (iter.hasNext()) {
            if (zipFiles == null) {
                break;
            }
            Map.Entry<Integer, ApkInfo> entry = iter.next();
            if (entry == null) {
                continue;
            }
            ApkInfo file = entry.getValue();
            deletesize += file.fileSize;
        }
        // The select-all box below is checked when the selection size equals the list size, which
        // also holds when both are 0; the button is enabled only while something is selected.
        boolean enable = checkedItems.size() != 0;
        //更新状态栏全选的状态
        if (checkedItems.size() == zipFiles.size()) {

            ((PackageManagerActivity) getActivity()).setSelectAllChecked(true);

        } else {

            ((PackageManagerActivity) getActivity()).setSelectAllChecked(false);
        }
        deleteButton.setEnabled(enable);
        String deleteString = context.getResources().getString(R.string.file_delete_withdata);
        deleteButton.setText(String.format(deleteString, FileUtils.formatSize(deletesize)));

        ((PackageManagerActivity) getActivity()).refreshSelectAllText();


        // The title shows the selection count, or the fixed screen title when nothing is selected.
        if (checkedItems.size() != 0) {

            ((PackageManagerActivity) getActivity()).setTitleText(getString(R.string.selected_num, checkedItems.size()));

        } else {

            ((PackageManagerActivity) getActivity()).setTitleText("压缩包清理");
        }

    }

    private void initViews(View parentView) {
        this.scanProgress = parentView.findViewById(R.id.scan_progress);
        this.loadingView = parentView.findViewById(R.id.fl_loading);
        this.bottomDeleteView = parentView.findViewById(R.id.bottom_delete);
        this.deleteButton = parentView.findViewById(R.id.btn_bottom_delete);
        // Shows the label with a size of zero before anything is selected.
        deleteButton.setText(String.format(getActivity().getResources().getString(R.string.file_delete_withdata), FileUtils.formatSize(0L)));

        this.listView = parentView.findViewById(R.id.ducuments_recyclerview);
        this.noDataView = parentView.findViewById(R.id.no_data);
        TextView tv_no_data = (TextView) noDataView.findViewById(R.id.tv_no_data);
        tv_no_data.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_type_document, 0, 0);
        tv_no_data.setText("没有任何压缩包");
        //存储数据的结构Map对象
        this.checkedItems = new HashMap<>();
        // checkedItems is created before the adapter is attached, because getView reads it.
        this.adapter = new ZipAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Builds a new dialog each time and keeps it in deleteDialog so that the confirm and cancel
     * listeners can dismiss it.
     */
    private void showDeleteDialog(final int count, final Activity context) {
        deleteDialog = FileUtils.createDialog(context, R.layout.dialog_filedelete, "提示",
                getString(R.string.check_delete, count), "确定", "取消", new ConfirmClickListener(count), new DismissClickListener());
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }
}

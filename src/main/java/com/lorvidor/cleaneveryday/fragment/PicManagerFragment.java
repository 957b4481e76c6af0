/*
 * Lists the device's pictures from the media store in a grid and lets the user select and delete
 * them. onCreateView builds the views and starts LoadPicsTask, which queries the pictures on a
 * worker thread, then on the UI thread replaces picFiles and posts message 1 to PicManagerHandler.
 * The selection is kept in checkedItems, keyed by grid position; the check boxes, selectAll and
 * updateBottomBar keep it in step with the delete button's total and with the host
 * PicManagerActivity's select-all box and title. The delete button opens a confirmation dialog
 * whose confirm listener calls startClean, which runs DeletePicsTask.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.PicManagerActivity;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.data.MediaStoreHelper;
import com.lorvidor.cleaneveryday.data.QueryOptions;
import com.lorvidor.cleaneveryday.ui.MyInnerGridView;
import com.lorvidor.cleaneveryday.version.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PicManagerFragment extends Fragment implements  View.OnClickListener {
    /**
     * newInstance always replaces this instance, while getInstance creates one only when none is
     * held.
     */
    private static PicManagerFragment instance;
    TextView scanProgress;
    MyInnerGridView gridView;
    View bottomDeleteView;
    View noDataView;
    PicAdapter adapter;
    /**
     * Replaced whole by LoadPicsTask and shrunk by DeletePicsTask, both on the UI thread;
     * onDestroy sets it to null.
     */
    ArrayList<ApkInfo> picFiles = new ArrayList<>();
    Handler handler = new PicManagerHandler(this);
    private View rootView;
    boolean isFirstLoad = true;
    protected View loadingView;
    /**
     * Selected pictures keyed by position in picFiles. It is created in initViews, copied by
     * DeletePicsTask, cleared when a delete ends, and set to null in onDestroy.
     */
    Map<Integer, ApkInfo> checkedItems;
    private TextView deleteButton;

    /**
     * The count last passed to startClean; PicManagerHandler records it when message 1 arrives.
     */
    long deleteCount = 0;


    Dialog deleteDialog;
    /**
     * Created by DeletePicsTask on the first delete and reused after that.
     */
    Dialog loadingDialog;


    /**
     * Assigned on the worker thread by LoadPicsTask.
     */
    private MediaStoreHelper mediaStore;
    /**
     * The scan, then each delete; cancelled when the screen goes, so no result reaches it.
     */
    AsyncTask<Void, Void, ?> task;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom_delete:
                // The dialog shows this count, and its confirm listener passes the same count to
                // startClean.
                int count = checkedItems.size();
                showDeleteDialog(count, getActivity());
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exhibit_item_fragment2, container, false);
        initViews(rootView);
        // initViews has already run, which matters because the load's onPostExecute notifies the
        // adapter that initViews creates.
        task = new LoadPicsTask().execute();
        loadingView.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
        bottomDeleteView.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            // cancel(false) lets a running load or delete finish its background work, but
            // onPostExecute is then not called, so it never touches the fields nulled below.
            task.cancel(false);
        }
        handler.removeCallbacksAndMessages(null);
        if (checkedItems != null) {
            checkedItems.clear();
            checkedItems = null;
        }
        if (picFiles != null) {
            picFiles.clear();
            picFiles = null;
        }
        isFirstLoad = true;
        deleteCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PicManagerFragment"); //保持 onPageStart 和  onPageEnd在同一个页面调用,这个函数是供友盟计算时长使用
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PicManagerFragment"); //"PicManagerFragment"为页面名称，可自定义
    }

    /**
     * Always creates a new fragment and makes it the shared instance that getInstance returns.
     */
    public static PicManagerFragment newInstance() {
        if (instance != null) {
            instance = null;
        }
        instance = new PicManagerFragment();
        return instance;
    }


    /**
     * Reads column 1 of the current row as a file path. It returns null for a null or empty
     * cursor, and collectPics skips a null result, including one from parseFileInfo.
     */
    private ApkInfo toPicFile(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        String path = cursor.getString(1);
        return FileUtils.parseFileInfo(path, false);
    }

    /**
     * Storing the delete task in task lets onDestroy cancel it, as it would the load.
     */
    void startClean(int count) {
        deleteCount = count;
        task = new DeletePicsTask(this).execute();
    }

    /**
     * Either adds every position not yet selected or clears the selection, then redraws the grid
     * and the bottom bar. For example, with 4 pictures and positions 0 and 3 checked, positions 1
     * and 2 are added.
     */
    public void selectAll(boolean isChecked) {
        if (isChecked) {
            //全选
            int pos = 0;
            final int all = picFiles.size();
            while (pos < all) {
                if (!checkedItems.containsKey(pos)) {
                    checkedItems.put(pos, picFiles.get(pos));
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

    public static PicManagerFragment getInstance() {
        if (instance == null) {
            instance = new PicManagerFragment();
        }
        return instance;
    }

    /**
     * Appends to the given picFiles without clearing it first. An empty cursor adds nothing,
     * because moveToFirst returns false.
     */
    public void collectPics(Cursor cursor, ArrayList<ApkInfo> picFiles) {
        if (cursor.moveToFirst()) {
            do {
                ApkInfo picFile = toPicFile(cursor);
                if (picFile != null) {
                    picFiles.add(picFile);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * 初始化控件
     *
     * @param parentView 控件所在布局对象
     */
    private void initViews(View parentView) {
        this.scanProgress = parentView.findViewById(R.id.scan_progress);
        this.loadingView = parentView.findViewById(R.id.fl_loading);
        this.bottomDeleteView = parentView.findViewById(R.id.bottom_delete);
        this.deleteButton = parentView.findViewById(R.id.btn_bottom_delete);
        deleteButton.setText(String.format(getActivity().getResources().getString(R.string.file_delete_withdata), FileUtils.formatSize(0L)));
        this.gridView = parentView.findViewById(R.id.ducuments_recyclerview);
        this.noDataView = parentView.findViewById(R.id.no_data);
        TextView tv_no_data = (TextView) noDataView.findViewById(R.id.tv_no_data);
        tv_no_data.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_type_document, 0, 0);
        tv_no_data.setText("没有任何图片");
        // Created before the adapter is attached, because getView reads it.
        this.checkedItems = new HashMap<>();
        this.adapter = new PicAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    class PicViewHolder {
        CheckBox checkBox;
        ImageView icon;
    }

    class PicAdapter extends BaseAdapter {
        final PicManagerFragment fragment = PicManagerFragment.this;
        private LayoutInflater inflater;
        Context context;


        public PicAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return picFiles.size();
        }

        @Override
        public Object getItem(int i) {
            return picFiles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            PicViewHolder holder;
            if (convertView == null) {
                holder = new PicViewHolder();
                // Inflated against the grid without attaching, so the item layout's own parameters
                // apply.
                convertView = inflater.inflate(R.layout.pictures_item, viewGroup, false);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.picture_checked);
                holder.icon = (ImageView) convertView.findViewById(R.id.picture_img);
                holder.icon.setAdjustViewBounds(false);
                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
            }
            // Loads the picture from a file URI built from its path into the row's image view.
            ImageLoader.getInstance().displayImage("file:///" + ((ApkInfo) getItem(i)).filePath, holder.icon, DisplayImageOptions.createSimple());
            // The check state comes from checkedItems, so a recycled cell shows the state of its
            // new position.
            holder.checkBox.setChecked(checkedItems.containsKey(i));
            holder.checkBox.setTag(Integer.valueOf(i));
            holder.checkBox.setOnClickListener(new CheckBoxClickListener());
            return convertView;
        }
    }

    /**
     * Adds or removes the cell's entry in checkedItems to match its check box; the tag holds the
     * position that getView set.
     */
    class CheckBoxClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CheckBox ck = (CheckBox) v;
            int _pos = (int) ck.getTag();
            if (ck.isChecked()) {
                if (!checkedItems.containsKey(_pos)) {
                    checkedItems.put(_pos, picFiles.get(_pos));
                }
            } else {
                if (checkedItems.containsKey(_pos)) {
                    checkedItems.remove(_pos);
                }
            }
            updateBottomBar(getActivity());
        }
    }

    class LoadPicsTask extends AsyncTask<Void, Void, ArrayList<ApkInfo>> {
        // Taken on the UI thread: the fragment may be detached before the load runs.
        final Context context = getActivity();

        @Override
        protected ArrayList<ApkInfo> doInBackground(Void... voids) {
            // Runs on the worker thread. The images go to a new list, which onPostExecute makes
            // picFiles before message 1 lets the UI read them.
            mediaStore = new MediaStoreHelper(context);
            mediaStore.init();
            QueryOptions queryOptions = new QueryOptions();
            queryOptions.build();
            Cursor cursor = mediaStore.query(MediaStoreHelper.MediaType.Picture, QueryOptions.SortMethod.date);
            ArrayList<ApkInfo> found = new ArrayList<>();
            collectPics(cursor, found);
            // The cursor is closed once its rows have been copied into found.
            cursor.close();
            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<ApkInfo> found) {
            // The list is assigned here on the UI thread, so the adapter reads it only once it is
            // complete.
            picFiles = found;
            adapter.notifyDataSetChanged();
            handler.sendEmptyMessageDelayed(1, 0);
        }
    }


    /**
     * 计算已选择对象的总大小
     *
     * @param context 上下文对象
     */
    void updateBottomBar(Context context) {
        //统计选中对象占用的存储空间大小
        long deletesize = 0;
        //遍历选中对象集合
        Iterator<Map.Entry<Integer, ApkInfo>> iter = checkedItems.entrySet().iterator();
        // The loop ends early if picFiles is null, leaving the sum at what it had reached so far.
        while (iter.hasNext()) {
            if (picFiles == null) {
                break;
            }
            Map.Entry<Integer, ApkInfo> entry = iter.next();
            if (entry == null) {
                continue;
            }
            //获取每个选中项对应的实体对象
            ApkInfo file = entry.getValue();
            // For example, selected pictures of 800 and 1200 bytes give a total of 2000.
            deletesize += file.fileSize;
        }

        //判断是否已经选中一项或多项
        boolean enable = checkedItems.size() != 0;
        //更新状态栏全选的状态
        if (checkedItems.size() == picFiles.size()) {
            ((PicManagerActivity) getActivity()).setSelectAllChecked(true);
        } else {
            ((PicManagerActivity) getActivity()).setSelectAllChecked(false);
        }
        //设置删除按钮是否能点击
        deleteButton.setEnabled(enable);
        //更改删除按钮的文字提示
        String deleteString = context.getResources().getString(
                R.string.file_delete_withdata);
        // The label shows the formatted total, for example the 2000 bytes above.
        deleteButton.setText(String.format(deleteString, FileUtils.formatSize(deletesize)));
        ((PicManagerActivity) getActivity()).refreshSelectAllText();


        // The title shows the selection count, or the fixed screen title when nothing is selected.
        if (checkedItems.size() != 0) {

            ((PicManagerActivity) getActivity()).setTitleText(getString(R.string.selected_num, checkedItems.size()));

        } else {

            ((PicManagerActivity) getActivity()).setTitleText("图片清理");
        }
    }

    /**
     * Builds a new dialog each time and keeps it in deleteDialog so that both listeners can
     * dismiss it.
     */
    private void showDeleteDialog(final int count, final Activity context) {
        deleteDialog = FileUtils.createDialog(context, R.layout.dialog_filedelete, "提示",
                getString(R.string.check_delete, count), "确定", "取消", new PicDeleteClickListener(this, count), new DismissDialogListener(this));
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }
}

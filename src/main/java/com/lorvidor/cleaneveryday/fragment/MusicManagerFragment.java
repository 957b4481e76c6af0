/*
 * Lists audio files from the media store and lets the user select and delete them. onCreateView
 * builds the views and starts LoadMusicTask. That task queries music sorted by size on a worker
 * thread and parses each row into an ApkInfo. Back on the UI thread it swaps the result into
 * musics and posts message 1 to the handler. Checkbox clicks and select-all fill selectedItems,
 * keyed by list index, and updateDeleteState then sums their sizes onto the delete button and
 * updates the activity's title and select-all state. Confirming the dialog stores the count and
 * runs MusicDeleteTask, and onDestroy cancels the task and clears the handler and both
 * collections.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.lorvidor.cleaneveryday.MusicManagerActivity;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.data.MediaStoreHelper;
import com.lorvidor.cleaneveryday.data.QueryOptions;
import com.lorvidor.cleaneveryday.version.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MusicManagerFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    MusicAdapter adapter;
    ListView listView;

    View bottomDeleteView;
    protected View loadingView;
    View noDataView;
    private TextView deleteButton;
    TextView scanProgress;

    /**
     * Keys are positions in musics, so an entry only matches its row while musics keeps its order;
     * the adapter reads this map to set each checkbox.
     */
    Map<Integer, ApkInfo> selectedItems;// 选中的音乐列表
    Dialog progressDialog;
    Dialog confirmDialog;

    ArrayList<ApkInfo> musics = new ArrayList<>();// 包含音乐信息的列表
    boolean firstLoad = true;

    /**
     * Holds a number of selected items, not bytes; startDeleteTask sets it and onDestroy puts it
     * back to 0.
     */
    long deleteCount = 0;
    Handler handler;
    /**
     * Shared by newInstance and getInstance: newInstance always replaces it, getInstance creates
     * one only when none exists yet.
     */
    private static MusicManagerFragment instance;
    private MediaStoreHelper musicDataSource;
    /**
     * The scan, then each delete; cancelled when the screen goes, so no result reaches it.
     */
    AsyncTask<Void, Void, ?> task;

    public MusicManagerFragment() {
        // Built in the constructor, so it already exists when LoadMusicTask finishes and posts to
        // it.
        handler = new MusicManagerHandler(this);
    }

    class LoadMusicTask extends AsyncTask<Void, Void, ArrayList<ApkInfo>> {
        // Taken on the UI thread: the fragment may be detached before the load runs.
        final Context context = getActivity();

        @Override
        protected ArrayList<ApkInfo> doInBackground(Void... args) {

            // The helper is initialised before the query and kept in musicDataSource; the cursor
            // is closed below once collectMusics has walked every row.
            musicDataSource = new MediaStoreHelper(context);
            musicDataSource.init();
            QueryOptions options = new QueryOptions();
            options.build();
            // Asks for the Music media type ordered by the size field.
            Cursor cursor = musicDataSource.query(MediaStoreHelper.MediaType.Music, QueryOptions.SortField.size);
            // A new list is filled here, off the main thread; onPostExecute makes it musics.
            ArrayList<ApkInfo> found = new ArrayList<>();
            collectMusics(cursor, found);
            cursor.close();

            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<ApkInfo> found) {
            // Runs on the UI thread, so replacing musics and notifying the adapter here cannot
            // overlap with getView reading the list.
            musics = found;
            adapter.notifyDataSetChanged();
            // A zero delay still queues message 1, so the handler sees it only after this callback
            // has returned.
            handler.sendEmptyMessageDelayed(1, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is told how many rows are selected, e.g. 3 for three checked rows.
        if (v.getId() == R.id.btn_bottom_delete) {
            showDeleteConfirm(selectedItems.size(), getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exhibit_item_fragment, container, false);
        initViews(rootView);

        // Kept in task so onDestroy can cancel the load if the screen goes first.
        task = new LoadMusicTask().execute();
        loadingView.setVisibility(View.VISIBLE);

        deleteButton.setOnClickListener(this);
        bottomDeleteView.setVisibility(View.VISIBLE);
        // Stays disabled until updateDeleteState sees at least one selected row.
        deleteButton.setEnabled(false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            // cancel(false) lets a running doInBackground finish, but onPostExecute is then not
            // called, so musics is not set again after being dropped below.
            task.cancel(false);
        }
        // Drops every pending message and callback so none reach the destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        // Both lists are dropped here, and firstLoad and deleteCount go back to their defaults.
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
        if (musics != null) {
            musics.clear();
            musics = null;
        }
        firstLoad = true;
        deleteCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MusicManagerFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MusicManagerFragment");
    }

    /**
     * Always builds a fresh fragment and makes it the shared instance, whereas getInstance reuses
     * an existing one.
     */
    public static MusicManagerFragment newInstance() {
        if (instance != null) {
            instance = null;
        }
        instance = new MusicManagerFragment();
        return instance;
    }

    // Lets the listener classes in this package reach the private methods below.
    static void requestRefresh(MusicManagerFragment fragment, Context context) {
        fragment.updateDeleteState(context);
    }

    static void requestDelete(MusicManagerFragment fragment, int count) {
        fragment.startDeleteTask(count);
    }

    private ApkInfo parseMusic(Cursor cursor) {
        // Returns null for a missing or empty cursor, which collectMusics skips.
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        // Column 1 is read by position, while the duration column is looked up by name and throws
        // if it is absent.
        String data = cursor.getString(1);
        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        return FileUtils.createVideoInfo(data, duration);
    }

    private void startDeleteTask(int selectMusic) {
        // The item count passed in, e.g. 3 when three rows are selected.
        deleteCount = selectMusic;
        // Replaces task, so onDestroy now cancels the delete rather than the finished load.
        task = new MusicDeleteTask(this).execute();
    }

    public static MusicManagerFragment getInstance() {
        if (instance == null)
            instance = new MusicManagerFragment();
        return instance;
    }

    public void setAllSelected(boolean isAllSelected) {
        // Selecting all adds each index not yet in the map, so existing entries keep their
        // objects; deselecting empties the map. Either way the rows are redrawn and the button,
        // title and select-all state are refreshed.
        if (isAllSelected) {
            final int musicNum = musics.size();
            for (int i = 0; i < musicNum; i++) {
                if (!selectedItems.containsKey(i)) {
                    selectedItems.put(i, musics.get(i));
                }
            }
        } else {
            selectedItems.clear();
        }
        adapter.notifyDataSetChanged();
        updateDeleteState(getActivity());
    }

    /**
     * Walks every row from the first into musics, and an empty cursor adds nothing. Rows that
     * parse to null are dropped, so indices in musics need not match cursor positions.
     */
    public void collectMusics(Cursor cursor, ArrayList<ApkInfo> musics) {
        if (cursor.moveToFirst()) {
            do {

                ApkInfo m = parseMusic(cursor);
                if (m != null)
                    musics.add(m);
            } while (cursor.moveToNext());
        }
    }

    private void initViews(View root) {
        scanProgress = (TextView) root.findViewById(R.id.scan_progress);
        loadingView = root.findViewById(R.id.fl_loading);
        bottomDeleteView = root.findViewById(R.id.bottom_delete);
        deleteButton = (TextView) root.findViewById(R.id.btn_bottom_delete);

        deleteButton.setText(String.format(getActivity().getResources().getString(R.string.file_delete_withdata),
                FileUtils.formatSize(0L)));

        listView = (ListView) root.findViewById(R.id.ducuments_recyclerview);
        noDataView = root.findViewById(R.id.no_data);

        TextView tvExpertIntroduction = (TextView) noDataView.findViewById(R.id.tv_no_data);
        tvExpertIntroduction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_type_document, 0, 0); // 设置顶部图标
        tvExpertIntroduction.setText("没有任何音乐");

        selectedItems = new HashMap<>();
        adapter = new MusicAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void updateDeleteState(Context context) {
        // Sums fileSize over the selected entries, e.g. files of 2 MB and 3 MB show 5 MB on the
        // button.
        Iterator<Map.Entry<Integer, ApkInfo>> it = selectedItems.entrySet().iterator();
        long count = 0;
        while (it.hasNext() && musics != null) {
            Map.Entry<Integer, ApkInfo> entry = it.next();
            if (entry == null) {
                continue;
            }
            count += entry.getValue().fileSize;
        }
        // The button is enabled only when at least one row is selected.
        boolean canDelete = selectedItems.size() == 0 ? false : true;
        // Select-all is ticked only when the selection covers every loaded row, e.g. 10 of 10.
        if (selectedItems.size() == musics.size()) {// 已经全选
            ((MusicManagerActivity) getActivity()).setSelectAllChecked(true);
        } else {
            ((MusicManagerActivity) getActivity()).setSelectAllChecked(false);
        }
        deleteButton.setEnabled(canDelete);
        String delete = context.getResources().getString(R.string.file_delete_withdata);
        deleteButton.setText(String.format(delete, FileUtils.formatSize(count)));

        ((MusicManagerActivity) getActivity()).refreshSelectAllText();
        // The title shows the selected count, and falls back to the plain screen name when nothing
        // is selected.
        if (selectedItems.size() != 0) {

            ((MusicManagerActivity) getActivity()).setTitleText(getString(R.string.selected_num, selectedItems.size()));
        } else {
            ((MusicManagerActivity) getActivity()).setTitleText("音乐清理");
        }
    }

    /**
     * Renders musics row by row and reads the fragment's fields on each call, so a swapped list
     * shows up after notifyDataSetChanged.
     */
    class MusicAdapter extends BaseAdapter {
        final MusicManagerFragment fragment = MusicManagerFragment.this;
        Context context;
        private LayoutInflater inflater;

        public MusicAdapter(Context context) {
            inflater = LayoutInflater.from(context); // 获取系统服务显示该视图
            this.context = context;
        }

        @Override
        public int getCount() {
            // 数量就是musics列表的长度
            return musics.size();
        }

        @Override
        public Object getItem(int position) {
            return musics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MusicViewHolder holder = null;
            // A recycled row brings its holder in its tag, so findViewById runs only for newly
            // inflated rows.
            if (convertView == null) {
                holder = new MusicViewHolder();
                convertView = inflater.inflate(R.layout.musics_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.music_name);
                holder.size = (TextView) convertView.findViewById(R.id.music_size);
                holder.duration = (TextView) convertView.findViewById(R.id.music_duration);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.music_checked);
                holder.picture = (ImageView) convertView.findViewById(R.id.music_pic);
                convertView.setTag(holder);
            } else {
                holder = (MusicViewHolder) convertView.getTag();
            }
            String name = ((ApkInfo) getItem(position)).fileName;
            holder.name.setText(name);

            long sizes = ((ApkInfo) getItem(position)).fileSize;
            holder.size.setText(FileUtils.formatSize(sizes));

            // Passing -1 as the first value takes the plain branch of buildSizeLabel, so only the
            // formatted duration is shown.
            SpannableStringBuilder ssb = buildSizeLabel(-1, ((ApkInfo) getItem(position)).duration);

            holder.duration.setText(ssb);
            // Rows are recycled, so the checked state is reset from selectedItems on every bind;
            // the tag carries the position that the listener reads back.
            holder.checkBox.setChecked(selectedItems.containsKey(position));
            holder.checkBox.setTag(position);
            holder.checkBox.setOnClickListener(new CheckBoxListener(this));

            return convertView;
        }

        /**
         * With a positive first value the label reads first/second, both formatted as durations,
         * with the first part red; otherwise only the second value is shown.
         */
        private SpannableStringBuilder buildSizeLabel(int selectedSize, int totalSize) {
            SpannableStringBuilder ssbBuilder;
            String builder;
            if (selectedSize > 0) {
                String selectedSizes = FileUtils.formatDuration(selectedSize);
                String totalSizes = FileUtils.formatDuration(totalSize);
                builder = selectedSizes + "/" + totalSizes;
                ssbBuilder = new SpannableStringBuilder(builder);

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                // The span covers exactly the first part's characters; EXCLUSIVE_INCLUSIVE also
                // stretches it over any text inserted at its end.
                ssbBuilder.setSpan(colorSpan, 0, selectedSizes.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                builder = FileUtils.formatDuration(totalSize);
                ssbBuilder = new SpannableStringBuilder(builder);
            }

            return ssbBuilder;
        }
    }

    /**
     * Back or a touch outside also closes the dialog; the confirm button's listener is handed num
     * for the delete.
     */
    private void showDeleteConfirm(int num, Activity context) {

        confirmDialog = FileUtils.createDialog(context, R.layout.dialog_filedelete, "提示", getString(R.string.check_delete, num),
                "确定", "取消", new MusicConfirmListener(this, num), new DismissListener(this));
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    /**
     * Holds one row's views; getView stores it in the row's tag.
     */
    class MusicViewHolder {
        TextView name;
        TextView duration;
        TextView size;
        CheckBox checkBox;
        ImageView picture;
    }

}

/*
 * Lists the device's videos from the media store in a checkable list and deletes the chosen ones.
 * onCreateView builds the views and starts LoadVideosTask, which queries videos sorted by size in
 * the background and turns each row into an ApkInfo. On the UI thread it then swaps the result
 * into videoList and sends message 1 to uiHandler. selectedVideos maps a list position to its
 * entry, and selectAll, the row checkboxes and updateDeleteState keep it in step with the delete
 * button, the host activity's title and its select-all box. The delete button opens a confirm
 * dialog, deleteVideos starts VideoCleanTask, and onDestroy cancels work and clears the shared
 * state.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.lorvidor.cleaneveryday.VideoManagerActivity;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.data.MediaStoreHelper;
import com.lorvidor.cleaneveryday.data.QueryOptions;
import com.lorvidor.cleaneveryday.version.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class VideoManagerFragment extends Fragment implements View.OnClickListener{
    private View rootView;
    ListView listView;
    TextView deleteButton;
    TextView scanProgressView;
    protected View loadingView;
    View bottomDeleteView;
    VideoListAdapter adapter;
    /**
     * The adapter reads this list directly; onPostExecute replaces it and onDestroy clears it and
     * sets it to null.
     */
    ArrayList<ApkInfo> videoList = new ArrayList<>();

    View noDataView;
    /**
     * The keys are positions in videoList. initViews creates the map, so it is null before the
     * first onCreateView and again after onDestroy.
     */
    Map<Integer, ApkInfo> selectedVideos;
    private MediaStoreHelper mediaLoader;
    Handler uiHandler = new VideoManagerHandler(this);
    Dialog progressDialog;
    Dialog deleteDialog;
    /**
     * The scan, then each delete; cancelled when the screen goes, so no result reaches it.
     */
    AsyncTask<Void, Void, ?> task;

    /**
     * onDestroy resets this to true; nothing in this class reads it.
     */
    boolean firstLoad = true;
    /**
     * Holds the count last passed to deleteVideos; onDestroy resets it to 0.
     */
    long selectedCount = 0;
    /**
     * The one shared reference behind both newInstance and getInstance.
     */
    private static VideoManagerFragment instance;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_bottom_delete:
                // The dialog's count is the number of selected entries, not the number of rows.
                showDeleteConfirm(selectedVideos.size(), getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exhibit_item_fragment, container, false);
        initViews(rootView);
        // initViews must run first, because onPostExecute notifies the adapter that initViews
        // creates.
        task = new LoadVideosTask().execute();
        loadingView.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
        bottomDeleteView.setVisibility(View.VISIBLE);
        // The button stays off until updateDeleteState finds a non-empty selection.
        deleteButton.setEnabled(false);
        return rootView;
    }
    class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<ApkInfo>> {
        // Taken on the UI thread, so the helper has a context even if the fragment is detached.
        final Context context = getActivity();

        @Override
        protected ArrayList<ApkInfo> doInBackground(Void... params) {
            // mediaLoader is assigned on the background thread, each time a load runs.
            mediaLoader = new MediaStoreHelper(context);
            mediaLoader.init();
            QueryOptions options = new QueryOptions();
            options.build();
            Cursor cursor = mediaLoader.query(MediaStoreHelper.MediaType.Video
                    , QueryOptions.SortField.size);
            // A new list is filled here; onPostExecute makes it videoList, so message 1 follows a
            // complete load.
            ArrayList<ApkInfo> found = new ArrayList<>();
            // Every row is read before the cursor is closed on the next line.
            collectVideos(cursor, found);
            cursor.close();
            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<ApkInfo> found) {
            videoList = found;
            adapter.notifyDataSetChanged();
            // A delay of 0 still goes through the queue, so the message is handled after this
            // callback returns.
            uiHandler.sendEmptyMessageDelayed(1, 0);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            // With false, a running doInBackground is not interrupted; Android then calls
            // onCancelled instead of onPostExecute.
            task.cancel(false);
        }
        // A null token removes every pending message and callback, so a queued message 1 is not
        // delivered after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        if (selectedVideos != null) {
            selectedVideos.clear();
            selectedVideos = null;
        }
        if (videoList != null) {
            videoList.clear();
            // Only a later onPostExecute gives the fragment a list again.
            videoList = null;
        }
        firstLoad = true;
        selectedCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoManagerFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoManagerFragment");
    }

    /**
     * Always builds a new fragment and stores it, so later getInstance calls return this one.
     */
    public static VideoManagerFragment newInstance(){
        if(instance != null){
            instance = null;
        }
        instance = new VideoManagerFragment();
        return instance;
    }
    private ApkInfo readVideoInfo(Cursor cursor) {
        // An empty cursor yields null, and collectVideos skips nulls.
        if (cursor == null || cursor.getCount() == 0){
            return null;
        }
        // Column 1 is taken as the file path, while duration is looked up by column name.
        String path = cursor.getString(1);
        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        return FileUtils.createVideoInfo(path, duration);
    }
    void deleteVideos(int num) {
        selectedCount = num;
        task = new VideoCleanTask(this).execute();
    }
    /**
     * Creates a fragment only when none is stored yet; otherwise returns the stored one.
     */
    public static VideoManagerFragment getInstance(){
        if(instance == null){
            instance = new VideoManagerFragment();
        }
        return instance;
    }


    public void selectAll(boolean isSelected) {
        if(isSelected){
            // Fills positions 0 to size-1 and keeps existing keys. With 3 rows and {1} selected,
            // it adds 0 and 2.
            for(int i = 0, size = videoList.size();i < size;i++){
                if(!selectedVideos.containsKey(i)){
                    selectedVideos.put(i, videoList.get(i));
                }
            }
        }else{
            selectedVideos.clear();
        }
        // The redraw makes every checkbox reflect the map before the button and title are updated.
        adapter.notifyDataSetChanged();
        updateDeleteState(getActivity());
    }
    /**
     * Adds the rows to videoList; an empty cursor fails moveToFirst, so nothing is added.
     */
    public void collectVideos(Cursor cursor, ArrayList<ApkInfo> videoList) {
        // The do-while processes the first row before moveToNext advances.
        if (cursor.moveToFirst()) {
            do {
                ApkInfo filterInfo = readVideoInfo(cursor);
                if (filterInfo != null) {
                    videoList.add(filterInfo);
                }
            } while (cursor.moveToNext());
        }
    }
    private void initViews(View rootView) {
        scanProgressView = (TextView) rootView.findViewById(R.id.scan_progress);
        loadingView = rootView.findViewById(R.id.fl_loading);
        bottomDeleteView = rootView.findViewById(R.id.bottom_delete);
        deleteButton = (TextView) rootView.findViewById(R.id.btn_bottom_delete);
        // The label starts at the formatted size 0 until a selection is made.
        deleteButton.setText(String.format(getActivity().getResources().getString(R.string.file_delete_withdata), FileUtils.formatSize(0L)));

        listView = (ListView) rootView.findViewById(R.id.ducuments_recyclerview);
        noDataView = rootView.findViewById(R.id.no_data);
        TextView textView = (TextView) noDataView.findViewById(R.id.tv_no_data);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_type_document, 0, 0);
        textView.setText("没有任何视频");
        // A new empty selection map is made on every view creation.
        selectedVideos = new HashMap<Integer, ApkInfo>();
        // The adapter is built after the map exists, because getView reads selectedVideos.
        adapter = new VideoListAdapter(getActivity());
        listView.setAdapter(adapter);
    }
    class VideoListAdapter extends BaseAdapter{
        /**
         * Gives code outside this adapter access to the enclosing fragment.
         */
        final VideoManagerFragment fragment = VideoManagerFragment.this;
        private LayoutInflater inflater;
        Context context;
        public VideoListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }
        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public Object getItem(int pos) {
            return videoList.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoViewHolder holder = null;
            if(null == convertView){
                holder = new VideoViewHolder();
                convertView = inflater.inflate(R.layout.videos_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.video_name);
                holder.sizeView = (TextView) convertView.findViewById(R.id.video_size);
                holder.durationView = (TextView) convertView.findViewById(R.id.video_duration);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.video_checked);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.video_pic);
                convertView.setTag(holder);
            }else{
                holder = (VideoViewHolder) convertView.getTag();
            }
            // The thumbnail loads from a file URI built from the entry's path and passed to the
            // image loader as a string.
            Uri uri = Uri.fromFile(new File(videoList.get(position).filePath));
            ImageLoader.getInstance().displayImage(uri + "", holder.thumbnail, DisplayImageOptions.createSimple());
            holder.nameView.setText(videoList.get(position).fileName);
            holder.sizeView.setText(FileUtils.formatSize(videoList.get(position).fileSize));
            // Passing -1 takes the else branch, so only the duration is shown.
            SpannableStringBuilder sizeTotal = buildSizeLabel(-1, videoList.get(position).duration);
            holder.durationView.setText(sizeTotal);
            // The checked state comes from the map, not from the recycled view, so reused rows
            // show their own selection.
            holder.checkBox.setChecked(selectedVideos.containsKey(position));
            holder.checkBox.setTag(position);
            // A new listener is set on each bind, and the tag set just above carries the row's
            // current position.
            holder.checkBox.setOnClickListener(new VideoCheckListener(this));
            return convertView;
        }
        // When append is positive, shows "append/total" with the first part in red.
        private SpannableStringBuilder buildSizeLabel(int append, int total) {
            String sizeTotal = "";
            SpannableStringBuilder builder;
            if (append > 0) {
                sizeTotal = FileUtils.formatDuration(append);
                String totalStr = FileUtils.formatDuration(total);
                builder = new SpannableStringBuilder(sizeTotal + "/" + totalStr);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                builder.setSpan(redSpan, 0, sizeTotal.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                sizeTotal = FileUtils.formatDuration(total);
                builder = new SpannableStringBuilder(sizeTotal);
            }
            return builder;
        }
    }
    void updateDeleteState(Context context) {
        long totalSize = 0;
        // Sums fileSize over the selection: two selected entries of 100 and 250 give 350, which is
        // passed to formatSize.
        for (Iterator<Entry<Integer, ApkInfo>> it = selectedVideos.entrySet().iterator(); it.hasNext();) {
            // After onDestroy has set videoList to null, summing stops.
            if (videoList == null){
                break;
            }
            Entry<Integer, ApkInfo> entry = it.next();
            if(entry==null){
                continue;
            }

            totalSize += entry.getValue().fileSize;
        }
        boolean enabled = true;
        if (selectedVideos.size() == 0) {
            enabled = false;
        }
        // This compares sizes, not contents: with no rows and no selection both sizes are 0, so
        // the box is checked. The host activity must be a VideoManagerActivity, or these casts
        // fail.
        if (selectedVideos.size() == videoList.size()){
            ((VideoManagerActivity)getActivity()).setSelectAllChecked(true);
        }
        else{
            ((VideoManagerActivity)getActivity()).setSelectAllChecked(false);
        }
        deleteButton.setEnabled(enabled);
        String resStr = context.getResources().getString(R.string.file_delete_withdata);
        deleteButton.setText(String.format(resStr, FileUtils.formatSize(totalSize)));
        ((VideoManagerActivity)getActivity()).updateTitleBar();
        // The title shows the selection count when something is selected and fixed text otherwise.
        if (selectedVideos.size() != 0){
            ((VideoManagerActivity)getActivity()).setTitleText(getString(R.string.selected_num, selectedVideos.size()));
        }
        else{
            ((VideoManagerActivity)getActivity()).setTitleText("视频清理");
        }
    }
    /**
     * Holds a row's views on its tag, so recycled rows skip findViewById.
     */
    class VideoViewHolder {
        ImageView thumbnail;
        TextView nameView;
        TextView durationView;
        TextView sizeView;
        CheckBox checkBox;
    }
    /**
     * The click listener receives the count. Back and outside taps both dismiss the dialog without
     * deleting through that listener.
     */
    private void showDeleteConfirm(final int count, Activity activity) {
        deleteDialog = FileUtils.createDialog(activity, R.layout.dialog_filedelete,"提示", getString(R.string.check_delete, count)
                , "确定", "取消", new VideoItemClickListener(this, count), new VideoDialogDismissListener(this));
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }
}

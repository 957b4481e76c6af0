/*
 * Lists each file under external storage whose name ends in .apk and lets the user select and
 * delete them. onCreateView builds the views and starts LoadApksTask, which walks the storage tree
 * off the UI thread through scanApkFiles, posting each directory path to the handler, then turns
 * paths into ApkInfo entries and hands them to apkList on the UI thread. Selection lives in
 * selectedApks, keyed by list position, and refreshSelection rebuilds the delete button, title and
 * select-all state of the host ApkManagerActivity from it. A delete goes through a confirm dialog
 * whose listener calls requestDelete, which starts ApkCleanTask.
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
import com.lorvidor.cleaneveryday.ApkManagerActivity;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApkManagerFragment extends Fragment implements View.OnClickListener
{
  /**
   * Replaced whole by onPostExecute rather than appended to; the adapter reads this field on every
   * call, and positions in selectedApks are indexes into it.
   */
  ArrayList<ApkInfo> apkList =new ArrayList();

  /**
   * Keys are adapter positions, values the ApkInfo at that position; created in initViews, so it
   * must not be touched before onCreateView runs.
   */
  Map<Integer, ApkInfo> selectedApks;
  /**
   * Set by deleteSelected just before ApkCleanTask starts; set back to 0 in onDestroy.
   */
  long pendingCount =0;
  protected View loadingView;
  boolean firstLoad =true;
  View noDataView;
  TextView progress;
  TextView deleteButton;
  ListView listView;
  View bottomDeleteBar;
  ApkAdapter adapter;
  Dialog deleteDialog, tipDialog;
  /**
   * The scan, then each delete; cancelled when the screen goes, so no result reaches it.
   */
  AsyncTask<Void, Void, ?> task;
  /**
   * Shared fragment handed out by getInstance; resetInstance always replaces it with a new one.
   */
  private static ApkManagerFragment instance;

  /**
   * The handler receives what=0 with a directory path for each directory the scan enters, and
   * what=1 once the loaded list is in place.
   */
  Handler handler = new ApkManagerHandler(this);
  private View rootView;

  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.btn_bottom_delete:
        // The count is the selection size at the moment of the click; it goes into both the dialog
        // text and its confirm listener.
        showDeleteConfirm(selectedApks.size(), getActivity());
      break;
    }
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = inflater.inflate(R.layout.exhibit_item_fragment, container, false);
    initViews(rootView);
    // onPostExecute is posted to the UI thread and can only run after this method returns, so the
    // view setup below is always done before results arrive.
    task = new LoadApksTask().execute();
    loadingView.setVisibility(View.VISIBLE);
    deleteButton.setOnClickListener(this);

    bottomDeleteBar.setVisibility(View.VISIBLE);
    // Stays disabled until refreshSelection finds at least one selected entry.
    deleteButton.setEnabled(false);
    return rootView;
  }
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // cancel(false) lets a running doInBackground finish but keeps onPostExecute from being
    // called, so no result is applied to this destroyed fragment.
    if (task != null) {
      task.cancel(false);
    }
    // Drops queued scan-progress and load-finished messages so the handler does not act on this
    // fragment after destruction.
    handler.removeCallbacksAndMessages(null);
    if (selectedApks != null)
    {
      selectedApks.clear();
      selectedApks = null;
    }
    if (apkList != null)
    {
      this.apkList.clear();
      apkList = null;
    }
    // Puts the flag and the pending count back to their starting values.
    firstLoad = true;
    pendingCount = 0L;
  }

  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPageEnd("ApkManagerFragment");
  }
  public void onResume()
  {
    super.onResume();
    MobclickAgent.onPageStart("ApkManagerFragment");
  }

  /**
   * Unlike getInstance, always builds a fresh fragment and drops the old reference.
   */
  public static ApkManagerFragment resetInstance()
  {
    if (instance != null) {
      instance = null;
    }
    instance = new ApkManagerFragment();
    return instance;
  }

  // Entry points for the item and dialog listeners, which cannot reach the private methods
  static void requestRefresh(ApkManagerFragment fragment, Context context)
  {
    fragment.refreshSelection(context);
  }

  static void requestDelete(ApkManagerFragment fragment, int count)
  {
    fragment.deleteSelected(count);
  }

  /**
   * With true, adds each position not yet selected and keeps existing entries; with false, clears
   * all. Example: 5 entries with positions 1 and 3 selected, selectAll(true) adds 0, 2 and 4,
   * giving 5 of 5, so refreshSelection checks select-all.
   */
  public void selectAll(boolean value)
  {
    if (value)
    {
      int size = this.apkList.size();
      for (int i = 0; i < size; i++) {
        if (!this.selectedApks.containsKey(Integer.valueOf(i))) {
          this.selectedApks.put(Integer.valueOf(i), this.apkList.get(i));
        }
      }
    }
    else
    {
      this.selectedApks.clear();
    }
    this.adapter.notifyDataSetChanged();
    refreshSelection(getActivity());
  }
  public static ApkManagerFragment getInstance()
  {
    if (instance == null) {
      instance = new ApkManagerFragment();
    }
    return instance;
  }
  /**
   * Assigning the delete task to task means onDestroy cancels this one rather than the finished
   * scan.
   */
  private void deleteSelected(int count)
  {
    pendingCount = count;
    task = new ApkCleanTask(this).execute();
  }

  /**
   * Depth-first walk that fills and returns the list passed in. A file is added when its
   * lowercased name ends in .apk, so Game.APK matches too. Each directory, the starting one
   * included, posts its path before its entries are listed; a directory whose listFiles returns
   * null or nothing ends that branch. Runs on the background thread, so the handler is its only
   * route to the UI.
   */
  public ArrayList<String> scanApkFiles(File dir, ArrayList<String> apkList)
  {
    if (dir.isFile())
    {
      if (dir.getName().toLowerCase().endsWith(".apk")) {
        try {
          apkList.add(dir.getAbsolutePath());
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    else {
      // Message.obtain takes a message from the shared pool; what=0 tags it as a directory path.
      Message msg = Message.obtain();
      msg.what = 0;
      msg.obj = dir.getAbsolutePath();
      this.handler.sendMessage(msg);

      File[] list = dir.listFiles();
      if ((list != null) && (list.length > 0))
        for (File f : list)
          scanApkFiles(f, apkList);
    }
    return apkList;
  }

    /**
     * Finds the views and creates selectedApks and the adapter; the delete button starts with the
     * size text formatted for 0 bytes.
     */
    private void initViews(View view)
    {
      progress = ((TextView)view.findViewById(R.id.scan_progress));
      loadingView = view.findViewById(R.id.fl_loading);
      bottomDeleteBar = view.findViewById(R.id.bottom_delete);
      deleteButton = ((TextView)view.findViewById(R.id.btn_bottom_delete));
      deleteButton.setText(String.format(getActivity().getResources().getString(R.string.file_delete_withdata),
              FileUtils.formatSize(0L)));

      listView = ((ListView)view.findViewById(R.id.ducuments_recyclerview));
      noDataView = view.findViewById(R.id.no_data);
      TextView tv_no_data = (TextView)noDataView.findViewById(R.id.tv_no_data);
      tv_no_data.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.file_type_document, 0, 0);
      tv_no_data.setText("没有任何安装包");
      selectedApks = new HashMap();
      adapter = new ApkAdapter(getActivity());
      listView.setAdapter(adapter);
  }

  /**
   * Sums fileSize over the selected entries, then updates the button, the title and the select-all
   * box. Example: two entries of 1 MB and 2 MB selected gives a button reading the formatted 3 MB
   * and enables it. Select-all is checked only when the selection size equals the list size, which
   * also holds at 0 of 0.
   */
  private void refreshSelection(Context context)
  {
    Iterator iterator = selectedApks.entrySet().iterator();
    long totalSize = 0L;
    while (iterator.hasNext())
    {
      // Stops summing once onDestroy has set apkList to null.
      if (apkList == null) {
        break;
      }
      Map.Entry entry = (Map.Entry)iterator.next();
      if (entry == null) {
        continue;
      }
      totalSize += ((ApkInfo)entry.getValue()).fileSize;
    }
    boolean isSelected = this.selectedApks.size() != 0;
    if (selectedApks.size() == apkList.size())
      ((ApkManagerActivity)getActivity()).setSelectAllChecked(true);
    else
      ((ApkManagerActivity)getActivity()).setSelectAllChecked(false);

    deleteButton.setEnabled(isSelected);

    String deleteText = context.getResources().getString(R.string.file_delete_withdata);
    this.deleteButton.setText(String.format(deleteText, FileUtils.formatSize(totalSize)));
    ((ApkManagerActivity)getActivity()).updateSelectAllText();
    // Shows the selection count in the title while anything is selected, otherwise the plain page
    // title.
    if (this.selectedApks.size() != 0)
      ((ApkManagerActivity)getActivity()).setTitleText(getString(R.string.selected_num, this.selectedApks.size()));
    else
      ((ApkManagerActivity)getActivity()).setTitleText("安装包清理");
  }
  /**
   * Back press and a touch outside both close the dialog; the confirm listener carries the count,
   * the dismiss listener the fragment.
   */
  private void showDeleteConfirm(int selectedCount, Activity activity)
  {
    deleteDialog = FileUtils.createDialog(activity, R.layout.dialog_filedelete, 
            "提示", getString(R.string.check_delete, selectedCount), 
            "确定", "取消",new ApkItemClickListener(this, selectedCount) , 
            new ApkDialogDismissListener(this));
    deleteDialog.setCancelable(true);
    deleteDialog.setCanceledOnTouchOutside(true);
    deleteDialog.show();
  }

  /**
   * Row views looked up once and kept as the row's tag, so a recycled row skips findViewById.
   */
  class ViewHolder
  {
    ImageView icon;
    TextView sizeView;
    TextView nameView;
    TextView durationView;
    CheckBox checkBox;

    ViewHolder(){}
  }

  /**
   * Reads apkList at each call rather than keeping its own copy, so replacing the field and
   * calling notifyDataSetChanged shows the new list.
   */
  class ApkAdapter extends BaseAdapter
  {
    final ApkManagerFragment fragment = ApkManagerFragment.this;
    Context context;
    private LayoutInflater inflater;

    public ApkAdapter(Context context)
    {
      this.inflater = LayoutInflater.from(context);
      this.context = context;
    }

    public int getCount()
    {
      return apkList.size();
    }

    public Object getItem(int position)
    {
      return apkList.get(position);
    }

    public long getItemId(int position)
    {
      return position;
    }

    /**
     * A recycled row reuses its holder; every field is set again because the row still shows the
     * data of the position it last held.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      if (convertView == null)
      {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.apks_item, null);
        holder.nameView = ((TextView)convertView.findViewById(R.id.apk_name));
        holder.sizeView = ((TextView)convertView.findViewById(R.id.apk_size));
        holder.durationView = ((TextView)convertView.findViewById(R.id.apk_duration));
        holder.checkBox = ((CheckBox)convertView.findViewById(R.id.apk_checked));

        holder.icon = ((ImageView)convertView.findViewById(R.id.apk_pic));
        convertView.setTag(holder);
      }else {
        holder = (ViewHolder)convertView.getTag();
      }

      holder.icon.setImageDrawable(((ApkInfo)getItem(position)).icon);
      holder.nameView.setText(((ApkInfo)getItem(position)).fileName);
      holder.sizeView.setText(FileUtils.formatSize(((ApkInfo)getItem(position)).fileSize));

      holder.durationView.setText(FileUtils.formatDate(((ApkInfo)getItem(position)).lastModified, "yyyy/MM/dd HH:mm"));

      // Must be set on each bind, or a recycled row would keep the previous row's check.
      holder.checkBox.setChecked(selectedApks.containsKey(position));

      // The tag carries this row's position to the click listener, which is created fresh on each
      // bind.
      holder.checkBox.setTag(Integer.valueOf(position));
      holder.checkBox.setOnClickListener(new ApkCheckListener(this));

      return convertView;
    }
  }

  class LoadApksTask extends AsyncTask<Void, Void, ArrayList<ApkInfo>>
  {
    // Taken on the UI thread: the fragment may be detached before the scan ends.
    final Context context = getActivity();

    LoadApksTask()
    {
    }

    /**
     * Builds a new apkList, handed to the field on the UI thread; paths for which loadApkInfo
     * returns null are left out.
     */
    protected ArrayList<ApkInfo> doInBackground(Void[] params)
    {
      // foundPaths and allFilePaths end up as the same list, since scanApkFiles returns its
      // argument.
      ArrayList foundPaths = new ArrayList();
      ArrayList allFilePaths = scanApkFiles(Environment.getExternalStorageDirectory(), foundPaths);
      ApkInfo apkInfo;
      ArrayList<ApkInfo> apkList = new ArrayList();
      for (int i = 0; i < allFilePaths.size(); i++)
      {
        apkInfo = FileUtils.loadApkInfo(context, (String)allFilePaths.get(i));
        if (apkInfo == null) {
          continue;
        }
        apkList.add(apkInfo);
      }
      return apkList;
    }

    protected void onPostExecute(ArrayList<ApkInfo> found)
    {
      // Runs on the UI thread; the list is swapped in before the notify, and message 1 is queued
      // so the handler runs after this method returns.
      apkList = found;
      adapter.notifyDataSetChanged();
      handler.sendEmptyMessageDelayed(1, 0L);
    }
  }
}

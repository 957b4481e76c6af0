package com.lorvidor.cleaneveryday.fragment;

import android.app.Activity;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.model.AppInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists the apps AppScanTask found (argument "mAppInfoList") in the chosen order, with their sizes
 * once they arrive; the ticked rows are the ones UninstallActivity uninstalls.
 */
public class UninstallFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
  /** The rows as shown: position to app. */
  static Map<Integer, AppInfo> itemMap = new HashMap<Integer, AppInfo>();
  Activity activity;
  ArrayList<AppInfo> appList;
  public Map<Integer, AppInfo> selectedItems = new HashMap<Integer, AppInfo>();
  private Comparator<AppInfo> comparator = new UninstallCollatorComparator(this);
  private UninstallAdapter adapter;
  private TextView selectedText;

  public UninstallFragment() {
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appList = getArguments().getParcelableArrayList("mAppInfoList");
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    activity = getActivity();
    View rootView = inflater.inflate(R.layout.fragment_uninstall, container, false);
    selectedText = (TextView) rootView.findViewById(R.id.tv_selected_num);
    adapter = new UninstallAdapter(inflater);
    ((ListView) rootView.findViewById(R.id.lv_uninstall)).setAdapter(adapter);
    ((RadioGroup) rootView.findViewById(R.id.rg_sort)).setOnCheckedChangeListener(this);
    loadSizes();
    return rootView;
  }

  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("UninstallFragment");
  }

  /** Apps uninstalled while the system dialog was open leave the list. */
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("UninstallFragment");
    PackageManager pm = activity.getPackageManager();
    Iterator<AppInfo> iterator = appList.iterator();
    while (iterator.hasNext()) {
      try {
        pm.getPackageInfo(iterator.next().packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
        iterator.remove();
      }
    }
    refreshGV(appList);
  }

  public void onCheckedChanged(RadioGroup group, int checkedId) {
    switch (checkedId) {
    case R.id.rb_sort_date:
      comparator = new UninstallDateComparator(this);
      break;
    case R.id.rb_sort_letter:
      comparator = new UninstallLetterComparator(this);
      break;
    case R.id.rb_sort_size:
      comparator = new AppSortComparator(this);
      break;
    default:
      comparator = new UninstallCollatorComparator(this);
    }
    refreshGV(appList);
  }

  /** Asks for each app's size; the list redraws once the callbacks have had time to arrive. */
  private void loadSizes() {
    try {
      Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
      for (AppInfo appInfo : appList) {
        method.invoke(activity.getPackageManager(), appInfo.packageName, new AppSizeObserver(this, appInfo));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    new Handler().postDelayed(new UiPostRunnable(this), 1000L);
  }

  /** Sorts the list, shows it, and keeps the selected apps selected at their new positions. */
  public void refreshGV(List<AppInfo> list) {
    Collections.sort(list, comparator);
    List<AppInfo> selected = new ArrayList<AppInfo>(selectedItems.values());
    selectedItems.clear();
    itemMap.clear();
    for (int i = 0; i < list.size(); i++) {
      itemMap.put(i, list.get(i));
      if (selected.contains(list.get(i))) {
        selectedItems.put(i, list.get(i));
      }
    }
    adapter.notifyDataSetChanged();
    refreshState();
  }

  /** The selected count, and the uninstall button enabled while something is selected. */
  public void refreshState() {
    selectedText.setText(activity.getString(R.string.selected_num, selectedItems.size()));
    activity.findViewById(R.id.btn_uninstall).setEnabled(!selectedItems.isEmpty());
  }

  class UninstallAdapter extends BaseAdapter {
    final UninstallFragment fragment = UninstallFragment.this;
    private final LayoutInflater inflater;

    UninstallAdapter(LayoutInflater inflater) {
      this.inflater = inflater;
    }

    public int getCount() {
      return itemMap.size();
    }

    public Object getItem(int position) {
      return itemMap.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.uninstall_item, parent, false);
      }
      AppInfo appInfo = itemMap.get(position);
      ((ImageView) convertView.findViewById(R.id.iv_app_icon))
          .setImageBitmap(BitmapFactory.decodeByteArray(appInfo.icon, 0, appInfo.icon.length));
      ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(appInfo.appName);
      ((TextView) convertView.findViewById(R.id.tv_app_version))
          .setText(activity.getString(R.string.uninstall_version, appInfo.versionName));
      ((TextView) convertView.findViewById(R.id.tv_app_date)).setText(appInfo.updateDate);
      ((TextView) convertView.findViewById(R.id.tv_app_size)).setText(FileUtils.formatSize(appInfo.size));
      CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_app_checked);
      checkBox.setTag(position);
      checkBox.setChecked(selectedItems.containsKey(position));
      checkBox.setOnClickListener(new UninstallCheckListener(this));
      return convertView;
    }
  }
}

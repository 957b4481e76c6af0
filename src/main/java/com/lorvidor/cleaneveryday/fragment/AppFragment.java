/*
 * Inflates an empty layout and starts AppScanTask with the package manager and this fragment.
 * onCreate first replaces packageNames with the ignored-package list from AppRepository, and
 * onCreateView then calls loadPackages, which refreshes the installed package list before each
 * scan. The scan's results are handled inside AppScanTask.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.model.AppInfo;
import com.lorvidor.cleaneveryday.model.AppRepository;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppFragment extends Fragment
{
  List<PackageInfo> installedPackages;
  List<String> packageNames = new ArrayList();

  ArrayList<AppInfo> appList = new ArrayList();
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Replaces the empty list set at construction.
    packageNames = AppRepository.getInstance().getIgnoredPackages();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.fragment_empty, container, false);
    loadPackages();
    return rootView;
  }
  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPageEnd("AppFragment");
  }

  public void onResume()
  {
    super.onResume();
    MobclickAgent.onPageStart("AppFragment");
  }

  /**
   * Runs on each onCreateView; when an earlier scan already set installedPackages, appList is
   * replaced with a new empty list before the next scan starts.
   */
  private void loadPackages()
  {
    PackageManager pm =getActivity().getPackageManager();
    if (this.installedPackages != null) {
      // An earlier scan keeps its lists; this one fills a new list.
      this.appList = new ArrayList();
    }
    // Flag 0 asks for the basic package data without extra parts such as activities or
    // permissions.
    this.installedPackages = pm.getInstalledPackages(0);
    new AppScanTask(this,pm).execute();
  }
}

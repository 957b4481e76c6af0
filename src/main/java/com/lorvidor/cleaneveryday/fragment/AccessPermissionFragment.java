/*
 * Prompts for notification listener access. initViews sets up the prompt text and its button, and
 * openSettings sends the user to the system screen with a guide toast. onResume asks
 * NotificationManagerActivity.isNotificationAccessEnabled every time the screen returns and swaps
 * in NotificationManagerFragment once that is true. The analytics page events are paired in
 * onResume and onPause under the same page name.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.NotificationManagerActivity;
import com.umeng.analytics.MobclickAgent;

public class AccessPermissionFragment extends Fragment
{
  private View qqLayout;
  private TextView actionButton;
  private boolean hasAccess;

  public static AccessPermissionFragment newInstance()
  {
    // Takes no arguments, so there is no Bundle to restore.
    return new AccessPermissionFragment();
  }

  /**
   * Opens the system notification listener settings screen and shows a guide toast over it.
   */
  final void openSettings()
  {
    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    showTip();
  }

  private void showTip()
  {
    // The text is empty because the toast shows the inflated custom layout instead.
    Toast toast = Toast.makeText(NotificationManagerActivity.appContext, "", Toast.LENGTH_LONG);
    toast.setGravity(Gravity.BOTTOM, 0, 0);
    // Inflated without a parent because the toast supplies its own window.
    View view = LayoutInflater.from(NotificationManagerActivity.appContext).inflate(R.layout.custom_toast_lead, null);

    toast.setView(view);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.show();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_notificationaccess, container, false);

    initViews(view);

    return view;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // The page name must match the one passed to onPageStart for the pair to close.
    MobclickAgent.onPageEnd("AcccessPermissionFragment");
  }
  @Override
  public void onResume()
  {
    super.onResume();

    MobclickAgent.onPageStart("AcccessPermissionFragment");
    // Checked on every resume. After returning from settings with access granted, this fragment is
    // replaced in fl_content by the manager fragment.
    hasAccess = NotificationManagerActivity.isNotificationAccessEnabled();
    if (hasAccess)
    {
      NotificationManagerFragment notificationManagerFragment = NotificationManagerFragment.newInstance();

      // commit is asynchronous, so this fragment keeps running until the transaction executes. The
      // manager fragment is added under the tag "nmFragmentTag".
      getActivity().getSupportFragmentManager().
              beginTransaction()
              .replace(R.id.fl_content,
                      notificationManagerFragment, "nmFragmentTag")
              .commit();

    }
  }

  private void initViews(View view)
  {
    qqLayout = view.findViewById(R.id.rl_qq_btn);
    // Set visible explicitly in code, whatever the layout sets.
    qqLayout.setVisibility(View.VISIBLE);
    actionButton = (TextView)view.findViewById(R.id.btn_bottom_delete);
    TextView descripTip = (TextView)view.findViewById(R.id.tv_desc);
    descripTip.setVisibility(View.VISIBLE);
    descripTip.setText("需要授予极速清理读取通知权限才能使用");
    actionButton.setText("开启功能");
    actionButton.setOnClickListener(new AccessPermissionClickListener(this));
  }
}

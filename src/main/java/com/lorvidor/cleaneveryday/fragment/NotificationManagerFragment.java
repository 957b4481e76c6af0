/*
 * Shows the current notifications of installed non-system apps and clears them in one tap.
 * onCreateView registers a receiver for the update_notification broadcast and starts NLService. It
 * then builds the list from NLService.getCurrentNotifications, skipping ignored packages and this
 * app's own. Each kept notification becomes a NotificationItem with title, text, a time or date
 * label and the app's launcher icon. The clean button empties the list, adds its size to
 * cleanedCount and broadcasts a cancel_all command, and updateView then swaps the count panel for
 * a CleanOverFragment. Each update_notification broadcast reloads the list and the view.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.NLService;
import com.lorvidor.cleaneveryday.model.AppRepository;
import com.lorvidor.cleaneveryday.ui.SGTextView;
import com.lorvidor.cleaneveryday.version.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NotificationManagerFragment extends Fragment implements View.OnClickListener {
    private ListView listView;
    private NotificationAdapter adapter;
    private TextView deleteButton;
    private TextView descText;
    private NotificationReceiver receiver;

    private View countPanel;
    private SGTextView countView;

    private View contentPanel;
    private List<NotificationItem> notifications = new ArrayList<>();
    /**
     * Running total of rows cleared by the button during this fragment's life, handed to
     * CleanOverFragment.
     */
    private long cleanedCount = 0;

    @Override

    public void onClick(View v) {
        // The list is emptied before updateView, so its empty branch shows the clean-over screen
        // with the new total (e.g. 4 cleared rows add 4). The cancel_all broadcast is sent last.
        if (v.getId() == R.id.btn_bottom_delete && notifications != null) {
            cleanedCount += notifications.size();
            notifications.clear();
            adapter.notifyDataSetChanged();

            updateView();
            cancelAllNotifications();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notificationmanager, container, false);

        // init receiver
        receiver = new NotificationReceiver();
        // The receiver listens only for the update_notification action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_notification");
        getActivity().registerReceiver(receiver, filter);

        initViews(root);
        // NLService is started with the listener-service action before the first load;
        // loadNotifications reads whatever NLService holds at that moment.
        Intent intent = new Intent(getActivity(), NLService.class);
        intent.setAction("android.service.notification.NotificationListenerService");
        getActivity().startService(intent);

        loadNotifications();
        adapter.notifyDataSetChanged();

        updateView();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with registerReceiver in onCreateView on the same activity, once per view.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NotificationManagerFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NotificationManagerFragment");
    }

    private void addNotificationItem(android.app.Notification notification, String pkgName) {

        PackageManager pm = getActivity().getPackageManager();
        Bundle extras = notification.extras;

        NotificationItem item = new NotificationItem();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(pkgName);

        // Looks up the package's launcher activities; a package with none returns early, so apps
        // without a launcher entry never appear.
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        if (list.size() == 0) {
            return;
        }

        // The first matching activity's icon stands for the app.
        Drawable icon = list.get(0).loadIcon(pm);

        CharSequence notificationTitle = "";
        CharSequence notificationText = "";

        // A missing title or text gives null, and the item is dropped below. Styled text is kept
        // as it is.
        try {
            notificationTitle = extras.getCharSequence(Notification.EXTRA_TITLE);
            notificationText = extras.getCharSequence(Notification.EXTRA_TEXT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        long time = notification.when;
        String date;
        // Notifications from today show a time, older ones a date.
        if (FileUtils.isToday(time)) {
            date = FileUtils.formatTime(time);
        } else {
            date = FileUtils.formatDate(time);
        }

        item.date = date;
        item.title = notificationTitle;
        item.content = notificationText;

        // getSmallIcon exists from API 23, so older devices keep a null icon and getView falls
        // back to other images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            item.icon = notification.getSmallIcon();
        } else {
            item.icon = null;
        }

        item.bitmap = FileUtils.drawableToBitmap(icon);

        // Only items that have both a title and text are listed.
        if (item.title != null && item.content != null) {
            notifications.add(item);
        }
    }

    class NotificationViewHolder {
        TextView title;
        TextView content;
        TextView date;
        ImageView icon, bmpIcon;
    }

    /**
     * One listed row: bitmap comes from the app's launcher icon, icon from the notification
     * itself.
     */
    class NotificationItem {
        CharSequence title;
        CharSequence content;
        String date;
        Icon icon;
        Bitmap bitmap;
    }

    class NotificationAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public NotificationAdapter(Context context) {
            inflater = LayoutInflater.from(context); // 获取系统服务显示该视图
        }

        @Override
        public int getCount() {
            // 数量就是notifications列表的长度
            return notifications.size();
        }

        @Override
        public Object getItem(int i) {
            return notifications.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            NotificationViewHolder holder = null;
            if (convertView == null) {
                holder = new NotificationViewHolder();
                convertView = inflater.inflate(R.layout.notification_manager_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.bmpIcon = (ImageView) convertView.findViewById(R.id.iv_bmpicon);

                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.date = (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(holder);
            } else {
                holder = (NotificationViewHolder) convertView.getTag();
            }

            holder.title.setText(((NotificationItem) getItem(pos)).title);

            // Items always carry content once added, so this hides the text view only for a null
            // value.
            if (((NotificationItem) getItem(pos)).content == null) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setText(((NotificationItem) getItem(pos)).content);
            }
            holder.date.setText(((NotificationItem) getItem(pos)).date);

            // The launcher bitmap takes precedence over the small icon; with neither, the robot
            // image shows in the bitmap view.
            if (((NotificationItem) getItem(pos)).bitmap != null) {
                holder.bmpIcon.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);

                holder.bmpIcon.setImageBitmap(((NotificationItem) getItem(pos)).bitmap);
            } else if (((NotificationItem) getItem(pos)).icon != null) {
                holder.bmpIcon.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.icon.setImageIcon(((NotificationItem) getItem(pos)).icon);
                } else {
                    holder.icon.setImageResource(R.drawable.robot);
                }
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.bmpIcon.setVisibility(View.VISIBLE);

                holder.bmpIcon.setImageResource(R.drawable.robot);
            }

            return convertView;
        }
    }

    public static NotificationManagerFragment newInstance() {
        return new NotificationManagerFragment();
    }

    private void loadNotifications() {
        List<String> ignorePkgs = AppRepository.getInstance().getIgnoredPackages();

        List<String> userPkgs = new ArrayList<>();
        // Rebuilds the list from scratch; the adapter reads this field on each call, so the new
        // list shows after notifyDataSetChanged.
        notifications = new ArrayList<>();

        // filter out system pkgs
        {
            PackageManager pm = getActivity().getPackageManager();
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                // userPkgs collects packages whose FLAG_SYSTEM bit is clear, and only
                // notifications from those are added.
                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    userPkgs.add(p.packageName);
                }
            }
        }

        StatusBarNotification[] sbns = NLService.getCurrentNotifications();
        // A null array leaves the list empty, which updateView treats as nothing left to clean.
        if (sbns != null) {
            for (int i = 0; i < sbns.length; i++) {
                StatusBarNotification sbn = sbns[i];
                Notification n = sbn.getNotification();
                String pkgName = sbn.getPackageName();
                System.err.println(pkgName);
                // Ignored packages and this app's own notifications are skipped before the
                // user-package check.
                if (ignorePkgs.contains(pkgName) || pkgName.equals(getActivity().getPackageName())) {
                    continue;
                }

                if (userPkgs.contains(pkgName)) {
                    addNotificationItem(n, pkgName);
                }
            }
        }
    }

    /**
     * The first call with an empty list adds a CleanOverFragment under coFragmentTag carrying the
     * cumulative count; later calls leave it in place.
     */
    private void updateView() {
        if (notifications == null || notifications.size() == 0) {
            countView.setVisibility(View.GONE);
            contentPanel.setVisibility(View.INVISIBLE);
            countPanel.setVisibility(View.GONE);
            descText.setText("无通知可以清理");
            // The empty message uses 18sp, while the text beside a count uses 14sp.
            descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if (getActivity().getSupportFragmentManager().findFragmentByTag("coFragmentTag") == null) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_content,
                                CleanOverFragment.newInstance(Long.valueOf(cleanedCount), "NotificationManagerFragment"),
                                "coFragmentTag")
                        .commitAllowingStateLoss();
            }

        } else {
            contentPanel.setVisibility(View.VISIBLE);
            countPanel.setVisibility(View.VISIBLE);
            // The count panel shows how many rows are listed, e.g. 5 for five kept notifications.
            countView.setText(String.valueOf(notifications.size()));
            descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            descText.setText("通知可清理");
        }
    }

    private void initViews(View root) {
        contentPanel = root.findViewById(R.id.rl_qq_btn);
        descText = (TextView) root.findViewById(R.id.tv_desc);
        deleteButton = (TextView) root.findViewById(R.id.btn_bottom_delete);
        deleteButton.setText("一键清理");

        countPanel = root.findViewById(R.id.rl_num);
        countView = (SGTextView) root.findViewById(R.id.sgtv_value);

        listView = (ListView) root.findViewById(R.id.root_layout);
        adapter = new NotificationAdapter(getActivity());
        listView.setAdapter(adapter);

        // The button's clicks go to this fragment's onClick.
        deleteButton.setOnClickListener(this);
    }

    public void cancelAllNotifications() {
        // Broadcasts the cancel_all command on the NLSCONTROL action; the local list is not
        // changed here.
        Intent it = new Intent();
        it.setAction("com.lorvidor.cleaneveryday.NLSCONTROL");
        it.putExtra("command", "cancel_all");
        getActivity().sendBroadcast(it);
    }

    /**
     * Each broadcast arrives on the main thread, reloads the list, and refreshes either the count
     * or the clean-over screen.
     */
    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNotifications();
            adapter.notifyDataSetChanged();

            updateView();
        }
    }
}

/*
 * Robolectric tests for notification cleaning. NLService gathers active notifications and
 * broadcasts a refresh, and NotificationManagerActivity lists, counts and cleans them while
 * switching between access, manager and clean-over fragments. Listener access is simulated by
 * writing the enabled_notification_listeners secure setting, apps are registered through the
 * shadow package manager, and notifications are added to the service's shadow as active. Because
 * the service refresh runs after a delay, tests advance the main looper clock after each service
 * callback before checking the screen.
 */
package com.lorvidor.cleaneveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.model.AppRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NLService service;
    private ActivityController<NotificationManagerActivity> controller;

    /**
     * Writes a colon-separated list of components. As the tests show, the screen grants access
     * only when the app's own NLService entry is present, even when a malformed entry comes first.
     */
    private void access(String listeners) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listeners);
    }

    /**
     * Advances the main looper's clock and runs every task due within that span, including delayed
     * refreshes.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Registers a package with the given ApplicationInfo flags. With launcher set, it also adds a
     * MAIN/LAUNCHER activity, which listsUserNotificationsWithCount shows a package needs for its
     * notifications to be listed.
     */
    private void install(String pkg, int flags, boolean launcher) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * The package's hash code serves as the notification id, and when is the timestamp the list
     * formats into the date column.
     */
    private void post(String pkg, CharSequence title, String text, long when) {
        Notification n = new Notification.Builder(app, "c").setSmallIcon(R.drawable.robot)
                .setContentTitle(title).setContentText(text).setWhen(when).build();
        shadowOf(service).addActiveNotification(pkg, pkg.hashCode(), n);
    }

    /** Access granted, the listener connected with a chat and a mail notification. */
    private NotificationManagerActivity openWithTwo() throws Exception {
        access("com.ananas.clean/com.lorvidor.cleaneveryday.NLService");
        // Reuses a service built earlier in the same test so that notifications already posted to
        // it stay active.
        if (service == null) {
            service = Robolectric.buildService(NLService.class).create().get();
        }
        install("com.example.chat", 0, true);
        install("com.example.mail", 0, true);
        SpannableString hi = new SpannableString("Hi");
        // The bold span checks that the row shows the plain title text.
        hi.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        post("com.example.chat", hi, "see you", System.currentTimeMillis());
        // Month 0 is January, so this is 2 January 2020. Being an earlier day, it is listed as
        // 2020-01-02 rather than as a time.
        post("com.example.mail", "Bill", "due", new GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis());
        service.onListenerConnected();
        // The debounce test places the refresh delay between 100 and 1000 ms, so one second lets
        // any delayed refresh finish before the screen is built.
        idle(1000);
        controller = Robolectric.buildActivity(NotificationManagerActivity.class).setup();
        idle(0);
        return controller.get();
    }

    private static int listed(NotificationManagerActivity a) {
        return ((ListView) a.findViewById(R.id.root_layout)).getAdapter().getCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutAccessOpensSettingsAndSwapsInManagerOnReturn() {
        access("bad-entry:com.other.app/.Listener");
        ActivityController<NotificationManagerActivity> controller =
                Robolectric.buildActivity(NotificationManagerActivity.class).setup();
        NotificationManagerActivity activity = controller.get();
        idle(0);
        // The tag string must match the activity's exactly, spelling included.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("acccessFragmentTag"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_desc).getVisibility());
        TextView open = activity.findViewById(R.id.btn_bottom_delete);
        assertEquals("开启功能", open.getText().toString());

        open.performClick();
        // The click must open the system listener settings and also show a toast.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNotNull(ShadowToast.getLatestToast());

        access("bad-entry:com.other.app/.Listener:com.ananas.clean/com.lorvidor.cleaneveryday.NLService");
        // Cycling through restart after access is granted makes the screen recheck access. It then
        // swaps the access fragment for the manager fragment and starts NLService.
        controller.pause().stop().restart().start().resume();
        idle(0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("acccessFragmentTag"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("nmFragmentTag"));
        assertEquals(NLService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void listsUserNotificationsWithCount() throws Exception {
        access("com.ananas.clean/com.lorvidor.cleaneveryday.NLService");
        service = Robolectric.buildService(NLService.class).create().get();
        install("com.example.sys", ApplicationInfo.FLAG_SYSTEM, true);
        install("com.example.ignored", 0, true);
        install("com.example.nolauncher", 0, false);
        // Ignored packages live in the shared AppRepository singleton. The entry is removed once
        // the screen is open so it does not leak into other tests.
        AppRepository.getInstance().getIgnoredPackages().add("com.example.ignored");
        post("com.example.sys", "s", "s", 0);
        post("com.example.ignored", "i", "i", 0);
        post("com.example.nolauncher", "n", "n", 0);
        // Of six active notifications, those from the system app, the ignored package, the package
        // without a launcher activity and the app itself are filtered out, leaving chat and mail.
        post(app.getPackageName(), "own", "own", 0);
        NotificationManagerActivity activity = openWithTwo();
        AppRepository.getInstance().getIgnoredPackages().remove("com.example.ignored");

        assertEquals(2, listed(activity));
        // The count label shows the same number as the list.
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.sgtv_value));
        ListView list = activity.findViewById(R.id.root_layout);
        View today = list.getAdapter().getView(0, null, list);
        assertEquals("Hi", text(today, R.id.tv_title));
        assertEquals("see you", text(today, R.id.tv_content));
        // A notification posted today shows only its time as HH:mm.
        assertTrue(text(today, R.id.tv_date).matches("\\d\\d:\\d\\d"));
        assertEquals("2020-01-02", text(list.getAdapter().getView(1, null, list), R.id.tv_date));
    }

    @Test
    public void cleanEmptiesListCancelsAllAndShowsCount() throws Exception {
        NotificationManagerActivity activity = openWithTwo();
        TextView clean = activity.findViewById(R.id.btn_bottom_delete);
        assertEquals("一键清理", clean.getText().toString());

        clean.performClick();
        idle(0);
        assertEquals(0, listed(activity));
        // Cleaning must cancel the notifications in the service, not just clear the list.
        assertEquals(0, service.getActiveNotifications().length);
        Fragment over = activity.getSupportFragmentManager().findFragmentByTag("coFragmentTag");
        // The result text is clean_over_count formatted with the number of notifications removed,
        // here 2.
        assertEquals(activity.getString(R.string.clean_over_count, 2L), text(over.getView(), R.id.tv_clean_over_result));
    }

    /** Notifications gone while the screen is stopped: the clean-over screen is there on return. */
    @Test
    public void updateWhileStoppedShowsCleanOverOnReturn() throws Exception {
        NotificationManagerActivity activity = openWithTwo();
        // State is saved before stop, so the refresh that arrives next lands while the screen
        // cannot show it. The clean-over screen must still be there after resume.
        controller.pause().saveInstanceState(new Bundle()).stop();
        service.cancelAllNotifications();
        // A null argument is enough to trigger the refresh, which then finds no active
        // notifications.
        service.onNotificationRemoved(null);
        idle(1000);
        controller.restart().start().resume();
        idle(0);
        assertEquals(0, listed(activity));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("coFragmentTag"));
    }

    @Test
    public void postedAndRemovedNotificationsRefreshOpenList() throws Exception {
        NotificationManagerActivity activity = openWithTwo();
        install("com.example.news", 0, true);
        post("com.example.news", "News", "today", System.currentTimeMillis());
        // The new package has a launcher activity, so once the delayed refresh runs its
        // notification becomes the third row and the count label follows.
        service.onNotificationPosted(null);
        idle(1000);
        assertEquals(3, listed(activity));
        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.sgtv_value));

        service.cancelNotification(service.getActiveNotifications()[0].getKey());
        service.onNotificationRemoved(null);
        idle(1000);
        assertEquals(2, listed(activity));
    }

    @Test
    public void emptyListShowsCleanOverAtOnce() throws Exception {
        access("com.ananas.clean/com.lorvidor.cleaneveryday.NLService");
        service = Robolectric.buildService(NLService.class).create().get();
        // Refreshing with nothing active leaves an empty snapshot. The screen therefore opens
        // straight to its empty description and a clean-over fragment reporting 0.
        service.refresh();
        NotificationManagerActivity activity = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        idle(0);
        assertEquals("无通知可以清理", text(activity.getWindow().getDecorView(), R.id.tv_desc));
        Fragment over = activity.getSupportFragmentManager().findFragmentByTag("coFragmentTag");
        assertEquals(activity.getString(R.string.clean_over_count, 0L), text(over.getView(), R.id.tv_clean_over_result));
    }

    @Test
    public void serviceDebouncesRefreshAndCancelsOnlyOnCancelAll() {
        service = Robolectric.buildService(NLService.class).create().get();
        post("com.example.chat", "Hi", "see you", 0);
        service.onNotificationPosted(null);
        // Two callbacks in a row give no broadcast after 100 ms and exactly one after 1100 ms, so
        // the refresh is both delayed and coalesced.
        service.onNotificationPosted(null);
        idle(100);
        assertEquals(0, refreshes());
        idle(1000);
        assertEquals(1, refreshes());
        // After the refresh, the static snapshot holds the one posted notification.
        assertEquals(1, NLService.getCurrentNotifications().length);

        // Only the cancel_all command on the NLSCONTROL broadcast clears notifications, and any
        // other command leaves them in place.
        app.sendBroadcast(new Intent("com.lorvidor.cleaneveryday.NLSCONTROL").putExtra("command", "other"));
        idle(0);
        assertEquals(1, service.getActiveNotifications().length);
        app.sendBroadcast(new Intent("com.lorvidor.cleaneveryday.NLSCONTROL").putExtra("command", "cancel_all"));
        idle(0);
        assertEquals(0, service.getActiveNotifications().length);
    }

    private int refreshes() {
        int count = 0;
        // Counts every update_notification broadcast the application has sent so far in this test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("update_notification".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }
}

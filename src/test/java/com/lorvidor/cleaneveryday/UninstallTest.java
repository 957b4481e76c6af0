/*
 * Exercises the software manager, where UninstallActivity first shows a spinner fragment and then
 * swaps in UninstallFragment with a list of user apps. setUp installs six packages; the system app
 * and the ignored package must never be listed. That leaves apple, Avocado, Banana and cherry,
 * whose update times and code sizes make each sort order distinct. open and scanned wait out the
 * background scan, names reads the adapter, and tap clicks and idles.
 */
package com.lorvidor.cleaneveryday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.AppFragment;
import com.lorvidor.cleaneveryday.fragment.UninstallFragment;
import com.lorvidor.cleaneveryday.model.AppInfo;
import com.lorvidor.cleaneveryday.model.AppRepository;
import com.lorvidor.cleaneveryday.version.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UninstallTest {
	/**
	 * One day in milliseconds; every update time below is a whole or half number of days since the
	 * epoch.
	 */
	private static final long DAY = 86400000L;
	/** Noon and 1 pm UTC fall on one local day in every time zone. */
	private static final long NOON = 10 * DAY + DAY / 2;
	private ActivityController<UninstallActivity> controller;

	@Before
	public void setUp() {
		// Ad flags and the ignored-package set are set on every run, so no test sees values
		// another one left, such as adIconFollowsAdConfig turning ads on.
		AdConfig.setHasAd(false);
		AdConfig.setHasRed(false);
		AdConfig.setRedOutside(false);
		AppRepository.getInstance().getIgnoredPackages().clear();
		// Only "com.ignored" is in the set, so that package alone is hidden by this rule.
		AppRepository.getInstance().getIgnoredPackages().add("com.ignored");
		// These values fix the sort orders. By size: Banana 9000, cherry 5000, then apple and
		// Avocado tied at 2000. By date: cherry on day 20, apple and Avocado on day 10, Banana on
		// day 5.
		install("com.a", "apple", 0, NOON, 2000);
		install("com.v", "Avocado", 0, NOON + 3600000L, 2000);
		install("com.b", "Banana", 0, 5 * DAY, 9000);
		install("com.c", "cherry", 0, 20 * DAY, 5000);
		install("com.sys", "system", ApplicationInfo.FLAG_SYSTEM, DAY, 1);
		install("com.ignored", "ignored", 0, DAY, 1);
	}

	/**
	 * Like RocketCleanTest.install, but it also sets the label the list shows, version "1.0" and
	 * the last update time, and it fills codeSize instead of cacheSize.
	 */
	private static void install(String pkg, String label, int flags, long updated, long size) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.lastUpdateTime = updated;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		info.applicationInfo.nonLocalizedLabel = label;
		PackageStats stats = new PackageStats(pkg);
		stats.codeSize = size;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
	}

	/** Opens the screen, checks the spinner, and waits for the list and the sizes. */
	private UninstallFragment open() throws InterruptedException {
		// setup runs create, start and resume, so the spinner fragment is in place when it is
		// checked.
		controller = Robolectric.buildActivity(UninstallActivity.class).setup();
		Fragment loading = controller.get().getSupportFragmentManager().findFragmentById(R.id.pb_uninstall_loading);
		assertTrue(loading instanceof AppFragment);
		assertTrue(((ViewGroup) loading.getView()).getChildAt(0) instanceof ProgressBar);
		return scanned(controller.get());
	}

	/** Waits for an opened software manager's app scan and size pass, so none lands in a later test. */
	static UninstallFragment scanned(UninstallActivity activity) throws InterruptedException {
		// Polls the pb_uninstall_loading container until the loading AppFragment is replaced by
		// UninstallFragment. Each round advances the looper 100 ms and sleeps 10 ms, for at most
		// 10 s of wall time; if the swap never comes, the final cast throws ClassCastException.
		Fragment loading = activity.getSupportFragmentManager().findFragmentById(R.id.pb_uninstall_loading);
		long end = System.currentTimeMillis() + 10000;
		while (!(loading instanceof UninstallFragment) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
			loading = activity.getSupportFragmentManager().findFragmentById(R.id.pb_uninstall_loading);
		}
		// One more second of looper time lets the size pass that follows the list finish inside
		// this test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return (UninstallFragment) loading;
	}

	private static ListView list(UninstallFragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.lv_uninstall);
	}

	private static List<String> names(UninstallFragment fragment) {
		List<String> names = new ArrayList<String>();
		// Reads the adapter rather than the visible rows, so every listed app counts even when the
		// ListView has not laid out its row.
		for (int i = 0; i < list(fragment).getAdapter().getCount(); i++) {
			names.add(((AppInfo) list(fragment).getAdapter().getItem(i)).appName);
		}
		return names;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void tap(UninstallFragment fragment, int id) {
		fragment.getView().findViewById(id).performClick();
		// Idling after the click runs whatever the click posted, such as the re-sorted list,
		// before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsUserAppsWithDetailsAfterSpinner() throws Exception {
		UninstallFragment fragment = open();
		assertEquals(Arrays.asList("apple", "Avocado", "Banana", "cherry"), names(fragment));
		View row = list(fragment).getChildAt(0);
		assertEquals("apple", text(row, R.id.tv_app_name));
		assertTrue(text(row, R.id.tv_app_version).contains("1.0"));
		// Expected texts come from the FileUtils formatters themselves, so the check does not
		// depend on their exact format.
		assertEquals(FileUtils.formatDate(NOON), text(row, R.id.tv_app_date));
		assertEquals(FileUtils.formatSize(2000), text(row, R.id.tv_app_size));
		assertNotNull(((ImageView) row.findViewById(R.id.iv_app_icon)).getDrawable());
	}

	/** The loading view made again on the same fragment scans again; each app is listed once. */
	@Test
	public void recreatedLoadingViewListsEachAppOnce() throws Exception {
		List<Runnable> scans = new ArrayList<Runnable>();
		// Every AsyncTask the screen starts is queued here instead of run, so the test can count
		// the scans and then run them itself.
		ShadowPausedAsyncTask.overrideExecutor(scans::add);
		controller = Robolectric.buildActivity(UninstallActivity.class).setup();
		FragmentManager fm = controller.get().getSupportFragmentManager();
		Fragment loading = fm.findFragmentById(R.id.pb_uninstall_loading);
		// Detaching and reattaching the same fragment destroys and recreates its view, which
		// starts a second scan; hence two queued tasks.
		fm.beginTransaction().detach(loading).commitNow();
		fm.beginTransaction().attach(loading).commitNow();
		assertEquals(2, scans.size());
		// Running both scans in turn must still list each app once, not twice.
		for (Runnable scan : scans) {
			scan.run();
		}
		// Passing null restores the normal executor, so the size pass and anything after it run as
		// usual.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals(Arrays.asList("apple", "Avocado", "Banana", "cherry"), names(scanned(controller.get())));
	}

	@Test
	public void sortsByEachChoice() throws Exception {
		UninstallFragment fragment = open();
		// Newest day first; apple and Avocado share a day, so they keep their order.
		tap(fragment, R.id.rb_sort_date);
		assertEquals(Arrays.asList("cherry", "apple", "Avocado", "Banana"), names(fragment));
		// Largest first; equal sizes by name, upper case first.
		tap(fragment, R.id.rb_sort_size);
		// Banana 9000 comes before cherry 5000; the 2000 tie then puts Avocado first because 'A'
		// is 65 and 'a' is 97.
		assertEquals(Arrays.asList("Banana", "cherry", "Avocado", "apple"), names(fragment));
		// The first laid-out row follows the new order too, not just the adapter.
		assertEquals("Banana", text(list(fragment).getChildAt(0), R.id.tv_app_name));
		// First character by code: upper case before lower case.
		tap(fragment, R.id.rb_sort_letter);
		// First characters by code: A 65, B 66, a 97, c 99.
		assertEquals(Arrays.asList("Avocado", "Banana", "apple", "cherry"), names(fragment));
		tap(fragment, R.id.rb_sort_name);
		// Name order matches the starting order, where apple comes before Avocado, so case is not
		// what decides it.
		assertEquals(Arrays.asList("apple", "Avocado", "Banana", "cherry"), names(fragment));
	}

	@Test
	public void tickedAppsAreUninstalledAndGoneAppsLeave() throws Exception {
		UninstallFragment fragment = open();
		UninstallActivity activity = controller.get();
		View button = activity.findViewById(R.id.btn_uninstall);
		// Nothing is ticked yet, so the uninstall button starts disabled.
		assertFalse(button.isEnabled());
		// Rows 0 and 2 are apple (com.a) and Banana (com.b) in name order.
		list(fragment).getChildAt(0).findViewById(R.id.cb_app_checked).performClick();
		list(fragment).getChildAt(2).findViewById(R.id.cb_app_checked).performClick();
		assertEquals(activity.getString(R.string.selected_num, 2), text(fragment.getView(), R.id.tv_selected_num));
		assertTrue(button.isEnabled());

		// Each ticked app gets its own delete request; they are gathered into a set because their
		// order is not checked.
		button.performClick();
		Set<String> asked = new HashSet<String>();
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			assertEquals(Intent.ACTION_DELETE, intent.getAction());
			asked.add(intent.getDataString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("package:com.a", "package:com.b")), asked);

		// Only com.a is actually removed, as if one uninstall went through and the other was
		// declined.
		shadowOf(activity.getPackageManager()).removePackage("com.a");
		// Pausing and resuming makes the screen recheck the installed apps: apple drops out while
		// Banana keeps its tick, so the count falls to 1.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Avocado", "Banana", "cherry"), names(fragment));
		assertEquals(activity.getString(R.string.selected_num, 1), text(fragment.getView(), R.id.tv_selected_num));
		// Banana is now row 1 because apple's row is gone; unticking it leaves nothing selected,
		// which disables the button.
		View banana = list(fragment).getChildAt(1).findViewById(R.id.cb_app_checked);
		assertTrue(((CheckBox) banana).isChecked());
		banana.performClick();
		assertFalse(button.isEnabled());
	}

	@Test
	public void adIconFollowsAdConfig() throws Exception {
		open();
		// setUp turned both flags off, so the icon is gone.
		assertEquals(View.GONE, controller.get().findViewById(R.id.iv_clean_advertisement).getVisibility());

		AdConfig.setHasAd(true);
		AdConfig.setHasRed(true);
		// A fresh activity is built and must read the flags now turned on; the earlier controller
		// is replaced.
		open();
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.iv_clean_advertisement).getVisibility());
	}
}

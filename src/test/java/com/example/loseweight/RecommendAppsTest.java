/*
 * Robolectric tests of the recommended-apps flow around RecommendAppDialog. MainActivity's
 * download button and menu key open the dialog in "click" mode with a parcelled list. The dialog
 * pages that list into a ViewPager and marks installed or downloaded apps, and in "quit" mode it
 * answers back with RESULT_OK. Other tests refresh the list over HTTP through SimpleHttpClient and
 * download an APK from a local HttpServer that a latch holds at the half-way point. One more
 * covers the pending install in the "UpdateService" preferences, which MainActivity acts on at
 * launch.
 */
package com.example.loseweight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.loseweight.JavaBean.AppDataItem;
import com.example.loseweight.service.UpdateService;
import com.example.loseweight.utils.OmniStorage;
import com.example.loseweight.utils.RecommendAppUtils;
import com.example.loseweight.utils.SimpleHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecommendAppsTest {

	/**
	 * These are the tile ids in page order; tileNames reads them in this order.
	 */
	private static final int[] TILES = {R.id.item_one, R.id.item_two, R.id.item_three, R.id.item_four,
			R.id.item_five, R.id.item_six, R.id.item_seven, R.id.item_eight, R.id.item_nine};
	/**
	 * This is the MIME type the installer intent must carry.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";
	private final Application app = RuntimeEnvironment.getApplication();

	/** RecommendAppUtils is a singleton keeping its binding; the dialog binds UpdateService in onStart. */
	@Before
	public void freshBinding() {
		ReflectionHelpers.setStaticField(RecommendAppUtils.class, "mRecommendAppUtils", null);
		TestSupport.registerService(UpdateService.class);
	}

	@Test
	public void downappAndMenuOpenTheTwelveClickAppsOnTwoPages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mDownApp.performClick();
		Intent click = shadowOf(main).getNextStartedActivity();
		assertEquals(RecommendAppDialog.class.getName(), click.getComponent().getClassName());
		assertEquals("click", click.getStringExtra("recmd"));
		List<AppDataItem> apps = click.getParcelableArrayListExtra("recmdArrayList");
		assertEquals(12, apps.size());
		// The menu key opens the same list in click mode.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals("click", shadowOf(main).getNextStartedActivity().getStringExtra("recmd"));

		ViewPager pager = Robolectric.buildActivity(RecommendAppDialog.class, click).setup().get()
				.findViewById(R.id.viewpager);
		// Twelve apps make two pages: eight on the first and four on the second.
		assertEquals(2, pager.getAdapter().getCount());
		List<String> names = new ArrayList<>();
		for (AppDataItem item : apps) {
			names.add(item.getAppName());
		}
		assertTrue(pager.getChildAt(0) instanceof RecommendViewOne);
		// The first eight names fill the first page's tiles in order, and the last four fill the
		// second page.
		assertEquals(names.subList(0, 8), tileNames(pager.getChildAt(0)));
		assertTrue(pager.getChildAt(1) instanceof RecommendViewTwo);
		assertEquals(names.subList(8, 12), tileNames(pager.getChildAt(1)));
	}

	@Test
	public void firstOpenOfTheDayHintStopsWhenTheScreenCloses() {
		// Moving the clock to wall time makes this launch the first of the day, which starts the
		// hint.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Not made visible: idling the main looper with the hint running never returns.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		ObjectAnimator hint = ReflectionHelpers.getField(main, "mObjectAnimator");
		// While the screen is open, the hint is still started after end(); once the screen is
		// finishing, end() leaves it stopped.
		hint.end();
		assertTrue(hint.isStarted());
		main.finish();
		hint.end();
		assertFalse(hint.isStarted());
	}

	@Test
	public void firstPageTakesEightAndLaterPagesNine() {
		// Each pair is an item count and a page count: 8 fit one page, 9 need two (8 + 1), 17
		// still two (8 + 9), and 18 need three (8 + 9 + 1).
		int[][] itemsToPages = {{8, 1}, {9, 2}, {17, 2}, {18, 3}};
		for (int[] c : itemsToPages) {
			// The list repeats one item instance; only the count matters here.
			ArrayList<AppDataItem> items = new ArrayList<>(Collections.nCopies(c[0], app(null, null, null)));
			ViewPager pager = Robolectric.buildActivity(RecommendAppDialog.class, dialogIntent("click", items))
					.setup().get().findViewById(R.id.viewpager);
			assertEquals(c[0] + " apps", c[1], pager.getAdapter().getCount());
		}
	}

	@Test
	public void installedAndDownloadedAppsAreMarkedAndAnInstalledOneOpens() throws Exception {
		// The controller is kept so pause and resume can be run later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertEquals(View.GONE, main.mAppNotInstalled.getVisibility());
		String installed = "com.example.weather";
		install(installed);
		// One-byte files under the APK names mark both packages as downloaded, and only the first
		// of them is installed.
		Files.write(apk(installed).toPath(), new byte[1]);
		Files.write(apk("com.example.recipe").toPath(), new byte[1]);
		// The not-installed label is worked out again when the screen resumes.
		controller.pause().resume();
		assertEquals(View.VISIBLE, main.mAppNotInstalled.getVisibility());
		// The count reads 1: two APKs are on disk, and one of their packages is installed.
		assertEquals("1款应用未安装", main.mAppNotInstalled.getText().toString());

		main.mDownApp.performClick();
		Activity dialog = Robolectric.buildActivity(RecommendAppDialog.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The first tile is badged installed, the second downloaded, and the third has no badge.
		assertEquals(R.drawable.rec_installed, badge(dialog, R.id.item_one));
		assertEquals(R.drawable.rec_downloaded, badge(dialog, R.id.item_two));
		assertEquals(View.GONE, dialog.findViewById(R.id.item_three).findViewById(R.id.installed).getVisibility());
		dialog.findViewById(R.id.item_one).performClick();
		// Clicking an installed app starts the launcher activity that install registered.
		assertEquals(new ComponentName(installed, installed + ".Main"),
				shadowOf(dialog).getNextStartedActivity().getComponent());
	}

	@Test
	public void backInQuitModeReturnsOk() {
		ArrayList<AppDataItem> items = new ArrayList<>();
		items.add(app("Fit", "com.t.fit", ""));
		Activity dialog = Robolectric.buildActivity(RecommendAppDialog.class, dialogIntent("quit", items)).setup().get();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.quit).getVisibility());
		dialog.onBackPressed();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
	}

	@Test
	public void refreshedClickListIsReadByTheNextMainScreenAndAFailedFetchKeepsIt() throws Exception {
		// This is one app in the list's format, with name, pic, pkg and url.
		String json = "[{\"name\":\"跳绳\",\"pic\":\"\",\"pkg\":\"com.t.rope\",\"url\":\"\"}]";
		HttpServer server = TestSupport.serve(Collections.singletonMap("/recmdclick.json",
				json.getBytes(StandardCharsets.UTF_8)));
		try {
			// The first download stores the file. The second asks for a path the server does not
			// map, and the stored file must survive that failure.
			SimpleHttpClient.download(TestSupport.url(server) + "/recmdclick.json", "recmdclick.json", app);
			SimpleHttpClient.download(TestSupport.url(server) + "/missing.json", "recmdclick.json", app);
		} finally {
			// Stopping in finally frees the server even if a download throws.
			server.stop(0);
		}
		// A new MainActivity reads the stored list, so the dialog gets this one app.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mDownApp.performClick();
		List<AppDataItem> apps = shadowOf(main).getNextStartedActivity().getParcelableArrayListExtra("recmdArrayList");
		assertEquals(1, apps.size());
		assertEquals("跳绳", apps.get(0).getAppName());
	}

	@Test
	public void tileDownloadsTheApkWithProgressThenOpensTheInstaller() throws Exception {
		// The last byte is 7, so a short or zero-filled file fails the byte comparison.
		byte[] body = new byte[64 * 1024];
		body[body.length - 1] = 7;
		CountDownLatch gate = new CountDownLatch(1);
		HttpServer server = halfThenWait(body, gate);
		try {
			ArrayList<AppDataItem> items = new ArrayList<>();
			items.add(app("Fit", "com.t.fit", TestSupport.url(server) + "/fit.apk"));
			Activity dialog = Robolectric.buildActivity(RecommendAppDialog.class, dialogIntent("click", items))
					.setup().get();
			// Runs the main-thread work left from the dialog's start before the tile is clicked.
			shadowOf(Looper.getMainLooper()).idle();
			View tile = dialog.findViewById(R.id.item_one);
			tile.performClick();
			View progress = tile.findViewById(R.id.item_progress);
			// Progress is visible and above zero while the server still holds back the second
			// half.
			TestSupport.idleUntil(() -> progress.getVisibility() == View.VISIBLE
					&& (int) ReflectionHelpers.getField(progress, "mProgress") > 0);
			// While the download runs, the data goes to the package name plus .apk.temp.
			File temp = OmniStorage.getPublicStorageFile("recmdapk", "com.t.fit.apk.temp", app);
			assertTrue(temp.exists());
			gate.countDown();
			File apk = apk("com.t.fit");
			TestSupport.idleUntil(apk::exists);
			// Once the download completes, the temp file is gone and the APK sits under the name
			// apk gives, with every byte intact.
			assertFalse(temp.exists());
			assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
			Intent installer = shadowOf(dialog).getNextStartedActivity();
			// The finished download opens the installer: a VIEW intent with the APK MIME type and
			// a file URI.
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals(APK_TYPE, installer.getType());
			assertEquals(Uri.fromFile(apk), installer.getData());
		} finally {
			// Counting down again is harmless once the latch is at zero, and it keeps the server
			// thread from waiting out its ten seconds if an assertion failed first.
			gate.countDown();
			server.stop(0);
		}
	}

	@Test
	public void pendingApkIsOfferedOnResumeAndDeletedOnceThePackageIsAdded() throws Exception {
		String pkg = "com.example.weather";
		File file = apk(pkg);
		Files.write(file.toPath(), new byte[1]);
		SharedPreferences prefs = app.getSharedPreferences("UpdateService", Context.MODE_PRIVATE);
		// A pending install is the flag plus the package name mapped to its APK path.
		prefs.edit().putBoolean("needInstall", true).putString(pkg, file.getAbsolutePath()).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// At launch, MainActivity offers the APK to the installer and clears both entries.
		Intent installer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(APK_TYPE, installer.getType());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertFalse(prefs.getBoolean("needInstall", true));
		assertNull(prefs.getString(pkg, null));

		// The manifest's receiver for PACKAGE_ADDED (Robolectric drops its data scheme, so it is called directly).
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		shadowOf(app).getReceiversForIntent(added).get(0).onReceive(app, added);
		assertFalse(file.exists());
	}

	/**
	 * This is the APK path for a package: its name plus "1.apk" under recmdapk, so com.t.fit gives
	 * com.t.fit1.apk.
	 */
	private File apk(String pkg) {
		return OmniStorage.getPublicStorageFile("recmdapk", pkg + "1.apk", app);
	}

	/**
	 * Registers the package and a launcher activity pkg.Main with a MAIN/LAUNCHER filter, so a
	 * launch intent for it can be resolved.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/**
	 * Fails unless the tile's badge is visible, then returns the resource id its drawable was
	 * created from.
	 */
	private static int badge(Activity dialog, int tile) {
		ImageView badge = dialog.findViewById(tile).findViewById(R.id.installed);
		assertEquals(View.VISIBLE, badge.getVisibility());
		return shadowOf(badge.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Missing or hidden tiles are skipped, so a page lists only the apps it shows.
	 */
	private static List<String> tileNames(View page) {
		List<String> names = new ArrayList<>();
		for (int id : TILES) {
			View tile = page.findViewById(id);
			if (tile != null && tile.getVisibility() == View.VISIBLE) {
				names.add(((TextView) tile.findViewById(R.id.appname)).getText().toString());
			}
		}
		return names;
	}

	private Intent dialogIntent(String mode, ArrayList<AppDataItem> items) {
		return new Intent(app, RecommendAppDialog.class).putExtra("recmd", mode)
				.putParcelableArrayListExtra("recmdArrayList", items);
	}

	/**
	 * Builds the item through its CREATOR from an empty Parcel, then sets the fields the tests
	 * use.
	 */
	private static AppDataItem app(String name, String pkg, String url) {
		AppDataItem item = AppDataItem.CREATOR.createFromParcel(Parcel.obtain());
		item.setAppName(name);
		item.setPkg(pkg);
		item.setUrl(url);
		item.setAppStatus(1);
		return item;
	}

	/** Serves the first half of body, then the rest once gate opens. */
	private static HttpServer halfThenWait(byte[] body, CountDownLatch gate) throws Exception {
		// Port 0 lets the system choose a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The full length is declared first, so the client knows the total while only half has
			// arrived.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, body.length / 2);
			// Flushing pushes the first half to the client before the wait.
			out.flush();
			try {
				// The wait is capped at ten seconds; after that, the rest is sent anyway.
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that catching the exception cleared.
				Thread.currentThread().interrupt();
			}
			out.write(body, body.length / 2, body.length - body.length / 2);
			exchange.close();
		});
		server.start();
		return server;
	}
}

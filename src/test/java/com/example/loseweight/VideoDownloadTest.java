/*
 * Tests offline download from PlayerActivity2 and the three partner-app install dialogs against a
 * local HTTP server. setUp clears the DownloadVideoUtils singleton, binds a real
 * DownloadVideoService so the app's bindService reaches it, and serves a /play list that points at
 * a 20000-byte video. tearDown stops the server and clears the singleton again. startPlayer feeds
 * list.json with its api addresses redirected here, and acceptDownloadOffer moves the looper clock
 * 20 s forward to trigger the offer. The tests check the finished file, the no-space and failure
 * paths, closing of the offer, and the partner dialogs' appSave download, progress and install
 * intent.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.loseweight.JavaBean.DataItem;
import com.example.loseweight.service.DownloadVideoService;
import com.example.loseweight.utils.AppJsonUtils;
import com.example.loseweight.utils.DownloadVideoUtils;
import com.example.loseweight.utils.OmniStorage;
import com.example.loseweight.utils.VideoJsonUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Offline download from the player, and the partner-app dialogs. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {

	/**
	 * The Robolectric application, used for assets, strings, preferences and storage paths.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The served video body; its size is what the no-space test measures against.
	 */
	private final byte[] mp4 = new byte[20000];
	/**
	 * The server's handler reads this same map on every request, so tests can add or remove paths
	 * after the server has started.
	 */
	private final Map<String, byte[]> bodies = new HashMap<>();
	private HttpServer server;
	/**
	 * The file a finished download of the chosen video should become.
	 */
	private File target;

	@Before
	public void setUp() throws Exception {
		// Clears the static singleton so this test gets a fresh instance bound to its own
		// application and service.
		ReflectionHelpers.setStaticField(DownloadVideoUtils.class, "mDownloadVideoUtils", null);
		// Lets the app's bindService calls reach a real DownloadVideoService.
		TestSupport.registerService(DownloadVideoService.class);
		// A non-zero fill, so the byte comparison can tell the served content apart from a
		// zero-filled file of the same size.
		Arrays.fill(mp4, (byte) 7);
		server = TestSupport.serve(bodies);
		// The api and its "&type=phone" address share the path; the latter answers the mp4 list.
		bodies.put("/play", ("[\"" + TestSupport.url(server) + "/v.mp4\"]").getBytes());
		bodies.put("/v.mp4", mp4);
		// The folder is downloadedVideo and the name is the title's String.hashCode plus ".mp4".
		// The title is that of the video startPlayer opens.
		target = OmniStorage.getPublicStorageFile("downloadedVideo", "晨起唤醒操".hashCode() + ".mp4", app);
	}

	@After
	public void tearDown() {
		// Stops the server so its port is released after each test.
		server.stop(0);
		// Cleared again so this test's instance does not carry over to the next one.
		ReflectionHelpers.setStaticField(DownloadVideoUtils.class, "mDownloadVideoUtils", null);
	}

	/** Starts the player on list.json's video 6 (page 2, tile 3), its api served here. */
	private ActivityController<PlayerActivity2> startPlayer() {
		// Points every api address in the asset at the local /play path, so both the api request
		// and its "&type=phone" variant get the body set in setUp.
		String json = AppJsonUtils.getJson("list.json", app)
				.replace("http://api.videoservice.example/play", TestSupport.url(server) + "/play");
		ArrayList<DataItem> items = VideoJsonUtils.parseJson(json, app);
		// screen_no 1 and index 2 pick page 2, tile 3; with four tiles a page that is list
		// position 1×4+2 = 6.
		Intent intent = new Intent(app, PlayerActivity2.class)
				.putParcelableArrayListExtra("com.wukongtv.player.videoLists", items)
				.putExtra("com.wukongtv.player.screen_no", 1).putExtra("com.wukongtv.player.index", 2);
		return Robolectric.buildActivity(PlayerActivity2.class, intent).setup();
	}

	/** Buffers for 20 s, which offers the download, and accepts it. */
	private static void acceptDownloadOffer() {
		// idleFor moves the paused looper's clock forward by 20 s, so delayed buffering callbacks
		// run without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof VideoDownloadDialog && offer.isShowing());
		// Accepting the offer starts the download.
		offer.findViewById(R.id.download_ok).performClick();
	}

	private static DataItem item(PlayerActivity2 player) {
		// The DataItem being played, read by reflection from mItem.
		return ReflectionHelpers.getField(player, "mItem");
	}

	@Test
	public void longBufferingOffersDownloadThenPlaysTheFile() throws Exception {
		ActivityController<PlayerActivity2> controller = startPlayer();
		PlayerActivity2 player = controller.get();
		acceptDownloadOffer();
		// The download runs off the main looper, so the test polls until the file appears.
		TestSupport.idleUntil(target::exists);
		assertTrue(Arrays.equals(mp4, Files.readAllBytes(target.toPath())));
		// A finished download leaves the item with status 0; the failure tests expect 2.
		assertEquals(0, item(player).getVideoStatus());

		// One more second of looper time lets the player switch to the local file and show its
		// toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		VideoView view = ReflectionHelpers.getField(player, "mVideoView");
		// The player now plays the downloaded file from its path.
		assertEquals(target.getAbsolutePath(), shadowOf(view).getVideoPath());
		assertEquals(player.getString(R.string.play_local_video), ShadowToast.getTextOfLatestToast());
		// Ends the player's lifecycle so its dialogs and timers do not carry into the main screen.
		controller.pause().stop().destroy();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Moves to page 2, where the downloaded video sits on tile 3.
		main.nextPage();
		SwitcherItem page = (SwitcherItem) main.mSwitcher.getCurrentView().getTag();
		assertEquals(View.GONE, page.downloaded2.getVisibility());
		// Only tile 3 shows the downloaded mark.
		assertEquals(View.VISIBLE, page.downloaded3.getVisibility());
	}

	@Test
	public void downloadStopsWhenTheVideoDoesNotFit() throws Exception {
		// The stored fileSpace is 19999 bytes, one less than the video, so the download does not
		// fit.
		app.getSharedPreferences("PlaySharedPreferences", 0).edit().putLong("fileSpace", mp4.length - 1).apply();
		ActivityController<PlayerActivity2> controller = startPlayer();
		acceptDownloadOffer();
		Dialog offer = ShadowDialog.getLatestDialog();
		// Waits until a different dialog is the latest one, which means the stop dialog has
		// replaced the offer.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != offer);
		Dialog stopped = ShadowDialog.getLatestDialog();
		assertTrue(stopped instanceof VideoDownloadDialog && stopped.isShowing());
		assertEquals(app.getString(R.string.download_no_space),
				((TextView) stopped.findViewById(R.id.download_prompt)).getText().toString());
		// The stop dialog hides its accept button, leaving only the no-space prompt.
		assertEquals(View.GONE, stopped.findViewById(R.id.download_ok).getVisibility());
		// A short real sleep, then an idle, gives background work time to post its results before
		// the file and status are checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(target.exists());
		// A stopped download leaves the item with status 2.
		assertEquals(2, item(controller.get()).getVideoStatus());
		controller.pause().stop().destroy();
	}

	@Test
	public void failedDownloadSaysSoAndLeavesTheVideoNotDownloaded() throws Exception {
		// With the video path gone, the server answers 404 when the video is fetched.
		bodies.remove("/v.mp4");
		ActivityController<PlayerActivity2> controller = startPlayer();
		acceptDownloadOffer();
		String failure = app.getString(R.string.downloadvideofailure);
		// Polls for the failure toast, which the download posts back to the main thread.
		TestSupport.idleUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, item(controller.get()).getVideoStatus());
		assertFalse(target.exists());
		controller.pause().stop().destroy();

		// No address to look up: the video is offered for download again.
		ArrayList<DataItem> items = VideoJsonUtils.parseJson(AppJsonUtils.getJson("list.json", app), app);
		// Entry 6 is the same video startPlayer opens; without a download address it cannot be
		// looked up.
		items.get(6).setDownloadUrl(null);
		// 2 and 1 pick the same tile and page as startPlayer, this time passed straight to the
		// download helper.
		DownloadVideoUtils.getInstance(app).isDownloadOrOpenVideo(2, 1, items);
		TestSupport.idleUntil(() -> "下载地址获取失败，请稍后重试~~".equals(ShadowToast.getTextOfLatestToast()));
		// The item stays at status 2, so it is offered for download again.
		assertEquals(2, items.get(6).getVideoStatus());
	}

	@Test
	public void downloadOfferClosesWithThePlayer() {
		ActivityController<PlayerActivity2> controller = startPlayer();
		// The same 20 s of looper time as acceptDownloadOffer, but the offer is left open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof VideoDownloadDialog && offer.isShowing());
		controller.pause().stop().destroy();
		// Destroying the player closes the open offer.
		assertFalse(offer.isShowing());
	}

	@Test
	public void partnerDialogsOfferDownloadWithProgressThenInstall() throws Exception {
		ActivityController<PlayerActivity2> controller = startPlayer();
		PlayerActivity2 player = controller.get();
		byte[] apk = new byte[5000];
		bodies.put("/app.apk", apk);
		Dialog[] dialogs = { new MoreTvDialog(player, R.style.quit), new PPTvDialog(player, R.style.quit),
				new IQiYiDialog(player, R.style.quit) };
		// A 0 entry skips the logo check for that dialog.
		int[] logos = { 0, R.drawable.pptvlogo, R.drawable.iqiyilogo }; // no logo of the first is bundled
		String[] names = { MoreTvDialog.FILE_NAME, PPTvDialog.FILE_NAME, IQiYiDialog.FILE_NAME };
		for (int i = 0; i < 3; i++) {
			Dialog dialog = dialogs[i];
			// Each dialog shows the same download prompt.
			dialog.show();
			assertEquals(app.getString(R.string.moretv_download),
					((TextView) dialog.findViewById(R.id.text)).getText().toString());
			if (logos[i] != 0) {
				Drawable logo = ((ImageView) dialog.findViewById(R.id.logo)).getDrawable();
				assertEquals(logos[i], shadowOf(logo).getCreatedFromResId());
			}
			// Each dialog saves to its own FILE_NAME in external storage.
			File file = new File(Environment.getExternalStorageDirectory(), names[i]);
			// appSave is looked up by name among public methods, so the same loop works for all
			// three dialog classes.
			for (Method m : dialog.getClass().getMethods()) {
				if (m.getName().equals("appSave")) {
					// Arguments are the apk address, the file name and the player that receives
					// the install intent.
					m.invoke(dialog, TestSupport.url(server) + "/app.apk", file.getName(), player);
				}
			}
			// The length is checked right after the call returns, so appSave has finished writing
			// by then.
			assertEquals(apk.length, file.length());
			// The idle runs the progress updates posted to the main looper, after which the bar
			// reads "100%".
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("100%", ((CanvasMoretv) dialog.findViewById(R.id.progress)).mPercent);
			Intent install = shadowOf(player).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent opens the saved file as an Android package archive.
			assertEquals(Uri.fromFile(file), install.getData());
		}
		controller.pause().stop().destroy();
	}

	@Test
	public void partnerDialogsSayWhenTheDownloadFailsAndLetItStartAgain() throws Exception {
		ActivityController<PlayerActivity2> controller = startPlayer();
		PlayerActivity2 player = controller.get();
		bodies.put("/app.apk", new byte[5000]);
		Dialog[] dialogs = { new MoreTvDialog(player, R.style.quit), new PPTvDialog(player, R.style.quit),
				new IQiYiDialog(player, R.style.quit) };
		// A missing file answers 404; a name in a missing folder cannot be written.
		String[][] tries = { { "/none.apk", "a.apk" }, { "/app.apk", "none/a.apk" } };
		for (Dialog dialog : dialogs) {
			for (String[] t : tries) {
				// Resets toasts so each try is judged only by its own toast.
				ShadowToast.reset();
				ReflectionHelpers.setField(dialog, "mIsThreadRun", true); // as a click sets it
				for (Method m : dialog.getClass().getMethods()) {
					if (m.getName().equals("appSave")) {
						// The first try fetches a path that answers 404; the second writes into a
						// folder that does not exist.
						m.invoke(dialog, TestSupport.url(server) + t[0], t[1], player);
					}
				}
				shadowOf(Looper.getMainLooper()).idle();
				// A failed download clears mIsThreadRun, so a new click can start the download
				// again.
				assertFalse(ReflectionHelpers.<Boolean>getField(dialog, "mIsThreadRun"));
				assertEquals(app.getString(R.string.downloadfailure), ShadowToast.getTextOfLatestToast());
			}
		}
		controller.pause().stop().destroy();
	}

	@Test
	public void partnerDialogsBuiltFromAPlainContextCloseOnBack() {
		ActivityController<PlayerActivity2> controller = startPlayer();
		Context context = controller.get();
		// The single-argument constructors, with no style given.
		Dialog[] dialogs = { new MoreTvDialog(context), new PPTvDialog(context), new IQiYiDialog(context) };
		for (Dialog dialog : dialogs) {
			dialog.show();
			// Back closes each dialog.
			dialog.onBackPressed();
			assertFalse(dialog.isShowing());
		}
		// The prompt text is still present on a dialog built this way.
		assertEquals(app.getString(R.string.moretv_download),
				((TextView) dialogs[1].findViewById(R.id.text)).getText().toString());
		controller.pause().stop().destroy();
	}
}

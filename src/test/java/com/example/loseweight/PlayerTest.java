/*
 * Robolectric tests that start PlayerActivity2 the way MainActivity does and check what the player
 * shows and stores. clickTile builds MainActivity, clicks a catalogue tile and passes the started
 * intent through a Parcel, and player builds the activity from that intent. The tests reach the
 * player's VideoView by reflection and drive playback in two ways: they call its info, error and
 * completion listeners with a null MediaPlayer, or they seek and idle the main looper. They then
 * check views, dialogs, SharedPreferences or started activities.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.loseweight.JavaBean.DataItem;
import com.example.loseweight.service.DownloadVideoService;
import com.example.loseweight.utils.AppJsonUtils;
import com.example.loseweight.utils.DownloadVideoUtils;
import com.example.loseweight.utils.OmniStorage;
import com.example.loseweight.utils.VideoJsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** Playing a catalogue video in PlayerActivity2. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Clearing before each test too means it starts without a binding left by any earlier
		// test, not only by one in this class.
		resetDownloadBinding();
		TestSupport.registerService(DownloadVideoService.class);
	}

	/** DownloadVideoUtils is a singleton that keeps its service binding across tests. */
	@After
	public void resetDownloadBinding() {
		ReflectionHelpers.setStaticField(DownloadVideoUtils.class, "mDownloadVideoUtils", null);
	}

	/** Clicks tile slot (0..3) of MainActivity's page (0..1) and returns the intent it starts. */
	private Intent clickTile(int pageNo, int slot) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Page 0 is what the switcher shows first; page 1 is reached through nextPage.
		if (pageNo == 1) {
			main.nextPage();
		}
		// The current switcher view's tag holds the SwitcherItem with the page's four tile views,
		// picked here by slot.
		SwitcherItem page = (SwitcherItem) main.mSwitcher.getCurrentView().getTag();
		new View[] { page.l1, page.l2, page.l3, page.l4 }[slot].performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// Clearing the application's record keeps this launch from turning up again in later
		// started-activity checks.
		shadowOf(app).clearNextStartedActivities();
		Parcel parcel = Parcel.obtain(); // as the system passes it on to the player
		// Writing and re-reading the intent gives the player freshly unparcelled DataItem objects,
		// so the tests also show that each field survives the trip.
		started.writeToParcel(parcel, 0);
		// Rewinding is needed; without it, reading would start at the end of what was just
		// written.
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	/**
	 * Joins every field with a separator and appends the video status, so two items give the same
	 * string only when all of them match; a null field shows as "null".
	 */
	private static String fields(DataItem d) {
		return String.join("|", d.getName(), d.getPic(), d.getUrl(), d.getType(), d.getApi(), d.getTxurl(),
				d.getNote(), d.getKey(), d.getTarget(), d.getDownloadUrl(), d.getShopPic()) + d.getVideoStatus();
	}

	private static VideoView video(PlayerActivity2 player) {
		return ReflectionHelpers.getField(player, "mVideoView");
	}

	private static void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void info(VideoView view, int what) {
		// Reads the listener the player set on the VideoView and calls it directly with a null
		// MediaPlayer, so the handler must not use that argument.
		MediaPlayer.OnInfoListener l = ReflectionHelpers.getField(view, "mOnInfoListener");
		l.onInfo(null, what, 0);
	}

	private PlayerActivity2 player(Intent intent) {
		return Robolectric.buildActivity(PlayerActivity2.class, intent).setup().get();
	}

	@Test
	public void catalogueTilePlaysItsStreamWithBufferingSpinner() {
		// Page 1, slot 1 is the sixth item: four tiles on page 0 plus slot 1 gives index 5, the
		// item checked below.
		Intent intent = clickTile(1, 1);
		assertEquals(PlayerActivity2.class.getName(), intent.getComponent().getClassName());
		// Without the app class loader, the DataItem parcelables in the extras could not be
		// unmarshalled.
		intent.setExtrasClassLoader(DataItem.class.getClassLoader());
		ArrayList<DataItem> items = intent.getParcelableArrayListExtra("com.wukongtv.player.videoLists");
		// The same bundled list.json, parsed again, is the reference that each passed item is
		// compared with.
		ArrayList<DataItem> parsed = VideoJsonUtils.parseJson(AppJsonUtils.getJson("list.json", app), app);
		assertEquals(8, items.size());
		for (int i = 0; i < 8; i++) {
			assertEquals(fields(parsed.get(i)), fields(items.get(i)));
		}
		PlayerActivity2 player = player(intent);
		VideoView view = video(player);
		// The stream URI comes from the item's api field, not from its url.
		assertEquals(items.get(5).getApi(), shadowOf(view).getVideoURIString());
		assertEquals(View.VISIBLE, player.findViewById(R.id.buffering).getVisibility());
		info(view, MediaPlayer.MEDIA_INFO_BUFFERING_END);
		assertEquals(View.GONE, player.findViewById(R.id.buffering).getVisibility());
		info(view, MediaPlayer.MEDIA_INFO_BUFFERING_START);
		assertEquals(View.VISIBLE, player.findViewById(R.id.buffering).getVisibility());
	}

	@Test
	public void downloadedTilePlaysTheLocalFile() throws Exception {
		// An empty file named after the first tile's video name's String.hashCode plus .mp4 is
		// enough for that tile to count as downloaded.
		File file = OmniStorage.getPublicStorageFile("downloadedVideo", "腹部燃脂操".hashCode() + ".mp4", app);
		assertTrue(file.createNewFile());
		Intent intent = clickTile(0, 0);
		assertTrue(intent.getBooleanExtra("com.wukongtv.player.is_downloaded", false));
		// A downloaded item is played from its file path instead of from a URI.
		assertEquals(file.getAbsolutePath(), shadowOf(video(player(intent))).getVideoPath());
	}

	@Test
	public void targetPanelShowsWhenThirtySecondsRemain() {
		Intent intent = clickTile(0, 0);
		PlayerActivity2 player = player(intent);
		VideoView view = video(player);
		// 600000 ms is ten minutes. At 569000 ms 31 s remain and the panel stays hidden; at 570000
		// ms 30 s remain and it shows, so the threshold includes 30 s.
		shadowOf(view).setDuration(600000);
		view.seekTo(569000);
		// One idle second lets the player's timed check run at the new position.
		idle(1);
		assertEquals(View.GONE, player.findViewById(R.id.rl_target).getVisibility());
		view.seekTo(570000);
		idle(1);
		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_target).getVisibility());
		String text = ((TextView) player.findViewById(R.id.tv_player_target)).getText().toString();
		// The 9 equals 570000 ms counted in whole minutes.
		String minutes = player.getString(R.string.msg13) + "瘦腰腹" + player.getString(R.string.msg14) + 9
				+ player.getString(R.string.msg15);
		// Html.fromHtml drops the markup so the expected prefix matches the TextView's plain text;
		// the text then goes on with a figure of two decimals and msg16.
		assertTrue(text, text.startsWith(Html.fromHtml(minutes).toString()));
		assertTrue(text, text.matches(".*\\d+\\.\\d\\d" + player.getString(R.string.msg16)));
	}

	@Test
	public void centreKeyPausesAndPauseDialogResumes() {
		PlayerActivity2 player = player(clickTile(0, 0));
		VideoView view = video(player);
		// There are two rounds: the first resumes with the centre key in the dialog, the second
		// with back, which also shows that pausing works again after a resume.
		for (int resumeKey : new int[] { KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK }) {
			player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
			assertFalse(view.isPlaying());
			PauseDialog dialog = (PauseDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			if (resumeKey == KeyEvent.KEYCODE_BACK) {
				dialog.onBackPressed();
			} else {
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, resumeKey));
			}
			assertFalse(dialog.isShowing());
			assertTrue(view.isPlaying());
		}
	}

	@Test
	public void playErrorShowsDialogThatClosesThePlayer() {
		PlayerActivity2 player = player(clickTile(0, 0));
		shadowOf(video(player)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
		// The player stays open until the dialog's OK button is pressed.
		assertFalse(player.isFinishing());
		dialog.findViewById(R.id.error_ok).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void completionAddsWatchTimeThenPunchCardRecommendationsOrFinish() {
		Intent intent = clickTile(0, 0);
		SharedPreferences prefs = app.getSharedPreferences("PlaySharedPreferences", 0);
		prefs.edit().putLong("total_watch_time", 100)
				.putLong("todayFirstPlayVideoTime", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS).apply();

		// Last play yesterday, not punched: today's first play ends with the check-in prompt. (A stored 0
		// would not do: Robolectric's framework clock, which DateUtils.isToday reads, is on 1 Jan 1970.)
		PlayerActivity2 first = player(intent);
		// Five idle seconds are the watch time, so completion turns the stored 100 into 105.
		idle(5);
		shadowOf(video(first)).getOnCompletionListener().onCompletion(null);
		assertEquals(105, prefs.getLong("total_watch_time", 0));
		assertTrue(ShadowDialog.getLatestDialog() instanceof PunchCardDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.jumpToPunchCard).performClick();
		first.onBackPressed(); // back from the check-in screen, then out: no second count
		assertEquals(105, prefs.getLong("total_watch_time", 0));

		// Already punched, recommendations on: the quit recommendations, for result.
		prefs.edit().putBoolean("punched", true).apply();
		SharedPreferences online = app.getSharedPreferences("umeng_online_config", 0);
		online.edit().putString("RECMD_SWITCH", "on").apply();
		PlayerActivity2 second = player(intent);
		shadowOf(video(second)).getOnCompletionListener().onCompletion(null);
		// With recommendations on, completion starts the recommendations for a result instead of
		// finishing.
		ShadowActivity.IntentForResult started = shadowOf(second).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode); // its RESULT_OK closes the player
		Intent recmd = started.intent;
		assertEquals(RecommendAppDialog.class.getName(), recmd.getComponent().getClassName());
		assertEquals("quit", recmd.getStringExtra("recmd"));
		assertFalse(second.isFinishing());

		// Recommendations off: the player just closes.
		online.edit().putString("RECMD_SWITCH", "off").apply();
		PlayerActivity2 third = player(intent);
		shadowOf(video(third)).getOnCompletionListener().onCompletion(null);
		// With the switch off, completion finishes the player directly.
		assertTrue(third.isFinishing());
	}
}

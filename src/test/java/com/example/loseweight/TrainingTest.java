/*
 * Drives the training intro, its player and VideoTestActivity on a landscape TV-sized screen.
 * Several helpers support the tests. titles and page read the switcher's current page, key moves
 * focus and presses a D-pad key, open starts TrainingActivity and waits for its background JSON
 * refresh, and video reads a player's VideoView by reflection. The tests cover paging the bundled
 * training list and launching a tile, the shared-preference mark that sends later launches
 * straight to MainActivity, a refresh served by a local HTTP server, and the video test list.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

/** The training intro and its player, and VideoTestActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land") // a TV screen, wide enough for four tiles
public class TrainingTest {

	/**
	 * The Robolectric application, used for intents and the training preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Joins the four tile titles of the shown page with spaces and puts "-" for each hidden tile.
	 * For example, a page holding two items gives "动作纠正 放松整理 - -".
	 */
	private static String titles(TrainingActivity training) {
		View page = training.mSwitcher.getCurrentView();
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4 }) {
			TextView text = page.findViewById(id);
			// Visibility is tested on the text's parent, so a tile counts as shown only when its
			// container is VISIBLE.
			s.append(((View) text.getParent()).getVisibility() == View.VISIBLE ? text.getText() : "-").append(' ');
		}
		return s.toString().trim();
	}

	private static TrainingSwitcherItem page(TrainingActivity training) {
		// Each page view carries its TrainingSwitcherItem as its tag, which gives access to the
		// tile views l1 to l4.
		return (TrainingSwitcherItem) training.mSwitcher.getCurrentView().getTag();
	}

	/** Focuses the tile and presses the key on the screen. */
	private static void key(Activity screen, View tile, int keyCode) {
		shadowOf(Looper.getMainLooper()).idle(); // lays the page out
		assertTrue(tile.requestFocusFromTouch()); // leaves touch mode, as a D-pad press does
		// Sent through the activity rather than the tile, so the screen's own key handling decides
		// whether the page changes.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/** Opens the screen and waits until its own start-up refresh (no server here) is over. */
	private static TrainingActivity open(Intent intent) throws InterruptedException {
		// setup runs create, start and resume, which also launches the screen's start-up JSON
		// task.
		TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class, intent).setup().get();
		// The task is read by reflection from mJsonTask.
		AsyncTask<?, ?, ?> refresh = ReflectionHelpers.getField(training, "mJsonTask");
		// Waiting until the task is FINISHED keeps a late refresh from replacing the page while
		// the test is checking it.
		TestSupport.idleUntil(() -> refresh.getStatus() == AsyncTask.Status.FINISHED);
		return training;
	}

	private static VideoView video(Activity player) {
		return ReflectionHelpers.getField(player, "mVideoView");
	}

	@Test
	public void trainingButtonPagesTilesAndPlaysOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The training button on the main screen is expected to open the intro with the
		// training_mark extra set.
		main.findViewById(R.id.button_training).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TrainingActivity.class.getName(), intent.getComponent().getClassName());
		// This "true" mark is what keeps the intro open even after it has been seen, as the next
		// test shows.
		assertEquals("true", intent.getStringExtra("com.example.loseweight.training_mark"));

		TrainingActivity training = open(intent);
		// The first page is full, holding four titles.
		assertEquals("热身准备 基础步伐 呼吸要领 核心激活", titles(training));
		// Pressing right on the last tile (l4) moves to page 2, which holds the remaining two
		// items.
		key(training, page(training).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("动作纠正 放松整理 - -", titles(training));
		// Pressing left on the first tile goes back to page 1.
		key(training, page(training).l1, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("热身准备 基础步伐 呼吸要领 核心激活", titles(training));
		// The test returns to page 2 so that the l2 tile clicked next is the sixth entry in the
		// list.
		key(training, page(training).l4, KeyEvent.KEYCODE_DPAD_RIGHT);

		page(training).l2.performClick();
		Intent play = shadowOf(training).getNextStartedActivity();
		assertEquals(TrainingPlayerActivity2.class.getName(), play.getComponent().getClassName());
		assertEquals("放松整理", play.getStringExtra("com.wukongtv.player.stream_title"));
		assertEquals("http://api.videoservice.example/play?vid=106&type=mp4",
				play.getStringExtra("com.wukongtv.player.stream_api"));
		assertEquals("http://static.fitapp.example/trainer/training/tx/6.html",
				play.getStringExtra("com.wukongtv.player.tx_url"));

		// The player is built from the same intent the training screen started, so its video view
		// must get that stream address.
		TrainingPlayerActivity2 player = Robolectric.buildActivity(TrainingPlayerActivity2.class, play).setup().get();
		assertEquals(play.getStringExtra("com.wukongtv.player.stream_api"),
				shadowOf(video(player)).getVideoURIString());
		// The buffering view is shown while the stream has not yet reported it is ready.
		assertEquals(View.VISIBLE, player.findViewById(R.id.buffering).getVisibility());
		// Calling the completion listener directly stands for the video ending, which finishes the
		// player.
		shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void startOrBackMarksTrainingSeenAndLaterStartsSkipToMain() {
		// No training_mark extra and no stored mark, so the intro stays open.
		TrainingActivity unseen = Robolectric.buildActivity(TrainingActivity.class).setup().get();
		assertFalse(unseen.isFinishing());
		ArrayList<View> start = new ArrayList<>();
		// The start button is found by its visible text.
		unseen.getWindow().getDecorView().findViewsWithText(start, unseen.getString(R.string.btn_start),
				View.FIND_VIEWS_WITH_TEXT);
		start.get(0).performClick();
		assertTrue(unseen.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(unseen).getNextStartedActivity().getComponent().getClassName());
		// The mark's key is the string "false" (TrainingActivity.PREFERENCES_TRAINING).
		assertEquals("true", app.getSharedPreferences("TrainingSharedPreferences", 0).getString("false", null));

		// Once the mark is stored, a plain launch finishes at once and hands over to MainActivity.
		TrainingActivity skipped = Robolectric.buildActivity(TrainingActivity.class).setup().get();
		assertTrue(skipped.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());

		// The training_mark extra "true" shows the intro even though the mark is stored.
		Intent fromButton = new Intent(app, TrainingActivity.class)
				.putExtra("com.example.loseweight.training_mark", "true");
		TrainingActivity shown = Robolectric.buildActivity(TrainingActivity.class, fromButton).setup().get();
		assertFalse(shown.isFinishing());
		// Back behaves like the start button: the screen finishes and opens MainActivity.
		shown.onBackPressed();
		assertTrue(shown.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void jsonTaskShowsTheRefreshedList() throws Exception {
		// A one-item list with the same fields as a list.json entry.
		String json = "[{\"name\":\"新动作\",\"pic\":\"p\",\"url\":\"u\",\"type\":\"mp4\",\"mp4\":\"m\",\"api\":\"a\"}]";
		HttpServer server = TestSupport.serve(Collections.singletonMap("/t.json", json.getBytes("UTF-8")));
		try {
			// With no server at its default address, the start-up refresh leaves the bundled list
			// in place.
			TrainingActivity training = open(null);
			// Moves to page 2 first, so the test shows that the refresh goes back to a single
			// first page.
			key(training, page(training).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
			// JsonTask is an inner class, so it is created on this activity and points at the
			// local server.
			training.new JsonTask().execute(TestSupport.url(server) + "/t.json");
			// The task works in the background and posts its result to the main looper, which
			// idleUntil keeps idling until the new title appears.
			TestSupport.idleUntil(() -> titles(training).equals("新动作 - - -"));
			// There is one indicator dot per page, so one item gives exactly one dot.
			assertEquals(1, training.mPointLinearLayout.getChildCount());
			// Clicks the first tile of the refreshed page.
			page(training).l1.performClick(); // plays the tile shown, though the refresh came on page 2
			assertEquals("新动作", shadowOf(training).getNextStartedActivity().getStringExtra(
					"com.wukongtv.player.stream_title"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void videoTestListPlaysTheChosenVideo() {
		VideoTestActivity test = Robolectric.buildActivity(VideoTestActivity.class).setup().get();
		// The ListView is the first child of the content root.
		ListView list = (ListView) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
		// The bundled test list has eight entries.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("瘦腿塑形操", list.getAdapter().getItem(1));
		// Position 1 picks the second entry; null is passed because no view is needed for the
		// click.
		list.performItemClick(null, 1, 1);
		Intent play = shadowOf(test).getNextStartedActivity();
		assertEquals(TrainingPlayerActivity2.class.getName(), play.getComponent().getClassName());
		TrainingPlayerActivity2 player = Robolectric.buildActivity(TrainingPlayerActivity2.class, play).setup().get();
		// The player opened for that entry plays that entry's stream address.
		assertEquals("http://api.videoservice.example/play?vid=2&type=mp4", shadowOf(video(player)).getVideoURIString());
	}
}

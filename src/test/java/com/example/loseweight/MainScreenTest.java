/*
 * Drives MainActivity in Robolectric. Each test starts the screen through startMain, which waits
 * for the list refresh begun in onCreate. Tests then act through key events, touch events, clicks
 * or lifecycle calls, and check views, started intents and the latest dialog. The bundled assets
 * list.json is the reference for titles. One test writes a shorter stored copy and serves a longer
 * list from a local HttpServer set up by TestSupport. Preferences are written directly to steer
 * the watch-time, quit and recommendation paths.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.loseweight.utils.OmniStorage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/** The main screen (MainActivity): catalogue, watch progress, quit, help and shop pages, and its MENU key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp") // a TV screen: the four tiles fit in a row
public class MainScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void catalogueShowsBundledListAndTurnsPages() throws Exception {
		JSONArray list = bundledList();
		MainActivity main = startMain().get();
		// The bundled list gives two pages, one dot each; items 0-3 and 4-7 are both checked
		// below.
		assertEquals(2, main.mPointLinearLayout.getChildCount());
		assertEquals("版本：1.0", main.mVersionText.getText().toString());
		assertTitles(main, list, 0);

		// Right on the last tile, l4, turns to the second page, and left on the first tile, l1,
		// turns back. press first lets the earlier turn settle.
		press(main, page(main).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTitles(main, list, 4);
		press(main, page(main).l1, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTitles(main, list, 0);

		// A 200-pixel leftward swipe on a tile turns to the next page, the same as the D-pad.
		fling(page(main).l2, 300, 100);
		assertTitles(main, list, 4);
	}

	@Test
	public void refreshMarksNewTitlesAndDownloadedVideos() throws Exception {
		// the stored list holds one page: the first four bundled videos, so the dot row is hidden
		JSONArray bundled = bundledList();
		JSONArray stored = new JSONArray();
		// Only the first four bundled items are stored, which is exactly one page.
		for (int i = 0; i < 4; i++) {
			stored.put(bundled.get(i));
		}
		// The file is written where the activity reads its stored copy (mode 0 is MODE_PRIVATE).
		// The hidden dot row below shows this copy is used instead of the bundled asset.
		try (java.io.OutputStream out = app.openFileOutput("list.json", 0)) {
			out.write(stored.toString().getBytes(StandardCharsets.UTF_8));
		}
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		assertEquals(View.INVISIBLE, main.mPointLinearLayout.getVisibility());
		// the server's list is the bundled one with a new video in front
		JSONArray served = new JSONArray().put(new JSONObject(bundled.getJSONObject(0).toString())
				.put("name", "新增塑形操"));
		// The served list holds nine items: the renamed copy of item 0, followed by all eight
		// bundled ones.
		for (int i = 0; i < bundled.length(); i++) {
			served.put(bundled.get(i));
		}
		// TestSupport.serve hosts the bytes on a local HTTP server, and TestSupport.url gives its
		// base address.
		HttpServer server = TestSupport.serve(Collections.singletonMap("/list.json",
				served.toString().getBytes(StandardCharsets.UTF_8)));
		try {
			// A fresh JsonTask is run by hand against the served address, standing in for the
			// activity's own refresh.
			MainActivity.JsonTask task = main.new JsonTask();
			task.execute(TestSupport.url(server) + "/list.json");
			// AsyncTask reports FINISHED only after onPostExecute has run, so the views are
			// updated by the time the wait ends.
			TestSupport.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		} finally {
			// The server is stopped even if the wait fails.
			server.stop(0);
		}
		assertTitles(main, served, 0);
		// Nine items make three pages, so there are three dots, and the row is visible again.
		assertEquals(3, main.mPointLinearLayout.getChildCount());
		assertEquals(View.VISIBLE, main.mPointLinearLayout.getVisibility());
		SwitcherItem page = page(main);
		// Only the title missing from the stored list gets the new mark. Item 1 was already known,
		// so its mark stays GONE.
		assertEquals(View.VISIBLE, page.new1.getVisibility());
		assertEquals(View.GONE, page.new2.getVisibility());
		// Nothing has been downloaded yet.
		assertEquals(View.GONE, page.downloaded3.getVisibility());

		// Item 2 on page 0 sits in tile 3.
		String name = served.getJSONObject(2).getString("name");
		// An empty file named by the title's hash in downloadedVideo is enough to count as
		// downloaded.
		assertTrue(OmniStorage.getPublicStorageFile("downloadedVideo", name.hashCode() + ".mp4", main)
				.createNewFile());
		// Pause and resume make the activity check the files again, so the mark appears without a
		// restart.
		controller.pause().resume();
		assertEquals(View.VISIBLE, page.downloaded3.getVisibility());
		assertEquals(View.GONE, page.downloaded2.getVisibility());
	}

	@Test
	public void watchProgressDrawsTimeAndBubbleTextByQuarter() {
		// Each value is a total watch time in seconds. 3725 s is 1 h 2 min 5 s, shown as 1小时2分钟
		// with the seconds dropped, and 13000 s shows as 3小时36分钟. 15360 fills the bar, so no time
		// text is expected for it.
		long[] seconds = { 3725, 5000, 9000, 13000, 15360 };
		String[] times = { "1小时2分钟", "1小时23分钟", "2小时30分钟", "3小时36分钟", null };
		// Each total draws a different bubble string, canvas_1 to canvas_5 in rising order.
		int[] bubbles = { R.string.canvas_1, R.string.canvas_2, R.string.canvas_3, R.string.canvas_4,
				R.string.canvas_5 };
		ActivityController<MainActivity> controller = startMain();
		for (int i = 0; i < seconds.length; i++) {
			// The total is written straight into the preferences, and pause/resume makes the view
			// redraw from the new value.
			app.getSharedPreferences("PlaySharedPreferences", 0).edit()
					.putLong("total_watch_time", seconds[i]).commit();
			controller.pause().resume();
			List<String> drawn = drawnText(controller.get().mCanvasView);
			// A bubble string may hold line breaks and is drawn one line per drawText call, so the
			// expected list splits it.
			List<String> expected = new ArrayList<>(Arrays.asList(app.getString(bubbles[i]).split("\n")));
			if (times[i] != null) {
				// Order matters: the bubble lines come first, then the time.
				expected.add(times[i]);
			}
			// the time text is left out once the bar is full
			assertEquals(expected, drawn);
		}
	}

	@Test
	public void backShowsSurveyOnFirstAndThirdQuitAndRecommendationsOnSecond() {
		MainActivity main = startMain().get();
		// The first Back shows the feedback survey dialog.
		main.onBackPressed();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof FeedBackDialog && first.isShowing());
		first.dismiss();

		main.onBackPressed();
		// The second Back starts the recommendation screen for a result, tagged "quit".
		ShadowActivity.IntentForResult recmd = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RecommendAppDialog.class.getName(), recmd.intent.getComponent().getClassName());
		assertEquals("quit", recmd.intent.getStringExtra("recmd"));

		main.onBackPressed();
		Dialog third = ShadowDialog.getLatestDialog();
		assertTrue(third instanceof FeedBackDialog && third.isShowing());
		// The third Back shows a new survey dialog, not the first one shown again.
		assertNotSame(first, third);
		third.dismiss();
		// Dismissing the survey leaves the activity running.
		assertFalse(main.isFinishing());

		// A RESULT_OK from the recommendation screen finishes the main screen.
		shadowOf(main).receiveResult(recmd.intent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backWithRecommendationsOffAsksQuitOrContinue() {
		// The online config is loaded, SURPRISE_SWITCH is set off in its preferences, and
		// feedbackCount is set to 3. With these values, Back goes straight to the quit-or-continue
		// dialog.
		MobclickAgent.updateOnlineConfig(app);
		app.getSharedPreferences("umeng_online_config", 0).edit().putString("SURPRISE_SWITCH", "off").commit();
		app.getSharedPreferences("PlaySharedPreferences", 0).edit().putInt("feedbackCount", 3).commit();
		MainActivity main = startMain().get();

		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MengDialog);
		// close only dismisses the dialog and keeps the app running.
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		Dialog again = ShadowDialog.getLatestDialog();
		// Each Back builds a new dialog, and its ok button finishes the activity.
		assertTrue(again instanceof MengDialog && again != dialog);
		again.findViewById(R.id.ok).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void promptButtonShowsHelpPagesAndHidesRedDot() {
		MainActivity main = startMain().get();
		// The red dot starts visible on a fresh install.
		assertEquals(View.VISIBLE, main.mPromptPoint.getVisibility());
		button(main, R.string.btn_prompt).performClick();
		HtmlDialog help = (HtmlDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// The help page address carries the same 1.0 as the version text, after a '?'.
		assertEquals("http://static.fitapp.example/trainer/prompt/index.html?1.0",
				shadowOf(help.mWebView).getLastLoadedUrl());
		assertEquals(View.GONE, main.mPromptPoint.getVisibility());
		// A newly started MainActivity also hides the dot, so having seen help is stored rather
		// than kept in memory.
		assertEquals(View.GONE, startMain().get().mPromptPoint.getVisibility()); // and stays gone

		// D-pad keys on the help WebView call the page's next() and previous() functions through
		// javascript: URLs.
		webViewKey(help.mWebView, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("javascript:next()", shadowOf(help.mWebView).getLastLoadedUrl());
		webViewKey(help.mWebView, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("javascript:previous()", shadowOf(help.mWebView).getLastLoadedUrl());

		// Five MENU key-downs in a row, with no delay between them, open the test screen.
		for (int i = 0; i < 5; i++) {
			help.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		}
		Intent test = shadowOf(main).getNextStartedActivity();
		assertNotNull("five quick MENU presses open VideoTestActivity", test);
		assertEquals(VideoTestActivity.class.getName(), test.getComponent().getClassName());
	}

	@Test
	public void otherButtonShowsShopPageContentWideAndFullHeight() {
		MainActivity main = startMain().get();
		button(main, R.string.btn_other).performClick();
		HtmlDialog shop = (HtmlDialog) ShadowDialog.getLatestDialog();
		assertTrue(shop.isShowing());
		assertEquals("http://static.fitapp.example/trainer/shop/index.html",
				shadowOf(shop.mWebView).getLastLoadedUrl());
		WindowManager.LayoutParams lp = shop.getWindow().getAttributes();
		// The shop dialog's window is as wide as its content and as tall as the screen.
		assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, lp.width);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.height);
	}

	@Test
	public void menuKeyOpensRecommendations() {
		MainActivity main = startMain().get();
		// MENU on the main screen starts the recommendations tagged "click", unlike the "quit" tag
		// that Back uses.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Intent recmd = shadowOf(main).getNextStartedActivity();
		assertEquals(RecommendAppDialog.class.getName(), recmd.getComponent().getClassName());
		assertEquals("click", recmd.getStringExtra("recmd"));
	}

	/** Starts the main screen and waits for the list refresh begun in onCreate to end. */
	private ActivityController<MainActivity> startMain() {
		// setup() takes the activity through create, start and resume, and makes it visible.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// mJsonTask is private, so reflection fetches the task onCreate started.
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(controller.get(), "mJsonTask");
		try {
			TestSupport.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		} catch (InterruptedException e) {
			// Interruption is rethrown as a test failure, so callers needn't declare it.
			throw new AssertionError(e);
		}
		return controller;
	}

	private JSONArray bundledList() throws Exception {
		// The \A delimiter makes next() return the whole asset as a single token.
		return new JSONArray(new Scanner(app.getAssets().open("list.json"), "UTF-8").useDelimiter("\\A").next());
	}

	private static SwitcherItem page(MainActivity main) {
		// The shown page's SwitcherItem is the tag of the switcher's current view.
		return (SwitcherItem) main.mSwitcher.getCurrentView().getTag();
	}

	/** Checks the titles and pictures of the four tiles shown against list items first.. first+3. */
	private static void assertTitles(MainActivity main, JSONArray list, int first) throws Exception {
		SwitcherItem page = page(main);
		TextView[] texts = { page.text1, page.text2, page.text3, page.text4 };
		ImageView[] pics = { page.pic1, page.pic2, page.pic3, page.pic4 };
		for (int i = 0; i < 4; i++) {
			JSONObject item = list.getJSONObject(first + i);
			assertEquals(item.getString("name"), texts[i].getText().toString());
			String loading = ImageLoader.getInstance().getLoadingUriForView(pics[i]);
			// ImageLoader's loading key for a view is the image URI followed by '_' and the target
			// size, so the prefix shows which picture was requested.
			assertTrue(loading, loading.startsWith(item.getString("pic") + "_"));
		}
	}

	/** A D-pad press on the focused tile, dispatched by the activity's window. */
	private static void press(MainActivity main, View tile, int keyCode) {
		// One second of main-looper time lets an earlier page turn and its layout finish before
		// focus moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // page turn and layout end
		// The edge tile must hold focus so the dispatched key reaches its key listener.
		assertTrue(tile.requestFocus());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// The up event completes the press, as a real key would.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Robolectric's WebView does not pass keys on to its key listener, so the test calls it. */
	private static void webViewKey(View webView, int keyCode) {
		// mListenerInfo is View's private holder of listeners, and mOnKeyListener is the key
		// listener set on the WebView.
		Object info = ReflectionHelpers.getField(webView, "mListenerInfo");
		View.OnKeyListener listener = ReflectionHelpers.getField(info, "mOnKeyListener");
		listener.onKey(webView, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		listener.onKey(webView, keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private static void fling(View tile, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Three events 10 ms apart at y 50 make a swipe from fromX to toX. The 20 ms span gives
		// the detector a speed high enough to treat it as a fling.
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	private static View button(MainActivity main, int text) {
		ArrayList<View> found = new ArrayList<>();
		main.getWindow().getDecorView().findViewsWithText(found, main.getString(text),
				View.FIND_VIEWS_WITH_TEXT);
		// The first view with matching text is returned; the call throws if no button carries that
		// text.
		return found.get(0);
	}

	/** Draws the view at a real size and returns the strings drawn. */
	private static List<String> drawnText(View view) {
		// An exact 1280 by 240 size gives onDraw real dimensions to lay out against.
		view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1280, 240);
		List<String> texts = new ArrayList<>();
		view.draw(new Canvas(Bitmap.createBitmap(1280, 240, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Each string is recorded instead of drawn, in drawing order.
				texts.add(text);
			}
		});
		return texts;
	}
}

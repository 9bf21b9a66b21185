/*
 * Checks the launcher splash and the play-by-number screen under Robolectric. The splash tests
 * read the partner-logo view and wait, through TestSupport.idleUntil on the paused main looper,
 * for the delayed hand-off to MainActivity. One of them seeds the online-config preferences so
 * that the channel counts as listed. The play test reads the bundled list.json asset and uses
 * assertPlays to start ApiActivity with a number extra, then compares the player intent it
 * launches against the matching list entry.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;

/** The splash (the launcher) and play by number through ApiActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndApiTest {

	/**
	 * The Robolectric application, used for assets, shared preferences and building intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void splashShowsChannelLogoThenOpensMainAfterTwoSeconds() throws Exception {
		// Taken before setup, so the measured delay covers the splash from its creation.
		long start = System.currentTimeMillis();
		ShowActivity splash = Robolectric.buildActivity(ShowActivity.class).setup().get();
		ImageView logo = splash.findViewById(R.id.partnerlogo);
		// getCreatedFromResId names the resource the drawable came from, so this proves the view
		// still holds the transparent placeholder.
		assertEquals(R.drawable.trans, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// "official" is not in HIDE_RCMD: no partner logo is asked for
		assertNull(ImageLoader.getInstance().getLoadingUriForView(logo));

		// A one-element array, because a lambda can only capture effectively final locals but
		// still needs somewhere to store the intent it finds.
		Intent[] next = new Intent[1];
		// Idles the main looper until the splash has started some activity; fails after ten
		// seconds.
		TestSupport.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// The bound is 100 ms under the two seconds in the test's name, so small clock differences
		// do not fail it.
		assertTrue(System.currentTimeMillis() - start >= 1900);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashLoadsPartnerLogoForChannelListedInHideRcmd() {
		// Runs before the preference write, so the HIDE_RCMD value put into the
		// umeng_online_config file is what the splash reads, with no network fetch.
		MobclickAgent.updateOnlineConfig(app);
		app.getSharedPreferences("umeng_online_config", 0).edit()
				.putString("HIDE_RCMD", "huantv\nofficial").commit();
		ShowActivity splash = Robolectric.buildActivity(ShowActivity.class).setup().get();
		ImageView logo = splash.findViewById(R.id.partnerlogo);
		String uri = ImageLoader.getInstance().getLoadingUriForView(logo);
		// The uri is the failure message so a mismatch shows the real address; startsWith allows
		// anything after the image path.
		assertTrue(uri, uri.startsWith("http://config.logohost.example/newzdy/pic/official.png"));
	}

	@Test
	public void apiPlaysVideoByNumberClampedToTheList() throws Exception {
		// The "\\A" delimiter makes Scanner return the whole stream as a single token, so json
		// holds the entire asset.
		String json = new Scanner(app.getAssets().open("list.json"), "UTF-8").useDelimiter("\\A").next();
		JSONArray list = new JSONArray(json);
		// "1" plays the entry at index 1, so the number is read as a zero-based index.
		assertPlays("1", list.getJSONObject(1));
		// "99" lies past the end of the list and is clamped to the last entry.
		assertPlays("99", list.getJSONObject(list.length() - 1));
	}

	/**
	 * Starts ApiActivity with the number in the "com.loseweight.api" extra, then expects it to
	 * launch TrainingPlayerActivity2 with the entry's name as title and its url as stream, and to
	 * finish itself.
	 */
	private void assertPlays(String number, JSONObject video) throws Exception {
		Intent intent = new Intent(app, ApiActivity.class).putExtra("com.loseweight.api", number);
		ApiActivity api = Robolectric.buildActivity(ApiActivity.class, intent).setup().get();
		// setup runs create, start and resume, so any activity started in those steps is already
		// recorded here.
		Intent play = shadowOf(api).getNextStartedActivity();
		assertEquals(TrainingPlayerActivity2.class.getName(), play.getComponent().getClassName());
		assertEquals(video.getString("name"), play.getStringExtra("com.wukongtv.player.stream_title"));
		assertEquals(video.getString("url"), play.getStringExtra("com.wukongtv.player.stream_api"));
		assertTrue(api.isFinishing());
	}
}

package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PunchCardTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
	private final Calendar today = Calendar.getInstance();
	private final String month = String.valueOf(today.get(Calendar.MONTH) + 1);

	@Test
	public void punchCardButtonChecksInTodayWithCalendarAndStar() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<>();
		main.getWindow().getDecorView().findViewsWithText(found, "打卡", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		syncClock();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PunchCardActivity.class.getName(), next.getComponent().getClassName());

		PunchCardActivity card = Robolectric.buildActivity(PunchCardActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String day = String.valueOf(today.get(Calendar.DATE));
		assertEquals(day, config.getString(month, null));
		assertEquals(month + "月", ((TextView) card.findViewById(R.id.tv_month)).getText().toString());
		WuKongCalendarView calendar = card.findViewById(R.id.calendar);
		calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(),
				Bitmap.Config.ARGB_8888)));
		assertTrue(calendar.getTodayIndex() >= today.get(Calendar.DATE));
		View star = card.findViewById(R.id.star);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.VISIBLE, star.getVisibility());
		assertNotEquals(0f, star.getRotation(), 0f);

		PunchCardActivity again = Robolectric.buildActivity(PunchCardActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.star).getVisibility());
		assertEquals(day, config.getString(month, null));
	}

	@Test
	public void streakTextFollowsTheLastCheckInDay() {
		syncClock();
		MobclickAgent.updateOnlineConfig(app);
		assertEquals("你已经连续打卡1天了！\n继续保持，瘦身指日可待！", open(0, 1));
		assertEquals("您已经连续打卡4天了！\n坚持就是胜利！", open(1, 3));
		assertEquals(4, config.getInt("dayCount", 0));
		assertEquals("好久不见，今天继续加油吧！", open(3, 3));
		assertEquals(1, config.getInt("dayCount", 0));
		assertEquals("已经很久没来锻炼了，重新开始吧！", open(10, 3));
		assertEquals(1, config.getInt("dayCount", 0));
	}

	/**
	 * Robolectric's clock starts in 1970, where DateUtils.isToday(0) holds; move it to now. Only after
	 * MainActivity is built: on a first open of the day its endless hint animation never lets
	 * Robolectric's vsync return.
	 */
	private static void syncClock() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** Opens the check-in screen with the last check-in daysAgo days back (0: none). */
	private String open(int daysAgo, int dayCount) {
		SharedPreferences.Editor editor = config.edit().clear().putInt("dayCount", dayCount);
		if (daysAgo > 0) {
			Calendar last = (Calendar) today.clone();
			last.add(Calendar.DATE, -daysAgo);
			editor.putString(String.valueOf(last.get(Calendar.MONTH) + 1), String.valueOf(last.get(Calendar.DATE)));
		}
		editor.commit();
		PunchCardActivity card = Robolectric.buildActivity(PunchCardActivity.class).setup().get();
		return ((TextView) card.findViewById(R.id.tv_punchCardText)).getText().toString();
	}
}

/*
 * Robolectric tests of the check-in screen PunchCardActivity and its WuKongCalendarView. Opening
 * the screen stores today's day of month in the "config" preferences under the current month's
 * number. The streak text and dayCount follow the last check-in stored there, which open seeds
 * after clearing the file, before it builds the screen and returns the text. The calendar tests
 * count stars by intercepting drawBitmap and measure the grid's border path.
 */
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PunchCardTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
	private final Calendar today = Calendar.getInstance();
	/**
	 * Calendar.MONTH is 0-based, so March gives the key "3".
	 */
	private final String month = String.valueOf(today.get(Calendar.MONTH) + 1);

	@Test
	public void punchCardButtonChecksInTodayWithCalendarAndStar() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<>();
		// Matches any view whose text contains that label; the first match is clicked.
		main.getWindow().getDecorView().findViewsWithText(found, "打卡", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		syncClock();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PunchCardActivity.class.getName(), next.getComponent().getClassName());

		PunchCardActivity card = Robolectric.buildActivity(PunchCardActivity.class, next).setup().get();
		// Runs the screen's posted work so today's check-in is saved before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String day = String.valueOf(today.get(Calendar.DATE));
		// The month's list holds just today's date, for example "15" on the 15th.
		assertEquals(day, config.getString(month, null));
		assertEquals(month + "月", ((TextView) card.findViewById(R.id.tv_month)).getText().toString());
		WuKongCalendarView calendar = card.findViewById(R.id.calendar);
		calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(),
				Bitmap.Config.ARGB_8888)));
		// The grid opens with days of the previous month, so today's cell index is at least the
		// day of the month.
		assertTrue(calendar.getTodayIndex() >= today.get(Calendar.DATE));
		View star = card.findViewById(R.id.star);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.VISIBLE, star.getVisibility());
		assertNotEquals(0f, star.getRotation(), 0f);

		// A second open on the same day shows no star and leaves the month's list as it was, so no
		// duplicate day is added.
		PunchCardActivity again = Robolectric.buildActivity(PunchCardActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.star).getVisibility());
		assertEquals(day, config.getString(month, null));
	}

	@Test
	public void streakTextFollowsTheLastCheckInDay() {
		syncClock();
		MobclickAgent.updateOnlineConfig(app);
		assertEquals("你已经连续打卡1天了！\n继续保持，瘦身指日可待！", open(0, 1));
		// With a check-in yesterday and a count of 3, both the text and the stored dayCount become
		// 4.
		assertEquals("您已经连续打卡4天了！\n坚持就是胜利！", open(1, 3));
		assertEquals(4, config.getInt("dayCount", 0));
		// A gap of three or of ten days resets dayCount to 1, and the longer gap gets a different
		// message.
		assertEquals("好久不见，今天继续加油吧！", open(3, 3));
		assertEquals(1, config.getInt("dayCount", 0));
		assertEquals("已经很久没来锻炼了，重新开始吧！", open(10, 3));
		assertEquals(1, config.getInt("dayCount", 0));

		// A month and a day away, or last year's list under this month's key: no streak goes on.
		Calendar last = (Calendar) today.clone();
		last.add(Calendar.MONTH, -1);
		last.add(Calendar.DATE, -1);
		open(last, 3);
		assertEquals(1, config.getInt("dayCount", 0));
		last = (Calendar) today.clone();
		// Unless today is the 1st, a year back less a day is stored under this month's key with
		// yesterday's date, so only the stored time keeps it from counting as yesterday.
		last.add(Calendar.YEAR, -1);
		last.add(Calendar.DATE, -1);
		open(last, 3);
		assertEquals(1, config.getInt("dayCount", 0));
		// The stale entry under this month's key is replaced by today's date, not added to.
		assertEquals(String.valueOf(today.get(Calendar.DATE)), config.getString(month, null));
	}

	@Test
	public void calendarDrawsAStraightGridAndStarsOnlyCheckedInDaysOfLastMonth() {
		syncClock();
		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DATE, 1);
		// MONTH is 0-based, so its raw value is last month's 1-based number; January (0) maps to
		// 12.
		String lastMonth = String.valueOf(first.get(Calendar.MONTH) == 0 ? 12 : first.get(Calendar.MONTH));
		// These are the cells before day 1: DAY_OF_WEEK 1 (Sunday) gives a full week of 7, any
		// other day gives one fewer than its number, so a Wednesday (4) gives 3.
		int leading = first.get(Calendar.DAY_OF_WEEK) == 1 ? 7 : first.get(Calendar.DAY_OF_WEEK) - 1;
		// first now holds the first cell's date, for example the 29th of a 31-day month when 3
		// cells lead.
		first.add(Calendar.DATE, -leading);
		// Day 1 of last month never shows; the first cell's day does.
		config.edit().clear().putString(lastMonth, "1").commit();
		PunchCardActivity card = Robolectric.buildActivity(PunchCardActivity.class).setup().get();
		WuKongCalendarView calendar = card.findViewById(R.id.calendar);
		assertEquals(0, starsDrawn(calendar));
		WuKongSurface surface = ReflectionHelpers.getField(calendar, "mSurface");
		assertNotEquals(0, Color.alpha(surface.mBorderPaint.getColor()));
		// Seven horizontal lines across and six vertical ones down, no slanted one.
		assertEquals(7 * surface.mWidth + 6 * surface.mHeight, new PathMeasure(surface.mBoxPath, false).getLength(), 1);

		config.edit().putString(lastMonth, "1," + first.get(Calendar.DATE)).commit();
		calendar = new WuKongCalendarView(card);
		// measure(0, 0) is UNSPECIFIED both ways, so the view picks its own size; layout then
		// gives it the bounds that the bitmap needs.
		calendar.measure(0, 0);
		calendar.layout(0, 0, calendar.getMeasuredWidth(), calendar.getMeasuredHeight());
		assertEquals(1, starsDrawn(calendar));
	}

	/**
	 * Draws into a Canvas whose drawBitmap(Bitmap, float, float, Paint) counts calls without
	 * painting. Each such call counts as one star, and other drawBitmap overloads are not counted.
	 */
	private static int starsDrawn(WuKongCalendarView calendar) {
		int[] stars = { 0 };
		calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				stars[0]++;
			}
		});
		return stars[0];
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
		Calendar last = null;
		if (daysAgo > 0) {
			last = (Calendar) today.clone();
			last.add(Calendar.DATE, -daysAgo);
		}
		return open(last, dayCount);
	}

	/** Opens the check-in screen with the last check-in, as that day's first open stored it. */
	private String open(Calendar last, int dayCount) {
		// clear() wipes the whole file first, so keys from an earlier call in the same test do not
		// carry into this one.
		SharedPreferences.Editor editor = config.edit().clear().putInt("dayCount", dayCount);
		if (last != null) {
			// The month key is 1-based: a last check-in on 28 February stores "28" under "2", with
			// its time in fristLoginInTime.
			editor.putString(String.valueOf(last.get(Calendar.MONTH) + 1), String.valueOf(last.get(Calendar.DATE)))
					.putLong("fristLoginInTime", last.getTimeInMillis());
		}
		editor.commit();
		PunchCardActivity card = Robolectric.buildActivity(PunchCardActivity.class).setup().get();
		return ((TextView) card.findViewById(R.id.tv_punchCardText)).getText().toString();
	}
}

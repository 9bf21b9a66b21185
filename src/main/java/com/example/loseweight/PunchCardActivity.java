/*
 * Records a daily check-in each time this screen is created and shows the result. Check-ins are
 * kept in the "config" preferences as per-month comma lists of day numbers, plus a streak count.
 * onCreate uses the stored first-open time to decide whether this is the day's first open. On a
 * first open it appends today to the month's list and saves the previous list as "lastLoginedDay".
 * getLastLoginedDay then takes the previous check-in day from that list, and getLoginedDays
 * compares it with yesterday to pick the message and update the streak. onResume reads the static
 * isTodayFirstLogin, set in onCreate, and on the day's first open animates a star onto today's
 * calendar cell.
 */
package com.example.loseweight;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lovesport.fitCommon.PlayerConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class PunchCardActivity extends Activity implements PlayerConstant {

    private static final String TAG = "PunchCardActivity";

    private SharedPreferences mSp;

    private WuKongCalendarView mCalendarView;

    private TextView mMonth;
    private int mCurrentDayNumber;
    /**
     * Day of month of the previous check-in, or 0 when there is none.
     */
    private int mLastDayNumber;
    private String mCurrentMonth;
    /**
     * This month's comma list of check-in days; after a first open of the day it already ends with
     * today.
     */
    private String mLoginedDay = null;
    /**
     * List holding the previous check-in; its last entry is that day.
     */
    private String mLastLoginedDay;
    private SharedPreferences.Editor mEditor;
    private StringBuilder mSb;
    private TextView mPunchCardText;
    /**
     * Streak of consecutive check-in days, persisted as "dayCount".
     */
    private int mDayCount = 1;
    private long mFirstLoginInTime;
    /**
     * Static, so it is shared by all instances; each onCreate overwrites it before onResume reads
     * it.
     */
    public static boolean isTodayFirstLogin;
    private Handler mHandler = new Handler();
    /**
     * Keeps later resumes of the same instance from starting the star animation again.
     */
    private boolean mStarPlayed;
    /**
     * Remotely configured texts; the display code falls back to string resources when one is null.
     */
    private String text_login;
    private String text_in_five_days;
    private String text_out_five_days;
    private ImageView mStar;

    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferences = getSharedPreferences("PlaySharedPreferences", MODE_PRIVATE);
        // Marks in a separate preference file that this screen has been opened.
        mSharedPreferences.edit().putBoolean("punched", true).apply();

        setContentView(R.layout.activity_punch_card);

        mSp = getSharedPreferences("config",
                MODE_PRIVATE);
        mEditor = mSp.edit();

        long currentTime = System.currentTimeMillis();
        // Defaults to 0 when never stored. That time falls in 1970, so monthsAway becomes very
        // large, the stored list is ignored and the streak restarts.
        mFirstLoginInTime = mSp.getLong("fristLoginInTime", 0);
        // Months from the previous first open of a day to now (0: this month). The month keys
        // below hold no year, so a list from before that open's month is from an earlier year.
        Calendar lastOpen = Calendar.getInstance();
        lastOpen.setTimeInMillis(mFirstLoginInTime);
        Calendar now = Calendar.getInstance();
        // Example: previous open in December, now January of the next year: 1 * 12 + 0 - 11 = 1.
        int monthsAway = (now.get(Calendar.YEAR) - lastOpen.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - lastOpen.get(Calendar.MONTH);

        // Compares calendar days in the device time zone, so any earlier open on the same date
        // counts as today.
        if (DateUtils.isToday(mFirstLoginInTime)) {
            isTodayFirstLogin = false;
        } else {
            isTodayFirstLogin = true;
            // Storing now makes every later open today take the not-first-login path.
            mFirstLoginInTime = currentTime;
            mEditor.putLong("fristLoginInTime", mFirstLoginInTime);
            mEditor.apply();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        mCurrentDayNumber = calendar.get(Calendar.DATE);
        // Month as "1" to "12", used directly as the preference key for that month's list.
        mCurrentMonth = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
        mLastLoginedDay = mSp.getString("lastLoginedDay", null);
        // Check-in days are stored under the month number as a key ("1" to "12"), as a comma list
        // of day numbers, e.g. "3,4,7". The year is not part of the key, so a list that predates
        // the previous open's month is last year's and starts again.
        mLoginedDay = monthsAway > 0 ? null : mSp.getString(mCurrentMonth, null);
        mSb = new StringBuilder();

        if (isTodayFirstLogin) {
            if (mLoginedDay == null) {
                // In a month with no entry yet, the previous check-in is looked up under the
                // previous month's key (December's, "12", in January). After a longer absence
                // that list is last year's: there is no previous check-in and the count restarts.
                if (monthsAway > 1) {
                    mLastLoginedDay = null;
                    // Applied at the commit below, so getLoginedDays reads 1. With mLastLoginedDay
                    // null the first-check-in message is shown.
                    mEditor.putInt("dayCount", 1);
                } else {
                    // Previous month's key: March "3" gives (3 + 10) % 12 + 1 = 2, and January "1"
                    // gives 11 % 12 + 1 = 12.
                    mLastLoginedDay = mSp.getString(String.valueOf((Integer.valueOf(mCurrentMonth) + 10) % 12 + 1), null);
                }
                mSb.append(mCurrentDayNumber);
            } else {
                // Before today is appended, the previous check-in is the last entry of this
                // month's list, e.g. "3,4" becomes "3,4,7" and the previous day is 4.
                mLastLoginedDay = mLoginedDay;
                mSb.append(mLoginedDay + "," + mCurrentDayNumber);
            }

            mLoginedDay = mSb.toString();
            // Only the first open of a day writes. Later opens reuse the stored "lastLoginedDay",
            // so the gap and message stay the same all day.
            mEditor.putString(mCurrentMonth, mLoginedDay);
            mEditor.putString("lastLoginedDay", mLastLoginedDay);
            mEditor.apply();
        }

        mLastDayNumber = getLastLoginedDay();
        setContentView(R.layout.activity_punch_card);

        text_login = MobclickAgent.getConfigParams(this ,"TEXT_LOGIN");
        text_in_five_days = MobclickAgent.getConfigParams(this,"TEXT_IN_FIVE_DAYS");
        text_out_five_days = MobclickAgent.getConfigParams(this,"TEXT_OUT_FIVE_DAYS");

        mCalendarView = (WuKongCalendarView) findViewById(R.id.calendar);
        mPunchCardText = (TextView) findViewById(R.id.tv_punchCardText);
        mStar = (ImageView) findViewById(R.id.star);

        mMonth = (TextView) findViewById(R.id.tv_month);
        mMonth.setText(mCurrentMonth + "月");
        // Needs mLastDayNumber, mLoginedDay, mCurrentDayNumber and mPunchCardText set first.
        getLoginedDays();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The star animation runs once, on the first open of the day. Later opens hide the star.
        // The 1 s delay leaves time for the calendar layout so that its window position and cell
        // sizes are measured.
        if (isTodayFirstLogin && !mStarPlayed) {
            mStarPlayed = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    mCalendarView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                    float cvStartX = location[0];
                    float cvStartY = location[1];
                    // Window position of the calendar plus today's cell offset plus half a cell
                    // gives the centre of today's cell.
                    float calendarX = mCalendarView.getTodayXByIndex(mCalendarView.getTodayIndex()) + mCalendarView.getCellWidth() / 2.0f;
                    float calendarY = mCalendarView.getTodayYByIndex(mCalendarView.getTodayIndex()) + mCalendarView.getCellHeight() / 2.0f;


                    startScaleAnim(mStar, cvStartX + calendarX, cvStartY + calendarY);
                }
            }, 1000);
        } else if (!isTodayFirstLogin) {
            // On later opens of the day the star stays hidden.
            mStar.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A star animation not yet started does not outlive the screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the last number in the previous check-in list, e.g. "3,4,7" gives 7, or 0 when there
     * is no list.
     */
    private int getLastLoginedDay() {

        if (mLastLoginedDay != null) {
            String dayString[] = mLastLoginedDay.split(",");
            if (dayString.length >= 1) {
                return Integer.valueOf(dayString[dayString.length - 1]);
            }
        }


        return 0;
    }


    /**
     * Works out the days missed between the previous check-in and yesterday, shows the matching
     * text and writes the streak back.
     */
    private void getLoginedDays() {
        //根据上次登录的日期显示打卡文字并更新连续打卡天数

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date());
        calendar1.add(Calendar.DATE, -1);
        mDayCount = mSp.getInt("dayCount", 1);
        mEditor = mSp.edit();
        // Days missed since the last check-in. The day is last month's when its number is after
        // yesterday's, or when this month's list begins today (the previous list is last month's).
        int missed = calendar1.get(Calendar.DATE) - mLastDayNumber;
        if (missed < 0 || (mCurrentDayNumber > 1 && String.valueOf(mCurrentDayNumber).equals(mLoginedDay))) {
            calendar1.add(Calendar.MONTH, -1);
            missed += calendar1.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        // No previous check-in: shows the stored count, which is 1 after a reset.
        if (mLastDayNumber == 0) {
            String text = getString(R.string.text_login_one) + "<font color ='#34d85a'><big>" + mDayCount + "</big></font>" + "天了！<br/>" + getString(R.string.text_login_two);
            Spanned string = Html.fromHtml(text);

            mPunchCardText.setText(string);

        } else if (missed == 0) {

            // Only the first open increments, e.g. 4 becomes 5. Later opens that day show the same
            // count.
            if (isTodayFirstLogin) {
                mDayCount += 1;
            }

            if(text_login != null){
                // The remote text is split on "%%" around the count. With fewer than two parts the
                // text view is left unchanged.
                String str[] = text_login.split("%%");
                if (str.length > 1) {
                    String text = str[0] + "<font color ='#34d85a'><big>" + mDayCount + "</big></font>" + "天了！<br/>" + str[1];
                    Spanned s = Html.fromHtml(text);

                    mPunchCardText.setText(s);
                }
            }else {
                String
                        text = getString(R.string.text_login_one) + "<font color ='#34d85a'><big>" + mDayCount + "</big></font>" + "天了！<br/>" + getString(R.string.text_login_two);
                Spanned string = Html.fromHtml(text);

                mPunchCardText.setText(string);
            }


        } else if (missed >= 5) {
            // A gap of 5 or more days restarts the streak.
            mDayCount = 1;
            if (text_out_five_days != null) {
                mPunchCardText.setText(text_out_five_days);
            }else{
                mPunchCardText.setText(getString(R.string.text_out_five_days));
            }


        } else {
            if (text_in_five_days != null) {
                mPunchCardText.setText(text_in_five_days);
            }else{
                mPunchCardText.setText(getString(R.string.text_in_five_days));
            }


            // Any gap other than yesterday resets the streak to 1, as the gap of 5 or more days
            // above does.
            mDayCount = 1;
        }
        // Runs for every branch, so the count shown is also the one stored.
        mEditor.putInt("dayCount", mDayCount);
        mEditor.apply();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key closes the screen and the key is consumed.
        finish();
        return true;
    }


    /**
     * Plays seven stages in sequence, 11.5 s in all after a 200 ms delay. The star drops to a
     * fifth of the screen height while spinning and shrinking to 0.6. It then grows to 1.2 while
     * fading to 0.3 alpha, and grows to 1.6 while becoming opaque again. Next it shrinks to 0.2
     * while moving onto the target and spinning. Finally it swells to 0.3, oscillates over three
     * cycles for 5 s and ends at 0.3 scale.
     */
    public void startScaleAnim(View view, float targetX, float targetY) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int screenheight = outMetrics.heightPixels;

        // Integer division, e.g. 1920 / 5 = 384 pixels.
        ObjectAnimator animStarDown = ObjectAnimator.ofFloat(view, "y", screenheight / 5 * 1);
        animStarDown.setInterpolator(new AnticipateInterpolator());

        ObjectAnimator animStarRotate = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);

        ValueAnimator decreaseAnimScaleX_03 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.6f);
        ValueAnimator decreaseAnimScaleY_03 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.6f);
        ValueAnimator increaseAnimScaleX_04 = ObjectAnimator.ofFloat(view, "scaleX", 0.6f, 1.2f);
        ValueAnimator increaseAnimScaleY_04 = ObjectAnimator.ofFloat(view, "scaleY", 0.6f, 1.2f);
        ValueAnimator increaseAnimScaleX_05 = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1.6f);
        ValueAnimator increaseAnimScaleY_05 = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.6f);
        ValueAnimator decreaseAnimScaleX_06 = ObjectAnimator.ofFloat(view, "scaleX", 1.6f, 0.2f);
        ValueAnimator decreaseAnimScaleY_06 = ObjectAnimator.ofFloat(view, "scaleY", 1.6f, 0.2f);

        ValueAnimator decreaseAnimAlpha_04 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.3f);
        ValueAnimator increaseAnimAlpha_05 = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f);


        // The star's measured size centres it on the target: x = targetX - width / 2.
        float height = mStar.getHeight();
        float width = mStar.getWidth();

        // Only end values are given, so the move starts from wherever the previous stages left the
        // star.
        ObjectAnimator animLocationX = ObjectAnimator.ofFloat(view, "x",
                targetX - width / 2);
        ObjectAnimator animLocationY = ObjectAnimator.ofFloat(view, "y",
                targetY - height / 2);

        ValueAnimator gradienterScaleX_07 = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 0.3f);
        ValueAnimator gradienterScaleY_08 = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 0.3f);
        ValueAnimator gradienterScaleX_09 = ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 0.2f);
        ValueAnimator gradienterScaleY_10 = ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 0.2f);


        // A single value animates from the current scale, whatever the cycling stage ended at, to
        // 0.3.
        ValueAnimator originalScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.3f);
        ValueAnimator originalScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.3f);


        AnimatorSet animSetScale_02 = new AnimatorSet();
        animSetScale_02.playTogether(animStarDown, animStarRotate, decreaseAnimScaleX_03, decreaseAnimScaleY_03);
        animSetScale_02.setDuration(2500);

        AnimatorSet animSetAlpha_04 = new AnimatorSet();
        animSetAlpha_04.playTogether(increaseAnimScaleX_04, increaseAnimScaleY_04, decreaseAnimAlpha_04);
        animSetAlpha_04.setDuration(1000);

        AnimatorSet animSetAlpha_05 = new AnimatorSet();
        animSetAlpha_05.playTogether(increaseAnimScaleX_05, increaseAnimScaleY_05, increaseAnimAlpha_05);
        animSetAlpha_05.setDuration(1000);

        AnimatorSet animSetScale_06 = new AnimatorSet();
        animSetScale_06.playTogether(decreaseAnimScaleX_06, decreaseAnimScaleY_06, animLocationX, animLocationY, animStarRotate);
        animSetScale_06.setDuration(1000);

        AnimatorSet animSetTime_07 = new AnimatorSet();
        animSetTime_07.playTogether(gradienterScaleX_07, gradienterScaleY_08);
        animSetTime_07.setDuration(500);

        AnimatorSet animSetTime_08 = new AnimatorSet();
        animSetTime_08.playTogether(gradienterScaleX_09, gradienterScaleY_10);
        animSetTime_08.setInterpolator(new CycleInterpolator(3));
        animSetTime_08.setDuration(5000);

        AnimatorSet animSetTime_09 = new AnimatorSet();
        animSetTime_09.playTogether(originalScaleX, originalScaleY);
        animSetTime_09.setDuration(500);

        AnimatorSet animSetAll = new AnimatorSet();
        animSetAll.playSequentially(animSetScale_02, animSetAlpha_04, animSetAlpha_05,
                animSetScale_06, animSetTime_07, animSetTime_08, animSetTime_09);
        animSetAll.setStartDelay(200);
        animSetAll.start();


    }

}

/*
 * Checks SettingDateActivity's date wheels and its sync button. The first test expects each wheel
 * to start at the current date and hour, with the year wheel counting from 1970 and the day wheel
 * from zero. It then clicks sync and expects posted JSON with a one-based month and the minute the
 * wheel showed, followed by a toast and the activity finishing. The second test checks the day
 * wheel's item count, that a drag leaves its position unchanged, and that the month wheel
 * recomputes the days from the chosen year and month.
 */
package com.valvatec.fos.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.valvatec.fos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import standin.DeviceStandIn;

/** Date and time sync with the wheels (job 18). */
@RunWith(RobolectricTestRunner.class)
public class SettingDateActivityTest {

    @Test
    public void wheelsStartAtNowAndSyncSendsTheTime() throws Exception {
        DeviceStandIn device = DeviceStandIn.start(System.getProperty("fos.device.host"),
                Files.createTempDirectory("device-ftp").toFile());
        device.clearRecords();
        Calendar now = Calendar.getInstance();
        SettingDateActivity activity = Robolectric.buildActivity(SettingDateActivity.class).setup().get();
        assertEquals(now.get(Calendar.YEAR) - 1970, wheel(activity, R.id.yearWheel).getCurrentItem());
        assertEquals(now.get(Calendar.MONTH), wheel(activity, R.id.monthWheel).getCurrentItem());
        assertEquals(now.get(Calendar.DAY_OF_MONTH) - 1, wheel(activity, R.id.dayWheel).getCurrentItem());
        assertEquals(now.get(Calendar.HOUR_OF_DAY), wheel(activity, R.id.hourWheel).getCurrentItem());
        // The minute is taken from the wheel rather than from now, so the expected request does
        // not depend on a minute passing before the activity starts.
        int minute = wheel(activity, R.id.minWheel).getCurrentItem();

        activity.findViewById(R.id.date_time_sync).performClick();
        String expected = String.format("POST /set_date_time {\"year\":%d,\"month\":%d,\"day\":%d,\"hour\":%d,\"minute\":%d}",
                now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), minute);
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for a recorded request; if none arrives, get(0) below fails.
        while (device.httpRequests().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(expected, device.httpRequests().get(0));
        assertEquals(activity.getString(R.string.sync_succ), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dayWheelHoldsThisMonthsDaysAndLockedWheelsIgnoreDrags() throws Exception {
        Calendar now = Calendar.getInstance();
        SettingDateActivity activity = Robolectric.buildActivity(SettingDateActivity.class).setup().get();
        WheelView day = wheel(activity, R.id.dayWheel);
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), day.getViewAdapter().getItemsCount());
        int current = day.getCurrentItem();
        long t = SystemClock.uptimeMillis();
        // A downward drag of 390 pixels; the unchanged position shows that the wheel ignores
        // drags.
        day.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
        assertEquals(current, day.getCurrentItem());

        // on a 31st, turning the month wheel to February gives February's days, not March's
        Field calendar = SettingDateActivity.class.getDeclaredField("mCalendar");
        calendar.setAccessible(true);
        ((Calendar) calendar.get(activity)).set(2026, Calendar.JANUARY, 31);
        wheel(activity, R.id.yearWheel).setCurrentItem(2026 - 1970);
        wheel(activity, R.id.monthWheel).setCurrentItem(Calendar.FEBRUARY);
        assertEquals(28, day.getViewAdapter().getItemsCount());
    }

    private static WheelView wheel(SettingDateActivity activity, int id) {
        return activity.findViewById(id);
    }
}

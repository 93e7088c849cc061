/*
 * Drives SettingNewActivity against the DeviceStandIn device and checks what it sends over UDP and
 * what it opens. setUp starts the device, clears its records, connects UdpClientManager and builds
 * the activity; tearDown disconnects UDP. Commands are matched in the device's recorded frames by
 * the byte at index 7, and the chosen value is read at index 8. Dialog tests click inside the
 * latest dialog shown. The language test checks both the stored preference and the strings of the
 * recreated screen.
 */
package com.valvatec.fos.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.R;
import com.valvatec.fos.udp.UdpClientManager;
import com.valvatec.fos.utils.XmlSharepreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import standin.DeviceStandIn;

/** SettingNewActivity against the stand-in device (jobs 13-16). */
@RunWith(RobolectricTestRunner.class)
public class SettingNewActivityTest {

    private DeviceStandIn device;
    private ActivityController<SettingNewActivity> controller;
    private SettingNewActivity activity;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start(System.getProperty("fos.device.host"),
                Files.createTempDirectory("device-ftp").toFile());
        device.clearRecords();
        // Connected before the activity is built, so the activity's commands have a link to go out
        // on.
        UdpClientManager.getInstance().connect();
        controller = Robolectric.buildActivity(SettingNewActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        UdpClientManager.getInstance().disconnect();
    }

    @Test
    public void languageIsStoredAndTheScreenComesBackInIt() throws Exception {
        // screens that earlier tests left open in this JVM would be rebuilt with this one
        Field open = BaseActivity.class.getDeclaredField("activities");
        open.setAccessible(true);
        ((List<?>) open.get(null)).retainAll(Collections.singletonList(activity));
        activity.findViewById(R.id.chinese_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ch", XmlSharepreferenceUtils.getInstance(activity).get("default_language", null));
        // The language change recreates the activity, so the current instance is fetched from the
        // controller again before its strings are read.
        activity = controller.get();
        assertEquals("设置", activity.getString(R.string.setting_title));

        activity.findViewById(R.id.english_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", XmlSharepreferenceUtils.getInstance(activity).get("default_language", null));
        assertEquals("Settings", controller.get().getString(R.string.setting_title));
    }

    @Test
    public void autoOffAndSleepSendTheChosenRow() throws Exception {
        activity.findViewById(R.id.setting_autooff_layout).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.autooff_dialog_item_list);
        assertEquals(activity.getResources().getStringArray(R.array.auto_off_array).length, list.getCount());
        list.performItemClick(null, 2, 2);
        // header, length 11, sequence 0C 00, command 00 0C, row 2, checksum 00 F6
        assertArrayEquals(hex("5AA5000B0C00000C0200F6"), awaitFrame(0x0c));

        activity.findViewById(R.id.setting_sleep_layout).performClick();
        Dialog sleep = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.setting_sleep), ((TextView) sleep.findViewById(R.id.dialog_title)).getText().toString());
        ListView sleepList = sleep.findViewById(R.id.autooff_dialog_item_list);
        // sleep marks its own row, not the auto-off choice, and the same row still sends
        assertEquals(View.INVISIBLE, sleepList.getAdapter().getView(2, null, sleepList).findViewById(R.id.item_select_image).getVisibility());
        sleepList.performItemClick(null, 2, 2);
        // Index 8 holds the chosen row, as the full auto-off frame above shows with 02.
        assertEquals(2, awaitFrame(0x0d)[8]);
    }

    @Test
    public void laserAndLightSwitchesSendOnAndOff() throws Exception {
        tap(activity.findViewById(R.id.laser_switchview));
        // After a single tap the switch's frame carries 1 in its value byte.
        assertEquals(1, awaitFrame(0x0e)[8]);
        tap(activity.findViewById(R.id.light_switchview));
        assertEquals(1, awaitFrame(0x0f)[8]);
    }

    @Test
    public void lockedSwitchIsDisabledAndACancelledDragGoesBack() {
        SwitchView laser = activity.findViewById(R.id.laser_switchview);
        // Locking disables the view, and unlocking enables it again.
        laser.setLock(true);
        assertFalse(laser.isEnabled());
        laser.setLock(false);
        assertTrue(laser.isEnabled());

        // a parent scroll takes the drag half way: the thumb goes back to off
        FrameLayout.LayoutParams thumb = (FrameLayout.LayoutParams) laser.getChildAt(1).getLayoutParams();
        long t = SystemClock.uptimeMillis();
        laser.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // This move goes one pixel past the touch slop from x=5, so it counts as a drag. The next
        // move, to x=15, is 10 pixels from the down point, and the thumb's left margin follows it.
        laser.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 6 + ViewConfiguration.getTouchSlop(), 5, 0));
        laser.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 15, 5, 0));
        assertEquals(10, thumb.leftMargin);
        // Cancelling puts the thumb back to 0 and leaves the switch off.
        laser.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_CANCEL, 15, 5, 0));
        assertEquals(0, thumb.leftMargin);
        assertFalse(laser.getSwitchStatus());
    }

    @Test
    public void reticleResetNetworkAndAbout() throws Exception {
        activity.findViewById(R.id.setting_reticle_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.reticle_recyleview);
        // The fourth cell sends the value 3; the looper was idled above so the grid has view
        // holders to click.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, awaitFrame(0x10)[8]);

        activity.findViewById(R.id.setting_default_layout).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        // left_text closes the reset dialog without sending; 300 ms later there is still no frame
        // with command 0x13.
        reset.findViewById(R.id.left_text).performClick();
        assertFalse(reset.isShowing());
        Thread.sleep(300);
        assertNull(frame(0x13));
        activity.findViewById(R.id.setting_default_layout).performClick();
        // Clicks through the earlier reference, so this relies on the activity showing the same
        // reset dialog again.
        reset.findViewById(R.id.right_text).performClick();
        assertEquals(1, awaitFrame(0x13)[8]);

        activity.findViewById(R.id.setting_network_layout).performClick();
        // The network row opens the system Wi-Fi settings rather than a screen of the app.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.setting_about_layout).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        // The about screen is built from the intent the activity started, and it shows version
        // name 1.0.
        SettingAboutActivity aboutActivity = Robolectric.buildActivity(SettingAboutActivity.class, about).setup().get();
        assertEquals("1.0", ((TextView) aboutActivity.findViewById(R.id.version_name)).getText().toString());
    }

    /** A quick tap, as a finger gives it. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private byte[] frame(int command) {
        for (byte[] f : device.udpFrames()) {
            // Byte 7 is the low byte of the command field; the first matching frame is returned,
            // or null if none matches.
            if (f[7] == command) {
                return f;
            }
        }
        return null;
    }

    /** The device's first frame of the command; then waits until the app may send again. */
    private byte[] awaitFrame(int command) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (frame(command) == null) {
            assertTrue("no frame " + command, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // a command that is not answered is sent three times, 200 ms apart
        Thread.sleep(800);
        return frame(command);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // Two hex digits make one byte. Parsing to int and casting turns values above 7F, such
            // as A5, into negative bytes, as they appear in recorded frames.
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}

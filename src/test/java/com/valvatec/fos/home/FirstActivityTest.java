/*
 * Drives FirstActivity, the launcher, under Robolectric, with Wi-Fi on and a DeviceStandIn that
 * answers the connect search. The stored first_login flag decides where a start goes: while it is
 * true, the launcher finishes at once and hands on to SlideActivity, which clears the flag and
 * later returns to the launcher. Every test after the first sets the flag to false before
 * launching so it lands straight on the launcher. After that come the connect button's success and
 * failure paths, the double back press, and the help screen. tearDown closes whatever
 * HomeTestSupport opened, so each test starts from its own device and settings.
 */
package com.valvatec.fos.home;

import static com.valvatec.fos.home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valvatec.fos.R;
import com.valvatec.fos.xml.XmlSettingUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import standin.DeviceStandIn;

/** The launcher: first-run intro, finding the camera, help, exit (jobs 2-4). */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /**
     * The device object is kept so a test can change how it answers, as the failure test does by
     * silencing its UDP replies.
     */
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        device = HomeTestSupport.device();
        HomeTestSupport.wifi(true);
    }

    @After
    public void tearDown() throws Exception {
        HomeTestSupport.close();
    }

    /**
     * An ACTION_MAIN intent starts the activity as a home-screen launch would.
     */
    private FirstActivity launcher() {
        return HomeTestSupport.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN)).get();
    }

    @Test
    public void firstStartShowsTheIntroThenTheLauncherAndLaterStartsGoStraightThere() {
        // first_login has not been set, so the read defaults to true and the launcher finishes
        // itself on the way to the intro.
        FirstActivity first = launcher();
        assertTrue(first.isFinishing());
        SlideActivity slides = HomeTestSupport.follow(first, SlideActivity.class).get();
        ((ViewPager) slides.findViewById(R.id.imagepage)).setCurrentItem(1);
        // Showing the second intro page has already cleared the flag, so reading it with default
        // true now returns false.
        assertFalse(XmlSettingUtils.getInstance().getBoolean("first_login", true));
        // A second and a half of main-looper time lets the intro's delayed step finish it and
        // start the launcher again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(slides.isFinishing());
        assertFalse(HomeTestSupport.follow(slides, FirstActivity.class).get().isFinishing());

        // A second launch with the flag now false stays open, so later starts skip the intro.
        assertFalse(launcher().isFinishing());
    }

    @Test
    public void connectFindsTheDeviceAndBackTwiceExits() throws Exception {
        XmlSettingUtils.getInstance().putBoolean("first_login", false);
        FirstActivity first = launcher();
        // The launcher asks for permissions on start, and the camera permission must be among
        // them.
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Two seconds of looper time pass before the first page is checked as visible, so that
        // page is expected to show only after a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, first.findViewById(R.id.first_page).getVisibility());

        first.findViewById(R.id.connect_device).performClick();
        TextView name = first.findViewById(R.id.device_name);
        // The device name turns to TR20 only once the device's answer has been handled, so it is
        // polled for up to 3000 ms instead of asserted at once.
        await(() -> "TR20".contentEquals(name.getText()), 3000);
        assertEquals(View.VISIBLE, first.findViewById(R.id.device_img).getVisibility());
        assertEquals(R.mipmap.ok, shadowOf(((ImageView) first.findViewById(R.id.device_connect_status))
                .getDrawable()).getCreatedFromResId());
        assertEquals(first.getString(R.string.device_connect_succ), ShadowToast.getTextOfLatestToast());

        // The first back press is consumed (true) without finishing; only the second one finishes
        // the launcher.
        assertTrue(first.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertFalse(first.isFinishing());
        assertTrue(first.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(first.isFinishing());
    }

    @Test
    public void connectWithoutAnAnswerReportsFailureAndOpensWifiSettings() throws Exception {
        XmlSettingUtils.getInstance().putBoolean("first_login", false);
        // With UDP silent, the search never gets a reply and must end in its failure path.
        device.setUdpSilent(true);
        FirstActivity first = launcher();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        first.findViewById(R.id.connect_device).performClick();
        String fail = first.getString(R.string.device_connect_fail);
        await(() -> {
            // Each poll advances the main looper by 100 ms, so a timeout scheduled there can fire;
            // a bare wait would leave the paused looper's messages unrun.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return fail.equals(ShadowToast.getTextOfLatestToast());
        }, 3000);

        assertEquals(first.getString(R.string.device_no_connect),
                ((TextView) first.findViewById(R.id.device_name)).getText().toString());
        // On failure the launcher also starts the system Wi-Fi settings screen, which is the next
        // intent recorded on its shadow.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(first).getNextStartedActivity().getAction());
    }

    @Test
    public void helpOpensTheHelpScreen() {
        XmlSettingUtils.getInstance().putBoolean("first_login", false);
        FirstActivity first = launcher();
        first.findViewById(R.id.help_layout).performClick();
        HelpActivity help = HomeTestSupport.follow(first, HelpActivity.class).get();
        assertEquals(help.getString(R.string.help_content),
                ((TextView) help.findViewById(R.id.help_content)).getText().toString());
        // The back area on the help screen finishes the screen itself, which returns the user to
        // the launcher.
        help.findViewById(R.id.help_back_layout).performClick();
        assertTrue(help.isFinishing());
    }
}

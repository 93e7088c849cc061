/*
 * Checks that SettingActivity shows the values the device holds, and that each choice made in
 * SettingItemActivity is sent to the device and then undone. The test first loads the device's
 * parameters into ClientManager, waiting on the GPS reply, and only then builds the activity, so
 * the screen reads a filled cache. For each of six rows it clicks the row, starts the intent the
 * activity launched, picks the entry after the marked one and checks the HTTP request. It then
 * clicks the originally marked entry and waits until the device holds its old value again.
 */
package com.valvatec.fos.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvatec.fos.R;
import com.valvatec.fos.http.ClientManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;

import standin.DeviceStandIn;

/** SettingActivity and SettingItemActivity over HTTP against the stand-in device (job 17). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsTheDeviceValuesAndEachChoiceSetsTheDevice() throws Exception {
        DeviceStandIn device = DeviceStandIn.start(System.getProperty("fos.device.host"),
                Files.createTempDirectory("device-ftp").toFile());
        ClientManager.resetAllParam();
        ClientManager.getInstance().sendInitParamsRequest();
        ClientManager.getInstance().sendGetGpsRequest();
        waitFor(() -> ClientManager.getInstance().getGpsInfo() != null);

        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        Resources res = activity.getResources();
        int lens = Integer.parseInt(device.value("set_lcos_state"));
        assertEquals(res.getStringArray(R.array.power_off_array)[Integer.parseInt(device.value("set_autoclose_state"))], text(activity, R.id.auto_power_off_text));
        // The lens row is shown inverted: a set_lcos_state of 0 shows entry 1 of
        // lens_on_off_array, and any other value shows entry 0.
        assertEquals(res.getStringArray(R.array.lens_on_off_array)[lens == 0 ? 1 : 0], text(activity, R.id.lens_on_off_text));
        assertEquals(res.getStringArray(R.array.lens_on_off_array)[Integer.parseInt(device.value("set_gps_onoff"))], text(activity, R.id.gps_text));
        assertEquals(res.getStringArray(R.array.cursor_on_off_array)[Integer.parseInt(device.value("set_cursor_state"))], text(activity, R.id.cursor_text));
        assertEquals(res.getStringArray(R.array.hot_spot_array)[Integer.parseInt(device.value("set_hotspot_track_state"))], text(activity, R.id.hot_spot_text));

        int[] rows = {R.id.auto_power_off_setting, R.id.lens_on_off_setting, R.id.gps_setting, R.id.cursor_setting,
                R.id.laser_mode_setting, R.id.hot_spot_setting};
        String[] keys = {"set_autoclose_state", "set_lcos_state", "set_gps_onoff", "set_cursor_state",
                "set_laserpointer_state", "set_hotspot_track_state"};
        for (int i = 0; i < rows.length; i++) {
            device.clearRecords();
            activity.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            SettingItemActivity item = Robolectric.buildActivity(SettingItemActivity.class, intent).setup().get();
            // Lets posted work run before the list's children are read.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = item.findViewById(R.id.setting_item_list);
            // the row marked as chosen; the next one is picked
            int selected = -1;
            for (int r = 0; r < list.getChildCount(); r++) {
                if (list.getChildAt(r).findViewById(R.id.item_select_image).getVisibility() == View.VISIBLE) {
                    selected = r;
                }
            }
            assertTrue(selected >= 0);
            // Wraps around: with three entries and row 2 marked, row 0 is chosen.
            int chosen = (selected + 1) % list.getCount();
            list.performItemClick(list.getChildAt(chosen), chosen, chosen);
            // The lens row (index 1) sends the inverse of the row: choosing row 0 sends 1, and
            // choosing row 1 sends 0.
            String sent = String.valueOf(i == 1 ? Math.abs(chosen - 1) : chosen);
            final String key = keys[i];
            waitFor(() -> sent.equals(device.value(key)));
            assertEquals("GET /" + key + "?value=" + sent, device.httpRequests().get(0));
            // Choosing a laser mode also posts the laser position as a second request, with the
            // sent mode as its type.
            if (i == 4) {
                waitFor(() -> device.httpRequests().size() == 2);
                assertTrue(device.httpRequests().get(1).matches("POST /set_laserpointer_position \\{\"type\":" + sent + ",.*"));
            }
            if (i == 0) {
                // the device's reply is cached, so the list shows the new value on return
                waitFor(() -> ClientManager.getmAutoShutDownTime() == chosen);
                // Pausing and resuming makes the screen read the cached value again.
                controller.pause().resume();
                assertEquals(res.getStringArray(R.array.power_off_array)[chosen], text(activity, R.id.auto_power_off_text));
            }
            // the device gets its value back for the other tests
            list.performItemClick(list.getChildAt(selected), selected, selected);
            String before = String.valueOf(i == 1 ? Math.abs(selected - 1) : selected);
            // The laser row expects four requests, because each of its two choices sends a mode
            // and a position; the other rows send one request per choice.
            waitFor(() -> before.equals(device.value(key)) && device.httpRequests().size() == (key.equals("set_laserpointer_state") ? 4 : 2));
        }
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

/*
 * Tests ClientManager's HTTP exchange with the DeviceStandIn device: what it sends, and how it
 * parses replies into its static fields. setUp starts the device, clears its recorded requests and
 * resets ClientManager's cached values. tearDown sends the laser and cursor values back and waits
 * for the cursor request, leaving the device and the cache at their defaults for later tests. One
 * test writes values and reads them back through get_params and the GPS request; the other feeds
 * reply strings straight to toNetWork, with no network involved.
 */
package com.valvatec.fos.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatec.fos.model.Laserpoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import standin.DeviceStandIn;

/** The device parameters over HTTP (jobs 6, 17, 18): requests, replies and their parsing. */
@RunWith(RobolectricTestRunner.class)
public class ClientManagerTest {

    private DeviceStandIn device;
    private final ClientManager client = ClientManager.getInstance();

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start(System.getProperty("fos.device.host"),
                Files.createTempDirectory("device-ftp").toFile());
        device.clearRecords();
        // Clears the static cache, so values left by earlier tests cannot satisfy this test's
        // asserts.
        ClientManager.resetAllParam();
    }

    @After
    public void tearDown() throws Exception {
        // the device and the app get their values back for the other tests
        client.sendLaserPointer(laser(1, 320, 240));
        client.sendCurosrDisplayOrder(1);
        // sent one after another: the cursor comes back after the laser
        waitFor(() -> device.httpRequests().contains("GET /set_cursor_state?value=1"));
        ClientManager.resetAllParam();
    }

    private static Laserpoint laser(int type, int x, int y) {
        Laserpoint lp = new Laserpoint();
        lp.setType(type);
        lp.setLaserPointX(x);
        lp.setLaserPointY(y);
        return lp;
    }

    @Test
    public void valuesSetOnTheDeviceComeBackWithGetParams() throws Exception {
        client.sendLaserPointer(laser(2, 100, 50));
        client.sendCurosrDisplayOrder(0);
        waitFor(() -> "0".equals(device.value("set_cursor_state")));
        // The laser request was sent first, so it is the device's first record; its body is the
        // Laserpoint as JSON.
        assertEquals("POST /set_laserpointer_position {\"type\":2,\"laserPointX\":100,\"laserPointY\":50}",
                device.httpRequests().get(0));
        // Reset before reading back, so every asserted value below can only have come from the
        // replies.
        ClientManager.resetAllParam();

        client.sendInitParamsRequest();
        client.sendGetGpsRequest();
        // The GPS reply, requested after the init request, is taken as the sign that both replies
        // have been parsed.
        waitFor(() -> client.getGpsInfo() != null);
        assertTrue(device.httpRequests().contains("GET /get_params?value=0"));
        assertEquals(80, ClientManager.getmBatteryValue());
        assertEquals(0, ClientManager.getmCursorState());
        assertEquals(1, ClientManager.getmGpsOnOff());
        assertEquals(2, ClientManager.getmLaserPointer().getType());
        assertEquals(100, ClientManager.getmLaserPointer().getLaserPointX());
        assertEquals(640, ClientManager.getmCameraConfig().getCameraWidth());
        assertEquals(22.54, client.getGpsInfo().getLatitude(), 1e-9);
    }

    @Test
    public void replyIsHandledUnderItsLastKeyAndOnlyWhenOk() {
        // A reply starts with its status; one that is not OK leaves the cache alone, so 9 survives
        // the ERROR reply.
        client.toNetWork("OK&set_contrast=9");
        assertEquals(9, ClientManager.getmCurrentContrastValue());
        client.toNetWork("ERROR&set_contrast=3");
        assertEquals(9, ClientManager.getmCurrentContrastValue());
        // the last key decides the handler: only the contrast is taken
        client.toNetWork("OK&set_brightness=4&set_contrast=2");
        assertEquals(2, ClientManager.getmCurrentContrastValue());
        assertEquals(0, ClientManager.getmCurrentBrightValue());
        // a last key that is no command is handled as get_params
        client.toNetWork("OK&set_brightness=4&product_type=1");
        assertEquals(4, ClientManager.getmCurrentBrightValue());
        // The get_params path also fills the camera config, giving a width of 384 for
        // product_type=1.
        assertEquals(384, ClientManager.getmCameraConfig().getCameraWidth());
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails with "timed out" once 5 s have passed.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

package com.valvatec.fos.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatec.fos.DeviceTypeCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.DeviceStandIn;

/** The UDP frames the app builds and how it matches the device's replies (jobs 3, 7-9, 14-16). */
@RunWith(RobolectricTestRunner.class)
public class UdpClientManagerTest {

    private DeviceStandIn device;
    private final UdpClientManager udp = UdpClientManager.getInstance();
    /**
     * Starts at 0, so 0 means no reply has arrived yet; the waits and the no-reply assertion both
     * rely on this.
     */
    private final AtomicInteger deviceType = new AtomicInteger();
    private final DeviceTypeCallback callback = new DeviceTypeCallback() {
        @Override
        public void deviceTypeCallback(short type) {
            deviceType.set(type);
        }
    };

    @Before
    public void setUp() throws Exception {
        // start returns the instance already running for this host, so a later test's temp folder
        // is ignored.
        device = DeviceStandIn.start(System.getProperty("fos.device.host"),
                Files.createTempDirectory("device-ftp").toFile());
        // Clearing matters because the assertions index frames from 0 (get(0), get(1)); frames
        // left by an earlier test would shift them.
        device.clearRecords();
        udp.connect();
    }

    @After
    public void tearDown() {
        device.setUdpSilent(false);
        udp.disconnect();
    }

    @Test
    public void framesReachTheDeviceAndItsRepliesAreMatched() throws Exception {
        udp.getDeviceType(callback);
        waitFor(() -> deviceType.get() != 0);
        assertEquals(0x0101, deviceType.get());
        // header, length 10, sequence 01 00, command 00 01, no data, checksum 00 (XOR of the rest)
        assertArrayEquals(hex("5AA5000A0100000100F5"), device.udpFrames().get(0));
        // Lets this command's round end, because a command given during a round is dropped, as the
        // second test shows.
        Thread.sleep(400);

        udp.setPalette((byte) 3);
        waitFor(() -> "3".equals(device.value("palette")));
        Thread.sleep(400);
        List<byte[]> frames = device.udpFrames();
        // answered at once, so the frame went out only once
        assertEquals(2, frames.size());
        assertArrayEquals(hex("5AA5000B030000030300F7"), frames.get(1));
    }

    @Test
    public void unansweredCommandIsSentThreeTimesAndReportsNothing() throws Exception {
        device.setUdpSilent(true);
        udp.getDeviceType(callback);
        // 900 ms covers the three sends; frames 0 and 2 are equal, so a resend repeats the same
        // sequence number.
        Thread.sleep(900);
        List<byte[]> frames = device.udpFrames();
        assertEquals(3, frames.size());
        assertArrayEquals(frames.get(0), frames.get(2));
        assertEquals(0, deviceType.get());

        // a command given while another is still being retried is dropped
        device.setUdpSilent(false);
        device.clearRecords();
        udp.sendSharp((byte) 2);
        udp.sendContrast((byte) 7);
        Thread.sleep(500);
        assertEquals(1, device.udpFrames().size());
        assertEquals("2", device.value("sharp"));
    }

    @Test
    public void deviceTypeWithALowByteOf0x80OrMoreIsReadAsSent() throws Exception {
        device.setUdpSilent(true);
        udp.getDeviceType(callback);
        waitFor(() -> !device.udpFrames().isEmpty());
        // the device's reply: header, length, sequence 01 00, command 80 01, type 01 90
        byte[] reply = hex("5AA5000C0100800101900000");
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), DeviceStandIn.UDP_PORT));
        }
        waitFor(() -> deviceType.get() != 0);
        // Reading the low byte 0x90 as a signed byte would give 0x0100 + (-112) = 0x0090 instead
        // of 0x0190.
        assertEquals(0x0190, deviceType.get());
        // the round of sends ends before the next command
        Thread.sleep(400);
    }

    /**
     * Polls every 20 ms and fails with "timed out" once 5 seconds have passed without the
     * condition holding.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Parses two hex digits per byte and drops an odd trailing digit. The cast wraps values above
     * 0x7F, so "A5" gives -91.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}

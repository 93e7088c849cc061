/*
 * Drives RtspConnectManager through its connection states and checks which IRtspCallback methods
 * it reports. Each test builds the manager with a dynamic proxy that records every callback whose
 * name starts with rtsp, so reports holds the order of the success, failure and exception calls.
 * open() hands the manager a GL renderer and the RTSP address, then stops the manager's own poll
 * thread. From then on pollUntil and the tests call rtspConnectListen themselves, so each state
 * check happens at a known step. The last test uses RtspManagerThread alone and checks that
 * stopping and restarting it while a poll is still running leaves it polling.
 */
package com.valvatec.fos.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.stream.sdkcore.GLFrameRenderer;
import com.stream.sdkcore.GLFrameSurface;
import com.valvatec.fos.Constants;
import com.valvatec.fos.fosinterface.IRtspCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import standin.DeviceStandIn;

/** The connection states of RtspConnectManager, fed by the camera SDK's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtspConnectManagerTest {

    /**
     * Kept synchronized because callbacks may arrive off the test thread; tests compare it as an
     * exact sequence, e.g. "[rtspConnectSucc, rtspConnectException]".
     */
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private DeviceStandIn device;
    private RtspConnectManager manager;

    @Before
    public void setUp() throws Exception {
        System.loadLibrary("CustomMediaStream");
        device = HomeTestSupport.device();
        HomeTestSupport.wifi(true);
        Application app = RuntimeEnvironment.getApplication();
        // The proxy returns null for every method and records only the callbacks named rtsp..., so
        // the other callbacks leave no trace.
        manager = new RtspConnectManager(app, (IRtspCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IRtspCallback.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("rtsp")) {
                        reports.add(method.getName());
                    }
                    return null;
                }));
    }

    @After
    public void tearDown() {
        // Closes the stream and then the poll thread, so no poller from this test keeps calling
        // the manager during the next one.
        manager.closeRtsp();
        manager.closeThread();
    }

    /** Opens the stream as the live view does; the test polls in place of the manager's thread. */
    private void open() {
        GLFrameSurface surface = new GLFrameSurface(RuntimeEnvironment.getApplication());
        GLFrameRenderer renderer = new GLFrameRenderer(RuntimeEnvironment.getApplication(), surface);
        surface.setRenderer(renderer);
        manager.openRtsp(renderer, Constants.RTSP_ADDRESS);
        manager.closeThread();
    }

    private void pollUntil(String report) throws InterruptedException {
        // Polls at most 100 times, 30 ms apart (about 3 s).
        for (int i = 0; i < 100 && !reports.contains(report); i++) {
            Thread.sleep(30);
            manager.rtspConnectListen();
        }
        // The awaited report must also be the last one received, so a different report after it
        // still fails the test.
        assertEquals(report, reports.get(reports.size() - 1));
    }

    @Test
    public void bothStreamReportsDecideAndAFailureAfterSuccessIsAnException() throws Exception {
        open();
        pollUntil("rtspConnectSucc");
        // One more poll after success must not report success a second time.
        manager.rtspConnectListen();
        assertEquals(1, reports.size());

        // A failed receive state alone does not change the outcome. Only once the treat state also
        // fails does the manager report, and after a success that report is an exception.
        manager.onY8CameraDataRecvStateChanged(-1);
        manager.rtspConnectListen();
        assertEquals(1, reports.size());
        manager.onY8CameraDataTreatStateChanged(-1);
        manager.rtspConnectListen();
        assertEquals("[rtspConnectSucc, rtspConnectException]", reports.toString());
    }

    @Test
    public void withNothingOnTheRtspPortTheStreamFails() throws Exception {
        device.setRtspUp(false);
        open();
        pollUntil("rtspConnectFailed");
        device.setRtspUp(true);
    }

    @Test
    public void noAnswerWithinTenSecondsFails() throws Exception {
        open();
        manager.rtspConnectListen();
        // the SDK's stand-in answers after 200 ms; the clock of the connect is moved back instead
        Field started = RtspConnectManager.class.getDeclaredField("connectStartTime");
        started.setAccessible(true);
        // Moving the start back 9900 ms keeps the connect under ten seconds, so nothing is
        // reported. The further 200 ms below makes 10100 ms, which crosses the limit and gives the
        // failure.
        started.setLong(manager, started.getLong(manager) - 9900);
        manager.rtspConnectListen();
        assertEquals("[]", reports.toString());
        started.setLong(manager, started.getLong(manager) - 200);
        manager.rtspConnectListen();
        assertEquals("[rtspConnectFailed]", reports.toString());
        // the live view reads the failure from the manager, and it is reported once
        assertEquals(RtspConnectManager.RTSP_STATUS_CONNECT_FAILED, manager.getCurrentStatus());
        // A further poll after the failure adds no second report.
        manager.rtspConnectListen();
        assertEquals("[rtspConnectFailed]", reports.toString());
    }

    @Test
    public void aPollerStartedWhileTheOldOneWindsDownKeepsPolling() throws Exception {
        CountDownLatch polling = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger polls = new AtomicInteger();
        // The first poll blocks until release is counted down, so the old poller is still inside
        // that poll while it is closed and restarted.
        RtspManagerThread poller = new RtspManagerThread(() -> {
            if (polls.incrementAndGet() == 1) {
                polling.countDown();
                while (release.getCount() > 0) {
                    Thread.yield();
                }
            }
        });
        poller.startThrad();
        polling.await();
        // the live view pauses and resumes while the old poller is still in its poll
        poller.closeThread();
        poller.startThrad();
        release.countDown();
        // After 2.5 s the restarted poller must still be alive and have polled at least twice
        // beyond the blocked first poll.
        Thread.sleep(2500);
        assertTrue(poller.getIsAlive());
        assertTrue(polls.get() >= 3);
        poller.closeThread();
    }
}

package com.valvatec.fos.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.valvatec.fos.udp.UdpClientManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/** The phone, the stand-in device and the app's start, as the home screens' tests use them. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    static DeviceStandIn device() throws Exception {
        DeviceStandIn device = DeviceStandIn.start(System.getProperty("fos.device.host"),
                Files.createTempDirectory("device-ftp").toFile());
        device.setUdpSilent(false);
        device.setRtspUp(true);
        device.clearRecords();
        return device;
    }

    /** Puts the phone on (or off) Wi-Fi, as a user joins the camera's network. */
    static void wifi(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        return launch(type, next);
    }

    /** Starts an activity as Android does, on a phone with OpenGL ES 2 (as phones have). */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf(controller.get().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
        if (controller.get().isFinishing()) {
            return controller;
        }
        return controller.start().postCreate(null).resume().visible();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + timeoutMs * 1000000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Closes the UDP link; a command still being retried would drop the next test's first one. */
    static void close() throws Exception {
        UdpClientManager.getInstance().disconnect();
        Field sending = UdpClientManager.class.getDeclaredField("isSendIng");
        sending.setAccessible(true);
        for (int i = 0; i < 100 && sending.getBoolean(UdpClientManager.getInstance()); i++) {
            Thread.sleep(10);
        }
    }
}

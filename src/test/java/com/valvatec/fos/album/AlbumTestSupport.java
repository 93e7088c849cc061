package com.valvatec.fos.album;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valvatec.fos.MainApp;
import com.valvatec.fos.R;
import com.valvatec.fos.model.FtpItemObj;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/** What the album tests share: the stand-in device's FTP folder, waiting on the screens' threads. */
public final class AlbumTestSupport {

    /** A 7x5 PNG, what the device's pictures hold here (the loader decodes by content). */
    static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAcAAAAFCAIAAAAG+GGPAAAAEUlEQVR4nGM4ISeHiRhoJAoAuykjjT2f0dIAAAAASUVORK5CYII=");

    private AlbumTestSupport() {
    }

    static File deviceRoot() throws Exception {
        return DeviceStandIn.start(System.getProperty("fos.device.host"),
                Files.createTempDirectory("device-ftp").toFile()).ftpRoot();
    }

    /** Runs the main looper (and its delayed messages) until the condition holds, or fails. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The word on an action button, or null where it doesn't show. */
    public static String label(View button) {
        TextView word = (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
        return word.isShown() ? word.getText().toString() : null;
    }

    static int resId(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static RecyclerView grid(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recycler_list);
            }
        }
        throw new AssertionError(type);
    }

    /** Position of a device file in the list the remote grid hands to the browser. */
    static int indexOf(String name) {
        List<FtpItemObj> items = MainApp.getMainApp().getFtpItemObjList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFtpFile() != null && items.get(i).getFtpFile().getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** DOWN at the first point, MOVEs, UP at the last one. */
    static void gesture(View view, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

package com.valvatec.fos.home;

import static com.valvatec.fos.home.HomeTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valvatec.fos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.DeviceStandIn;

/**
 * The start (not part of the tests): starts the stand-in device on fos.device.host, puts the
 * phone on Wi-Fi and starts the app as Android does (MainApp, then the manifest's launcher). It
 * goes the way a user goes on a first start: the intro, the launcher finding the camera, the
 * live view, a photo, the live view again with the photo on its album button. Each screen is
 * saved as a PNG to target/ (or -Dfos.screen.dir).
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final File out = new File(System.getProperty("fos.screen.dir", "target"));

    @Test
    public void start() throws Exception {
        out.mkdirs();
        DeviceStandIn.start(System.getProperty("fos.device.host"), new File(out, "device-ftp"));
        HomeTestSupport.wifi(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = HomeTestSupport.launch(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).get();
        if (screen.isFinishing()) {
            screen = HomeTestSupport.follow(screen, SlideActivity.class).get();
            save(screen, "fos-1-intro.png");
            ((ViewPager) screen.findViewById(R.id.imagepage)).setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            screen = HomeTestSupport.follow(screen, FirstActivity.class).get();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        screen.findViewById(R.id.connect_device).performClick();
        TextView name = screen.findViewById(R.id.device_name);
        await(() -> name.getText().toString().equals(app.getString(R.string.device_name_tr20)), 5000);
        save(screen, "fos-2-launcher.png");

        screen.findViewById(R.id.home_layout).performClick();
        Activity live = HomeTestSupport.follow(screen, GuidefosActivity.class).get();
        await(() -> live.findViewById(R.id.connet_layout).getVisibility() == View.GONE, 10000);
        save(live, "fos-3-live.png");
        live.findViewById(R.id.picture_video_image).performClick();
        await(() -> app.getString(R.string.take_succ).equals(ShadowToast.getTextOfLatestToast()), 5000);
        live.finish();

        // the live view again, its album button showing the photo just taken
        screen.findViewById(R.id.home_layout).performClick();
        Activity again = HomeTestSupport.follow(screen, GuidefosActivity.class).get();
        await(() -> again.findViewById(R.id.connet_layout).getVisibility() == View.GONE, 10000);
        save(again, "fos-4-live-album.png");
        again.finish();
        HomeTestSupport.close();
    }

    private void save(Activity activity, String file) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen saved: " + new File(out, file).getAbsolutePath());
    }
}

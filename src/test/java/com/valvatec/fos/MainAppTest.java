/*
 * Checks application start-up and crash handling under Robolectric. The first test reads what
 * MainApp set up when the manifest created it: an empty album table, an initialised ImageLoader
 * and a CrashHandler as the default handler. It then stores "ch" as default_language and builds
 * the launcher from the package's launch intent, which shows Chinese while the application context
 * stays English. The second test installs its own default handler before CrashHandler.init, so
 * that an uncaught exception is both written to a single file under nnpo/Log/Crash and passed on
 * to that earlier handler.
 */
package com.valvatec.fos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvatec.fos.db.DatabaseHelper;
import com.valvatec.fos.utils.AppUtils;
import com.valvatec.fos.utils.CrashHandler;
import com.valvatec.fos.utils.XmlSharepreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    /**
     * Job 1: Android creates MainApp from the manifest, then opens the launcher, which shows the
     * saved language.
     */
    @Test
    public void startOpensDatabaseImageLoaderCrashHandlerThenLauncherInSavedLanguage() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        // A new database per test leaves the album table empty.
        assertEquals(0, DatabaseHelper.getInstance().getAlbumDao().countOf());
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // The language is stored before the launcher is built, so the activity reads it as it is
        // created.
        XmlSharepreferenceUtils.getInstance(app).put("default_language", "ch");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(launcher instanceof BaseActivity);
        assertTrue(AppUtils.isZh(launcher));
        assertEquals("取消", launcher.getString(R.string.dialog_cancel));
        // The same resource gives Chinese in the activity and English in the application, so the
        // saved language is applied per activity.
        assertEquals("Cancel", app.getString(R.string.dialog_cancel));
    }

    @Test
    public void crashIsWrittenToCrashFolderAndHandedOn() throws Exception {
        AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
        // This handler is set before init so that CrashHandler has an earlier handler to pass the
        // exception on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // join makes sure the handler has run before the checks below.
        thread.join();

        assertEquals("boom", handedOn.get().getMessage());
        File[] crashes = new File(Environment.getExternalStorageDirectory(), "nnpo/Log/Crash").listFiles();
        // Exactly one file is expected, so the crash folder has to start empty.
        assertEquals(1, crashes.length);
        assertTrue(new String(Files.readAllBytes(crashes[0].toPath()), "UTF-8")
                .contains("IllegalStateException: boom"));
    }
}

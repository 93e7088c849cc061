/*
 * Drives GuidefosActivity, the live view, under Robolectric against the device from
 * HomeTestSupport, whose received commands the tests read back. Most tests run openLiveView and
 * then awaitConnected, and only after that tap or drag controls, checking either the screen or the
 * UDP values the device recorded through awaitSent. Those helpers depend on the device's record
 * being cleared between steps, so commands from setup or from an earlier step never satisfy a
 * later wait. draw and dragScale advance the main looper and draw the decor view into a bitmap, so
 * custom views lay out and paint before they are touched. Two tests use FosProgressView and
 * SwitchColorChangeView on their own, and the last one checks which album the gallery opens with
 * and without a share card answering.
 */
package com.valvatec.fos.home;

import static com.valvatec.fos.home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvatec.fos.R;
import com.valvatec.fos.album.AlbumMainActivity;
import com.valvatec.fos.album.ezshare.AlbumMainEZShareActivity;
import com.valvatec.fos.album.ezshare.fragment.AlbumEZShareImageFragment;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.dialog.HomeTitleDialog;
import com.valvatec.fos.home.view.CrossImageViewContainer;
import com.valvatec.fos.home.view.FosProgressView;
import com.valvatec.fos.home.view.SwitchColorChangeView;
import com.valvatec.fos.http.ClientManager;
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.utils.SdcardUtils;
import com.valvatec.fos.xml.XmlSettingUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import standin.DeviceStandIn;
import standin.ShareCardStandIn;

/** The live view against the stand-in device and the camera SDK's stand-in (jobs 5-12). */
@RunWith(RobolectricTestRunner.class)
public class GuidefosActivityTest {

    private DeviceStandIn device;
    /**
     * Kept so tearDown can pause, stop and destroy the live view; it stays null in tests that
     * never open one.
     */
    private ActivityController<GuidefosActivity> controller;
    private GuidefosActivity live;

    @Before
    public void setUp() throws Exception {
        device = HomeTestSupport.device();
        HomeTestSupport.wifi(true);
        XmlSettingUtils.getInstance().putBoolean("first_login", false);
    }

    @After
    public void tearDown() throws Exception {
        // The view-only tests never set controller, so the null check keeps tearDown from failing
        // for them.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        HomeTestSupport.close();
    }

    /** Starts the app, waits for the device's parameters and opens the live view from the launcher. */
    private void openLiveView() throws Exception {
        // Parameters are reset so the wait below only passes once the device has sent fresh ones;
        // the battery value -1 is read as nothing received yet.
        ClientManager.resetAllParam();
        FirstActivity first = HomeTestSupport.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        await(() -> ClientManager.getmBatteryValue() != -1, 3000);
        first.findViewById(R.id.home_layout).performClick();
        // follow picks up the activity the launcher started on the click and returns its
        // controller, which later steps use to pause, resume and destroy it.
        controller = HomeTestSupport.follow(first, GuidefosActivity.class);
        live = controller.get();
    }

    private void awaitConnected() throws Exception {
        // The connecting overlay going away marks the stream as up; the record is then cleared, so
        // connection traffic cannot satisfy a later awaitSent.
        await(() -> live.findViewById(R.id.connet_layout).getVisibility() == View.GONE, 6000);
        device.clearRecords();
    }

    private int imageRes(int id) {
        return shadowOf(((ImageView) live.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Draws the screen, as a frame does. */
    private void draw() {
        // Two seconds of looper time run pending layout and delayed posts, and drawing the decor
        // view into a bitmap of its own size then runs each view's drawing code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = live.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Drags the scale by a finger move of dy pixels, then lets it settle and draws it. */
    private void dragScale(int dy) throws Exception {
        draw();
        // Thread.sleep passes real time, which is separate from the looper time that draw
        // advances.
        Thread.sleep(700);
        View scale = live.findViewById(R.id.verticalScale);
        // All three events share time t and x 10; y runs from 100 to 100 + dy, so the finger moves
        // exactly dy pixels, e.g. dragScale(40) goes from 100 to 140.
        long t = SystemClock.uptimeMillis();
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        // Drawing between the move and the lift lets the scale show the moved position before the
        // finger is released.
        draw();
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
        draw();
    }

    /** Waits for the device to receive the UDP command that sets name to value. */
    private void awaitSent(String name, String value) throws Exception {
        // The wait needs at least one UDP frame and that value under the name; clearing afterwards
        // makes the next call wait for a new command.
        await(() -> !device.udpFrames().isEmpty() && value.equals(device.value(name)), 2000);
        device.clearRecords();
    }

    /** Whether a popup window (not the screen itself) shows the text. */
    private boolean popupShows(String text) {
        // Robolectric's window manager shadow lists every root view that has been added: the
        // activity's decor view plus any popup windows.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(live.getWindowManager())).getViews()) {
            // The activity's own decor view is skipped, so text on the screen itself never counts,
            // and isShown leaves out popups that are hidden.
            if (window != live.getWindow().getDecorView() && window.isShown() && shows(window, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A depth-first search: a TextView matches on its text; any other ViewGroup is searched child
     * by child; other views never match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void liveViewConnectsThroughTheStreamAndLosingWifiShowsTheDialog() throws Exception {
        openLiveView();
        assertEquals(View.VISIBLE, live.findViewById(R.id.connet_layout).getVisibility());
        awaitConnected();
        assertEquals(View.VISIBLE, live.findViewById(R.id.picture_video_image).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.color_tap_image).getVisibility());
        assertEquals("unknown ssid", ((TextView) live.findViewById(R.id.connet_wifi_name_text)).getText().toString());
        // The surface frame gains a child once the stream is shown, so an empty frame would mean
        // no picture.
        assertTrue(((FrameLayout) live.findViewById(R.id.surface_frameLayout)).getChildCount() > 0);

        HomeTestSupport.wifi(false);
        // With Wi-Fi off, the latest dialog must be a HomeTitleDialog that is still showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof HomeTitleDialog
                && ShadowDialog.getLatestDialog().isShowing(), 3000);
    }

    @Test
    public void withoutTheDeviceTheLiveViewShowsTheFailure() throws Exception {
        // With RTSP down the stream cannot start, so the connecting overlay stays on the screen.
        device.setRtspUp(false);
        openLiveView();
        // The connecting animation stopping marks the end of the attempt, after which the failure
        // state is checked.
        await(() -> !((AnimationDrawable) live.findViewById(R.id.connet_status_anim)
                .getBackground()).isRunning(), 6000);
        assertEquals(View.VISIBLE, live.findViewById(R.id.connet_layout).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.connet_status_image).getVisibility());
        assertEquals(View.INVISIBLE, live.findViewById(R.id.battery_image).getVisibility());
        live.findViewById(R.id.picture_video_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shutter was tapped while not connected, and the album stays empty: queryFirstAlbum
        // returns null.
        assertNull(new AlbumDao(live).queryFirstAlbum());
    }

    @Test
    public void batteryAndCrossesFollowTheDevicesParams() throws Exception {
        openLiveView();
        awaitConnected();
        // The battery icon and the status image are chosen from the parameters the device sent
        // during connection.
        assertEquals(R.drawable.battery_90, imageRes(R.id.battery_image));
        assertEquals(R.drawable.home_ok, shadowOf(live.findViewById(R.id.connet_status_image).getBackground())
                .getCreatedFromResId());
        ViewGroup video = live.findViewById(R.id.video_frameLayout);
        // The cross container is taken as the last child of the video frame, where the live view
        // adds it on top of the picture.
        CrossImageViewContainer cross = (CrossImageViewContainer) video.getChildAt(video.getChildCount() - 1);
        assertEquals(R.drawable.red_centre, shadowOf(((ImageView) cross.findViewById(R.id.cross_image_view))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, live.findViewById(R.id.centre_point_image).getVisibility());
    }

    @Test
    public void paletteRowSendsItsIndex() throws Exception {
        openLiveView();
        awaitConnected();
        live.findViewById(R.id.color_tap_image_layout).performClick();
        // Drawing first lays out the RecyclerView; without it getChildAt would find no rows to
        // click.
        draw();
        RecyclerView rows = live.findViewById(R.id.pallete_recyleview);
        assertEquals(live.getResources().getStringArray(R.array.palletname_arr).length, rows.getAdapter().getItemCount());
        // The third row has index 2, so the device must receive palette = 2.
        rows.getChildAt(2).performClick();
        awaitSent("palette", "2");
    }

    @Test
    public void sharpnessContrastAndBrightnessScalesSendTheirValueAndShowTheTip() throws Exception {
        openLiveView();
        awaitConnected();
        live.findViewById(R.id.params_image_layout).performClick();
        dragScale(40);
        // A 40-pixel drag ends at sharpness 2, and the tip popup shows that same number.
        awaitSent("sharp", "2");
        assertTrue(popupShows("2"));

        // The second-menu entries move the same scale onto contrast and then brightness; a drag of
        // -20 sends contrast 3 and a drag of 20 sends brightness 2.
        live.findViewById(R.id.second_menu_contrast_layout).performClick();
        dragScale(-20);
        awaitSent("contrast", "3");

        live.findViewById(R.id.second_menu_brightness_layout).performClick();
        dragScale(20);
        awaitSent("brightness", "2");
        assertTrue(popupShows("2"));
    }

    @Test
    public void zoomScaleSendsTheFactor() throws Exception {
        openLiveView();
        awaitConnected();
        live.findViewById(R.id.zoom_image_layout).performClick();
        // A 20-pixel drag on the zoom scale sends the zoom factor 2.
        dragScale(20);
        awaitSent("zoom", "2");
    }

    @Test
    public void shutterTakesAPhotoIntoTheAlbum() throws Exception {
        openLiveView();
        awaitConnected();
        live.findViewById(R.id.picture_video_image).performClick();
        // The take_succ toast marks the photo as saved, and only then are the row and the files
        // checked.
        await(() -> live.getString(R.string.take_succ).equals(ShadowToast.getTextOfLatestToast()), 3000);

        LocalAlbum row = new AlbumDao(live).queryFirstAlbum();
        assertEquals(0, row.getFileType());
        // The row must hold a latitude of 22.54 to within 1e-6, and the JPEG at the path built
        // from its file name must carry a GPS latitude in its EXIF.
        assertEquals(22.54, row.getLatitude(), 1e-6);
        String photo = SdcardUtils.getGuideRootFilePathByFullname(1, SdcardUtils.getGuideFullFileName(1, row.getFileName()), 1);
        assertNotNull(new ExifInterface(photo).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertTrue(SdcardUtils.CreateGuideFile(2, row.getFileName(), 1).length() > 0);
        // the live view, as it opens again, shows the newest thumbnail on its album button
        controller.pause().resume();
        assertTrue(((ImageView) live.findViewById(R.id.gallery)).getDrawable() instanceof BitmapDrawable);
        assertNotEquals(R.mipmap.gallery, imageRes(R.id.gallery));
    }

    @Test
    public void videoSwitchStartsAndStopsARecordingIntoTheAlbum() throws Exception {
        openLiveView();
        awaitConnected();
        live.findViewById(R.id.picture_video_switch).performClick();
        // The switch's icon changes to the video icon, showing that the shutter now records
        // instead of taking a photo.
        assertEquals(R.mipmap.video, imageRes(R.id.picture_video_switch));
        live.findViewById(R.id.picture_video_image).performClick();
        assertEquals(live.getString(R.string.start_video), ShadowToast.getTextOfLatestToast());
        // the phone's decoder gives a frame of the recording
        File recording = new File(SdcardUtils.getGuideRootFilePath(9, 1)).listFiles()[0];
        // A frame is registered for that path at time 1, so the app's frame grab for the video
        // thumbnail gets a 320x240 bitmap.
        ShadowMediaMetadataRetriever.addFrame(recording.getAbsolutePath(), 1,
                Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        Thread.sleep(1100);
        live.findViewById(R.id.picture_video_image).performClick();

        LocalAlbum row = new AlbumDao(live).queryFirstAlbum();
        assertEquals(1, row.getFileType());
        // The second tap ends the recording: the newest row is a video (type 1), its file is not
        // empty, and its thumbnail file exists.
        assertTrue(SdcardUtils.CreateGuideFile(9, row.getFileName(), 1).length() > 0);
        assertTrue(SdcardUtils.CreateGuideFile(5, row.getFileName(), 1).exists());
    }

    @Test
    public void contrastBarReadsBackTheValueSet() throws Exception {
        FosProgressView bar = new FosProgressView(RuntimeEnvironment.getApplication());
        // initBitmap runs before setProgress here, so the bar has its bitmaps before any value is
        // set.
        bar.initBitmap();
        bar.setProgress(50);
        // Reflection reaches getProgress whatever its access; invoke returns the boxed int, which
        // assertEquals compares with the boxed 50.
        Method read = FosProgressView.class.getDeclaredMethod("getProgress");
        read.setAccessible(true);
        assertEquals(50, read.invoke(bar));
    }

    /** What the view draws, in order: a background, then the knob at its centre's y. */
    private static String draws(View view) {
        // The Canvas subclass records the calls and does not paint, so a 1x1 bitmap is enough;
        // only the four-argument drawBitmap and drawCircle are recorded.
        StringBuilder drawn = new StringBuilder();
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.append("background, ");
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // cy is cut to an int, so a centre at 21.7 would be recorded as 21.
                drawn.append("knob at ").append((int) cy);
            }
        });
        return drawn.toString();
    }

    @Test
    public void switchKnobShowsOnItsBackgroundAndMovesAfterTheViewIsAttachedAgain() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(screen);
        screen.setContentView(parent);
        SwitchColorChangeView knob = new SwitchColorChangeView(screen);
        parent.addView(knob);
        // Before any touch, the knob is drawn at y 21 on top of its background.
        assertEquals("background, knob at 21", draws(knob));

        parent.removeView(knob);
        Thread.sleep(100);
        // The view is attached again after being removed, and the tap below must still move the
        // knob afterwards.
        parent.addView(knob);
        long t = SystemClock.uptimeMillis();
        // A tap at (20, 21) lands on the knob's starting centre; the knob then moves over time to
        // y 75, so the result is polled for up to 2 s.
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 21, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 21, 0));
        await(() -> draws(knob).equals("background, knob at 75"), 2000);
        parent.removeView(knob);
    }

    /** Taps the album button until it opens the given album. */
    private void awaitGalleryOpens(Class<?> album) throws Exception {
        // The tap is repeated until the started activity is the expected album, because which
        // album opens depends on what the live view has found out about the card so far;
        // getNextStartedActivity uses up the intent on each check.
        await(() -> {
            live.findViewById(R.id.gallery).performClick();
            return album.getName().equals(shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        }, 3000);
    }

    @Test
    public void galleryOpensTheShareCardsAlbumWhileItAnswersAndTheCamerasOtherwise() throws Exception {
        // The share card is served on fos.share.host from a new temporary directory and stopped in
        // finally, so it does not stay up if the wait fails.
        ShareCardStandIn card = ShareCardStandIn.start(System.getProperty("fos.share.host"),
                Files.createTempDirectory("card").toFile());
        try {
            openLiveView();
            awaitGalleryOpens(AlbumMainEZShareActivity.class);
        } finally {
            card.stop();
        }
        // the card went away with the phone's Wi-Fi: its album asks the card again
        HomeTestSupport.wifi(false);
        TextView wifiName = live.findViewById(R.id.connet_wifi_name_text);
        // Once Wi-Fi is off, the Wi-Fi name text shows the connect_title string instead.
        await(() -> live.getString(R.string.connect_title).equals(wifiName.getText().toString()), 3000);
        live.findViewById(R.id.gallery).performClick();
        // The album activity that this tap starts is built from that intent and brought through
        // its setup.
        AlbumMainEZShareActivity album = Robolectric.buildActivity(AlbumMainEZShareActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        View images = album.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof AlbumEZShareImageFragment).findFirst().get().getView();
        // The image page's exception_text may not exist until the page reports its error, hence
        // the null check inside the poll.
        await(() -> {
            TextView placeholder = images.findViewById(R.id.exception_text);
            return placeholder != null && live.getString(R.string.no_wifi_title).equals(placeholder.getText().toString());
        }, 5000);
        // The first live view is destroyed here; openLiveView below replaces controller, and
        // tearDown then destroys the second one.
        controller.pause().stop().destroy();

        // the next live view sees the phone's Wi-Fi anew: without the card the camera's album opens
        HomeTestSupport.wifi(true);
        // The new live view checks the phone's Wi-Fi anew, and with the card stopped the gallery
        // opens the camera's album instead.
        openLiveView();
        awaitGalleryOpens(AlbumMainActivity.class);
    }
}
